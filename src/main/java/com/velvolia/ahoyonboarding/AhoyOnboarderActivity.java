package com.velvolia.ahoyonboarding;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvolia.svencore.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An onboarding screen: a ViewPager of cards (AhoyOnboarderCard), a row of page indicators, Back
 * and Next controls, and a finish button on the last page that calls onFinishButtonPressed().
 *
 * Subclasses call the setters after super.onCreate(); the colour setters take colour resource ids.
 */
public abstract class AhoyOnboarderActivity extends AppCompatActivity {

	private static final String LOG_TAG = AhoyOnboarderActivity.class.getName();

	private View parentLayout;
	private ViewPager viewPager;
	private LinearLayout indicatorContainer;
	private View btnPrev;
	private View btnNext;
	private TextView btnFinish;

	private List<AhoyOnboarderCard> pages = new ArrayList<AhoyOnboarderCard>();
	private boolean navigationControlsShown = true;

	// Resolved colours (not resource ids) of the page indicators.
	private int activeIndicatorColor;
	private int inactiveIndicatorColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ahoy_activity);

		// The cards fill the screen: no action bar.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		parentLayout = findViewById(R.id.ahoy_parent_layout);
		viewPager = (ViewPager) findViewById(R.id.ahoy_view_pager);
		indicatorContainer = (LinearLayout) findViewById(R.id.ahoy_indicators);
		btnPrev = findViewById(R.id.ahoy_btn_prev);
		btnNext = findViewById(R.id.ahoy_btn_next);
		btnFinish = (TextView) findViewById(R.id.ahoy_btn_finish);

		activeIndicatorColor = 0xFFFFFFFF;
		inactiveIndicatorColor = 0x66FFFFFF;

		btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int current = viewPager.getCurrentItem();
				if (current > 0) {
					viewPager.setCurrentItem(current - 1, true);
				}
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int current = viewPager.getCurrentItem();
				if (current < pages.size() - 1) {
					viewPager.setCurrentItem(current + 1, true);
				}
			}
		});

		btnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFinishButtonPressed();
			}
		});

		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicators();
				updateControls();
			}
		});

		updateControls();
	}

	/**
	 * Called when the finish button (shown on the last card) is tapped.
	 */
	public abstract void onFinishButtonPressed();

	/**
	 * Sets the cards to show, starting at the first one.
	 */
	public void setOnboardPages(List<AhoyOnboarderCard> pages) {
		this.pages = new ArrayList<AhoyOnboarderCard>(pages);
		viewPager.setAdapter(new CardPagerAdapter());
		viewPager.setCurrentItem(0);
		buildIndicators();
		updateControls();
	}

	public void setFinishButtonTitle(String title) {
		btnFinish.setText(title);
	}

	/**
	 * Shows or hides the Back and Next controls. The finish button is shown on the last card
	 * either way.
	 */
	public void showNavigationControls(boolean show) {
		navigationControlsShown = show;
		updateControls();
	}

	/**
	 * @param colorRes colour resource id of the screen background behind the cards
	 */
	public void setColorBackground(int colorRes) {
		parentLayout.setBackgroundColor(ContextCompat.getColor(this, colorRes));
	}

	/**
	 * @param colorRes colour resource id of the indicators of the other pages
	 */
	public void setInactiveIndicatorColor(int colorRes) {
		inactiveIndicatorColor = ContextCompat.getColor(this, colorRes);
		updateIndicators();
	}

	/**
	 * @param colorRes colour resource id of the current page's indicator
	 */
	public void setActiveIndicatorColor(int colorRes) {
		activeIndicatorColor = ContextCompat.getColor(this, colorRes);
		updateIndicators();
	}

	/* Private */

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * One round dot per page.
	 */
	private void buildIndicators() {
		indicatorContainer.removeAllViews();
		int size = dp(8);
		int margin = dp(4);
		for (int i = 0; i < pages.size(); i++) {
			View dot = new View(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(margin, 0, margin, 0);
			indicatorContainer.addView(dot, lp);
		}
		updateIndicators();
	}

	private void updateIndicators() {
		int current = viewPager.getCurrentItem();
		for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			circle.setColor(i == current ? activeIndicatorColor : inactiveIndicatorColor);
			indicatorContainer.getChildAt(i).setBackgroundDrawable(circle);
		}
	}

	/**
	 * Back is hidden on the first card; Next gives way to the finish button on the last one.
	 */
	private void updateControls() {
		int current = viewPager.getCurrentItem();
		boolean isLast = pages.isEmpty() || current >= pages.size() - 1;

		btnPrev.setVisibility(navigationControlsShown && current > 0 ? View.VISIBLE : View.INVISIBLE);
		btnNext.setVisibility(navigationControlsShown && !isLast ? View.VISIBLE : View.INVISIBLE);
		btnFinish.setVisibility(isLast ? View.VISIBLE : View.GONE);
	}

	/**
	 * Makes one card view per page.
	 */
	private class CardPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			AhoyOnboarderCard card = pages.get(position);
			View view = LayoutInflater.from(AhoyOnboarderActivity.this).inflate(R.layout.ahoy_card, container, false);

			View cardView = view.findViewById(R.id.ahoy_card);
			ImageView image = (ImageView) view.findViewById(R.id.ahoy_card_image);
			TextView title = (TextView) view.findViewById(R.id.ahoy_card_title);
			TextView description = (TextView) view.findViewById(R.id.ahoy_card_description);

			// The card: rounded, in the card's background colour (white by default).
			GradientDrawable background = new GradientDrawable();
			background.setCornerRadius(dp(8));
			background.setColor(card.getBackgroundColor() != 0
					? ContextCompat.getColor(AhoyOnboarderActivity.this, card.getBackgroundColor())
					: 0xFFFFFFFF);
			cardView.setBackgroundDrawable(background);

			if (card.getImageResourceId() != 0) {
				image.setImageResource(card.getImageResourceId());
			}

			title.setText(card.getTitle());
			if (card.getTitleColor() != 0) {
				title.setTextColor(ContextCompat.getColor(AhoyOnboarderActivity.this, card.getTitleColor()));
			}

			description.setText(card.getDescription());
			if (card.getDescriptionColor() != 0) {
				description.setTextColor(ContextCompat.getColor(AhoyOnboarderActivity.this, card.getDescriptionColor()));
			}

			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
