/*
 * Holds one word with its score and its display state: text color, row background color, a hidden
 * flag and a found flag. The list adapters read these values to draw rows and to skip hidden
 * items. The results pager counts found items for its tab titles.
 */
package com.rensario.wordhero.common.adapterItems;

import android.graphics.Color;

public class WordItem {

	String word;
	Integer score;
	int color;
	int background_color;
	boolean isHidden;
	/**
	 * Only setWasFound changes this flag; the results page titles count the items where it is
	 * true.
	 */
	boolean wasFound = false;

	public WordItem(String word, Integer score) {
		this.word = word;
		this.score = score;
		// Without an explicit color the text is gray, and a background of 0 means none is set.
		this.color = Color.GRAY;
		this.background_color = 0;
		isHidden = false;
	}

	public WordItem(String word, Integer score, int color) {
		this.word = word;
		this.score = score;
		this.color = color;
		this.background_color = 0;
		isHidden = false;
	}

	public WordItem(String word, Integer score, int color, int background_color) {
		this.word = word;
		this.score = score;
		this.color = color;
		this.background_color = background_color;
		isHidden = false;
	}

	public String getWord() {
		return word;
	}

	public Integer getScore() {
		return score;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public boolean isHidden() {
		return isHidden;
	}

	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}

	public int getBackground() {
		return background_color;
	}

	public void setBackground(int background_color) {
		this.background_color = background_color;
	}

	public void setWasFound(boolean wasFound) {
		this.wasFound = wasFound;
	}

	public boolean getWasFound() {
		return wasFound;
	}

}
