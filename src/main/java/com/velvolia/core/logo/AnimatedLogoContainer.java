/*
 * Plays a two-stage logo intro and then fades in a subtitle. reset(), which the constructors
 * already run, parks the subtitle 32dp down at zero alpha and makes this container the sliced
 * logo's finish listener. start() then runs the slice animation, whose completion starts the text
 * logo. When the text logo reports its fill-start state, the subtitle slides and fades in and the
 * optional fill callback runs.
 */
package com.velvolia.core.logo;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.velvolia.svensplashscreen.R;

public class AnimatedLogoContainer extends LinearLayout implements AnimatedSVENLogoView.OnAnimationFinishedListener
{
	private AnimatedSVENLogoView mSlicedLogo;
	private View mSubtitleView;
	private AnimatedSVENTextView mLogoView;
	private View mRootView;
	
	/**
	 * These are the pixel values of 32dp and 2dp, the subtitle's hidden and shown translationY. At
	 * density 2.0 they are 64px and 4px, so the subtitle rises 60px.
	 */
	private float mInitialSubtitleOffset;
	private float mPaddingOffset;
	
	private Runnable mOnFillStartedCallback;

	public AnimatedLogoContainer(Context context)
	{
		super(context);
		init(context);
	}

	public AnimatedLogoContainer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context)
	{
		mInitialSubtitleOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, context.getResources().getDisplayMetrics());
		mPaddingOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
		
		// Inflate layout
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRootView = inflater.inflate(R.layout.startuplogo_container, this);
		
		// Get reference to the parts of the layout
		mSlicedLogo = (AnimatedSVENLogoView) mRootView.findViewById(R.id.animated_sliced_logo);
		mSubtitleView = mRootView.findViewById(R.id.logo_subtitle);
		mLogoView = (AnimatedSVENTextView) mRootView.findViewById(R.id.animated_text_logo);
		
		// Set animation callback
		mLogoView.setOnStateChangeListener(new AnimatedSVENTextView.OnStateChangeListener()
		{
			@Override
			public void onStateChange(int state)
			{
				// State 3: the text logo starts filling
				if(state == AnimatedSVENTextView.STATE_FILL_STARTED)
				{
					mSubtitleView.setVisibility(View.VISIBLE);
					AnimatorSet mAnimation = new AnimatorSet();
					// With a single value, the animator runs from the current translationY,
					// normally the 32dp left by reset(), to 2dp.
					ObjectAnimator marginAnimation = ObjectAnimator.ofFloat(mSubtitleView, "translationY", mPaddingOffset);
					ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(mSubtitleView, "alpha", 0, 1);
				    marginAnimation.setInterpolator(new LinearInterpolator());
				    mAnimation.setDuration(500).playTogether(marginAnimation, alphaAnimation);
				    mAnimation.start();
					// The callback fires as soon as the 500ms subtitle animation is started, not
					// when it ends.
					if(mOnFillStartedCallback != null)
						mOnFillStartedCallback.run();
				}
			}
		});
		
		// Perform initial reset
		reset();
	}
	
	public void start()
	{
		mSlicedLogo.start();
	}
	
	public void setOnFillStartedCallback(Runnable callback)
	{
		mOnFillStartedCallback = callback;
	}
	
	public void reset()
	{
		// Reset all the views
		mSlicedLogo.reset();
		// Registered here so that the end of the slice sequence starts the text logo through
		// onAnimationFinished.
		mSlicedLogo.setOnAnimationFinishedListener(this);
		
		mLogoView.reset();
		
		// The zero duration below applies the hidden pose at once: translationY 32dp and alpha 0.
		ObjectAnimator mMarginLogoAnimation = ObjectAnimator.ofFloat(mSubtitleView, "translationY", mInitialSubtitleOffset);
	    ObjectAnimator mAlphaLogoAnimation = ObjectAnimator.ofFloat(mSubtitleView, "alpha", 0, 0);
	    AnimatorSet mAnimation = new AnimatorSet();
	    mAnimation.setDuration(0).playTogether(mMarginLogoAnimation, mAlphaLogoAnimation);
	    mAnimation.start();
	}

	@Override
	public void onAnimationFinished()
	{
		mLogoView.start();
	}
	
}
