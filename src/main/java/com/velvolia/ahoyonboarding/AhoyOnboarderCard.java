package com.velvolia.ahoyonboarding;

/**
 * One page of the onboarding: an image, a title and a description. The colours are colour
 * resource ids (R.color.*); 0 keeps the default look.
 */
public class AhoyOnboarderCard {

	private String title;
	private String description;
	private int imageResourceId;

	private int titleColor = 0;
	private int descriptionColor = 0;
	private int backgroundColor = 0;

	public AhoyOnboarderCard(String title, String description, int imageResourceId) {
		this.title = title;
		this.description = description;
		this.imageResourceId = imageResourceId;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public void setDescriptionColor(int descriptionColor) {
		this.descriptionColor = descriptionColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/* Read by AhoyOnboarderActivity when it builds the page */

	String getTitle() {
		return title;
	}

	String getDescription() {
		return description;
	}

	int getImageResourceId() {
		return imageResourceId;
	}

	int getTitleColor() {
		return titleColor;
	}

	int getDescriptionColor() {
		return descriptionColor;
	}

	int getBackgroundColor() {
		return backgroundColor;
	}
}
