/*
 * Shows a six-card onboarding tutorial on top of AhoyOnboarderActivity. Each card takes its title,
 * text and image from the numbered tutorial resources, and all cards get the same title,
 * description and background colours before the list goes to setOnboardPages. Finishing leads to
 * account creation when no user key is stored; otherwise it just closes the tutorial.
 */
package com.rensario.wordhero.Activities.Tutorial;

import android.content.Intent;
import android.os.Bundle;

import com.rensario.wordhero.Activities.Activity_NewUser;
import com.rensario.wordhero.R;
import com.velvolia.ahoyonboarding.AhoyOnboarderActivity;
import com.velvolia.ahoyonboarding.AhoyOnboarderCard;
import com.velvolia.core.Singletons.PrefsCacheManager;

import java.util.ArrayList;
import java.util.List;

public class Activity_Tutorial1 extends AhoyOnboarderActivity {

	private static final String LOG_TAG = Activity_Tutorial1.class.getName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AhoyOnboarderCard ahoyOnboarderCard1 = new AhoyOnboarderCard(getString(R.string.tutorial_title_1), getString(R.string.tutorial_text_1), R.drawable.tutorial_1);
		AhoyOnboarderCard ahoyOnboarderCard2 = new AhoyOnboarderCard(getString(R.string.tutorial_title_2), getString(R.string.tutorial_text_2), R.drawable.tutorial_2);
		AhoyOnboarderCard ahoyOnboarderCard3 = new AhoyOnboarderCard(getString(R.string.tutorial_title_3), getString(R.string.tutorial_text_3), R.drawable.tutorial_3);
		AhoyOnboarderCard ahoyOnboarderCard4 = new AhoyOnboarderCard(getString(R.string.tutorial_title_4), getString(R.string.tutorial_text_4), R.drawable.tutorial_4);
		AhoyOnboarderCard ahoyOnboarderCard5 = new AhoyOnboarderCard(getString(R.string.tutorial_title_5), getString(R.string.tutorial_text_5), R.drawable.tutorial_5);
		AhoyOnboarderCard ahoyOnboarderCard6 = new AhoyOnboarderCard(getString(R.string.tutorial_title_6), getString(R.string.tutorial_text_6), R.drawable.tutorial_6);
		
		List<AhoyOnboarderCard> pages = new ArrayList<>();
		pages.add(ahoyOnboarderCard1);
		pages.add(ahoyOnboarderCard2);
		pages.add(ahoyOnboarderCard3);
		pages.add(ahoyOnboarderCard4);
		pages.add(ahoyOnboarderCard5);
		pages.add(ahoyOnboarderCard6);

		// Applies one palette to all six cards, so a card added to pages above gets these colours
		// too.
		for (AhoyOnboarderCard onboarderCard : pages) {
			onboarderCard.setTitleColor(R.color.wordhero_ABSblue);
			onboarderCard.setDescriptionColor(R.color.wordhero_gray);
			onboarderCard.setBackgroundColor(R.color.wordhero_white);
		}
		
		setFinishButtonTitle("Finish");
		showNavigationControls(true);
		
		setColorBackground(R.color.wordhero_tileblue);

		//to change the color of the indicators
		setInactiveIndicatorColor(R.color.wordhero_ABSblue);
		setActiveIndicatorColor(R.color.wordhero_lightblue);

		setOnboardPages(pages);

		//There are two ways to finish the activity past the tutorial:
		//clicking on the finish button, or a touch anywhere outside the card
		setFinishOnTouchOutside(true);
		setFinishButtonTitle("Tap to complete Tutorial");
	}

	@Override
	public void onFinishButtonPressed() {
		// The key defaults to the empty string, so a missing key and an empty one are both treated
		// as no user, and the new-user screen is started. In both branches the tutorial finishes,
		// so it is not left on the back stack.
		if(PrefsCacheManager.getInstance().getString(getString(R.string.SERVER_DATA_user_key), "").length()==0) {
			Intent createIntent = new Intent(Activity_Tutorial1.this, Activity_NewUser.class);
			startActivity(createIntent);
			finish();
		} else {
			finish();
		}
	}
}
