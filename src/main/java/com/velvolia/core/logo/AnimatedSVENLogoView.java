/*
 * Assembles a logo from six image slices that fly into place one after another. reset() puts every
 * slice, invisible, at an offset derived from the logo width: the first down and to the right, the
 * rest up and to the left. start() begins a chain in which each slice's animation-end handler
 * starts the next slice. The sixth slice's end handler notifies the registered
 * OnAnimationFinishedListener. A full run takes 600ms plus five 300ms moves, 2100ms in total.
 */
package com.velvolia.core.logo;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velvolia.svensplashscreen.R;

public class AnimatedSVENLogoView extends LinearLayout
{
	// ================================================================================
	// Data types
	// ================================================================================
	public interface OnAnimationFinishedListener
	{
		/**
		 * Called once the sixth slice has finished moving and fading in.
		 */
		public void onAnimationFinished();
	}
	
	// ================================================================================
	// Constants
	// ================================================================================
	private static final String LOG_TAG = AnimatedSVENLogoView.class.getName(); 
	
	// ================================================================================
	// Class data
	// ================================================================================
	private View mRootView;	
	
	/**
	 * Logo width dimension in pixels, truncated to a whole number by the int cast in init() before
	 * it is stored as a float. reset() derives every slice's start offset from it.
	 */
	private float mOffset;
	
	/**
	 * Slices animate strictly in numeric order, slice_1 first. Each one is found by its id in the
	 * inflated layout.
	 */
	private ImageView slice_1;
	private ImageView slice_2;
	private ImageView slice_3;
	private ImageView slice_4;
	private ImageView slice_5;
	private ImageView slice_6;
	
	/**
	 * Duration of slice_1's move in milliseconds; each of the five later slices uses
	 * TIME_FOR_SLICE_MOVEMENT instead.
	 */
	private Long TIME_FOR_FIRST_SLICE_MOVEMENT = 600L;
	private Long TIME_FOR_SLICE_MOVEMENT = 300L;
	
	/**
	 * Read only when the last slice finishes, so it may be set or replaced any time before then;
	 * null means nobody is told.
	 */
	private OnAnimationFinishedListener mOnAnimationFinishedListener;
	
	// ================================================================================
	// Constructor(s)
	// ================================================================================
	public AnimatedSVENLogoView(Context context)
	{
		super(context);
		init(context);
	}
	
	public AnimatedSVENLogoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	// ================================================================================
	// Initializer
	// ================================================================================
	private void init(Context context)
	{
		// Calculate slice offset from the logo width
		mOffset = (int) context.getResources().getDimension(R.dimen.splashscreen_sliced_logo_width);

		// Inflate layout
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the parent attaches the inflated slices directly to this LinearLayout
		// and returns this view, so the lookups below search its own children.
		mRootView = inflater.inflate(R.layout.startuplogo_sven_studios_logo, this);
		
		// Get reference to the parts of the layout
		slice_1 = (ImageView) mRootView.findViewById(R.id.logo_slice1);
		slice_2 = (ImageView) mRootView.findViewById(R.id.logo_slice2);
		slice_3 = (ImageView) mRootView.findViewById(R.id.logo_slice3);
		slice_4 = (ImageView) mRootView.findViewById(R.id.logo_slice4);
		slice_5 = (ImageView) mRootView.findViewById(R.id.logo_slice5);
		slice_6 = (ImageView) mRootView.findViewById(R.id.logo_slice6);
	}
	
	/**
	 * Places each slice at its start pose with zero-duration sets, so the change applies right
	 * away rather than being animated. It should run before start(), since start() animates from
	 * whatever pose the slices currently hold.
	 */
	public void reset()
	{
		// Reset all the slices to be invisible at their start offsets
		ObjectAnimator mAnimation = ObjectAnimator.ofFloat(slice_1, "translationX", mOffset/2);
	    // slice_1 starts half the logo width to the right of and below its place; for a 200px
	    // width that is (100, 100).
	    ObjectAnimator mAnimationYLogoAnim = ObjectAnimator.ofFloat(slice_1, "translationY", mOffset/2);
	    // Passing 0 as both the start and end value pins alpha at 0 whatever its current value,
	    // which hides the slice until its turn in start().
	    ObjectAnimator mAlphaLogoAnimation = ObjectAnimator.ofFloat(slice_1, "alpha", 0, 0);
	    AnimatorSet mAnimationSet = new AnimatorSet();
	    // The set's duration overrides that of all three animators, so the 0ms here makes the pose
	    // take effect immediately.
	    mAnimationSet.setDuration(0).playTogether(mAnimation, mAnimationYLogoAnim, mAlphaLogoAnimation);
	    mAnimationSet.start();
	    
	    // Slices two to six all start an eighth of the width up and to the left, for example (-25,
	    // -25) for a 200px width, so they converge from the side opposite slice_1.
	    mAnimation = ObjectAnimator.ofFloat(slice_2, "translationX", -mOffset / 8);
	    mAnimationYLogoAnim = ObjectAnimator.ofFloat(slice_2, "translationY", -mOffset / 8);
	    mAlphaLogoAnimation = ObjectAnimator.ofFloat(slice_2, "alpha", 0, 0);
	    mAnimationSet = new AnimatorSet();
	    mAnimationSet.setDuration(0).playTogether(mAnimation, mAnimationYLogoAnim, mAlphaLogoAnimation);
	    mAnimationSet.start();
	    
	    mAnimation = ObjectAnimator.ofFloat(slice_3, "translationX", -mOffset / 8);
	    mAnimationYLogoAnim = ObjectAnimator.ofFloat(slice_3, "translationY", -mOffset / 8);
	    mAlphaLogoAnimation = ObjectAnimator.ofFloat(slice_3, "alpha", 0, 0);
	    mAnimationSet = new AnimatorSet();
	    mAnimationSet.setDuration(0).playTogether(mAnimation, mAnimationYLogoAnim, mAlphaLogoAnimation);
	    mAnimationSet.start();
	    
	    mAnimation = ObjectAnimator.ofFloat(slice_4, "translationX", -mOffset / 8);
	    mAnimationYLogoAnim = ObjectAnimator.ofFloat(slice_4, "translationY", -mOffset / 8);
	    mAlphaLogoAnimation = ObjectAnimator.ofFloat(slice_4, "alpha", 0, 0);
	    mAnimationSet = new AnimatorSet();
	    mAnimationSet.setDuration(0).playTogether(mAnimation, mAnimationYLogoAnim, mAlphaLogoAnimation);
	    mAnimationSet.start();
	    
	    mAnimation = ObjectAnimator.ofFloat(slice_5, "translationX", -mOffset / 8);
	    mAnimationYLogoAnim = ObjectAnimator.ofFloat(slice_5, "translationY", -mOffset / 8);
	    mAlphaLogoAnimation = ObjectAnimator.ofFloat(slice_5, "alpha", 0, 0);
	    mAnimationSet = new AnimatorSet();
	    mAnimationSet.setDuration(0).playTogether(mAnimation, mAnimationYLogoAnim, mAlphaLogoAnimation);
	    mAnimationSet.start();
	    
	    mAnimation = ObjectAnimator.ofFloat(slice_6, "translationX", -mOffset / 8);
	    mAnimationYLogoAnim = ObjectAnimator.ofFloat(slice_6, "translationY", -mOffset / 8);
	    mAlphaLogoAnimation = ObjectAnimator.ofFloat(slice_6, "alpha", 0, 0);
	    mAnimationSet = new AnimatorSet();
	    mAnimationSet.setDuration(0).playTogether(mAnimation, mAnimationYLogoAnim, mAlphaLogoAnimation);
	    mAnimationSet.start();
	}
	
	/**
	 * Starts the chain with slice_1 and returns at once while the animations run, so completion is
	 * signalled only through the listener.
	 */
	public void start()
	{
		// Make the slice visible and invalidate before this movement
		slice_1.setVisibility(View.VISIBLE);
		slice_1.invalidate();
		
		// Move first slice
		ObjectAnimator mMarginLogoAnimation = ObjectAnimator.ofFloat(slice_1, "translationX", 0);
	    ObjectAnimator mMarginYLogoAnimation = ObjectAnimator.ofFloat(slice_1, "translationY", 0);
	    // The explicit start value of 0 makes the fade always begin from fully transparent,
	    // matching the state reset() leaves.
	    ObjectAnimator mAlphaLogoAnimation = ObjectAnimator.ofFloat(slice_1, "alpha", 0, 1);
	    AnimatorSet mAnimation = new AnimatorSet();
	    // Position and alpha animate together for 600ms, and each single-value position animator
	    // runs from the current reset offset back to 0.
	    mAnimation.playTogether(mMarginLogoAnimation, mMarginYLogoAnimation, mAlphaLogoAnimation);
	    mAnimation.setDuration(TIME_FOR_FIRST_SLICE_MOVEMENT);
	    mAnimation.addListener(new Animator.AnimatorListener()
		{
			
			@Override
			public void onAnimationStart(Animator animation)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animator animation)
			{
				// The next slice starts only here, after the previous set ends, which makes the
				// moves strictly sequential rather than overlapping.
				move_slice_2();
			}
			
			@Override
			public void onAnimationCancel(Animator animation)
			{
			}
		});
	    mAnimation.start();
	}
	
	/**
	 * Same pattern as start(), applied to slice_2 with the shorter 300ms duration. It is reached
	 * only from slice_1's end handler.
	 */
	private void move_slice_2()
	{
		// Make the slice visible and invalidate before this movement
		slice_2.setVisibility(View.VISIBLE);
		slice_2.invalidate();
		
		// Move second slice
		ObjectAnimator mMarginLogoAnimation = ObjectAnimator.ofFloat(slice_2, "translationX", 0);
	    ObjectAnimator mMarginYLogoAnimation = ObjectAnimator.ofFloat(slice_2, "translationY", 0);
	    ObjectAnimator mAlphaLogoAnimation = ObjectAnimator.ofFloat(slice_2, "alpha", 0, 1);
	    AnimatorSet mAnimation = new AnimatorSet();
	    mAnimation.playTogether(mMarginLogoAnimation, mMarginYLogoAnimation, mAlphaLogoAnimation);
	    mAnimation.setDuration(TIME_FOR_SLICE_MOVEMENT);
	    mAnimation.addListener(new Animator.AnimatorListener()
		{
			
			@Override
			public void onAnimationStart(Animator animation)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animator animation)
			{
				move_slice_3();
			}
			
			@Override
			public void onAnimationCancel(Animator animation)
			{
			}
		});
	    mAnimation.start();
	}
	
	/**
	 * Third link of the chain: started by slice_2's end handler, it starts slice_4 when done.
	 */
	private void move_slice_3()
	{
		// Make the slice visible and invalidate before this movement
		slice_3.setVisibility(View.VISIBLE);
		slice_3.invalidate();
		
		// Move third slice
		ObjectAnimator mMarginLogoAnimation = ObjectAnimator.ofFloat(slice_3, "translationX", 0);
	    ObjectAnimator mMarginYLogoAnimation = ObjectAnimator.ofFloat(slice_3, "translationY", 0);
	    ObjectAnimator mAlphaLogoAnimation = ObjectAnimator.ofFloat(slice_3, "alpha", 0, 1);
	    AnimatorSet mAnimation = new AnimatorSet();
	    mAnimation.playTogether(mMarginLogoAnimation, mMarginYLogoAnimation, mAlphaLogoAnimation);
	    mAnimation.setDuration(TIME_FOR_SLICE_MOVEMENT);
	    mAnimation.addListener(new Animator.AnimatorListener()
		{
			
			@Override
			public void onAnimationStart(Animator animation)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animator animation)
			{
				move_slice_4();
			}
			
			@Override
			public void onAnimationCancel(Animator animation)
			{
			}
		});
	    mAnimation.start();
	}
	
	/**
	 * Fourth link: runs after slice_3 and hands on to slice_5.
	 */
	private void move_slice_4()
	{
		// Make the slice visible and invalidate before this movement
		slice_4.setVisibility(View.VISIBLE);
		slice_4.invalidate();
		
		// Move fourth slice
		ObjectAnimator mMarginLogoAnimation = ObjectAnimator.ofFloat(slice_4, "translationX", 0);
	    ObjectAnimator mMarginYLogoAnimation = ObjectAnimator.ofFloat(slice_4, "translationY", 0);
	    ObjectAnimator mAlphaLogoAnimation = ObjectAnimator.ofFloat(slice_4, "alpha", 0, 1);
	    AnimatorSet mAnimation = new AnimatorSet();
	    mAnimation.playTogether(mMarginLogoAnimation, mMarginYLogoAnimation, mAlphaLogoAnimation);
	    mAnimation.setDuration(TIME_FOR_SLICE_MOVEMENT);
	    mAnimation.addListener(new Animator.AnimatorListener()
		{
			
			@Override
			public void onAnimationStart(Animator animation)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animator animation)
			{
				move_slice_5();
			}
			
			@Override
			public void onAnimationCancel(Animator animation)
			{
			}
		});
	    mAnimation.start();
	}
	
	/**
	 * Fifth link: runs after slice_4 and hands on to slice_6, the last one.
	 */
	private void move_slice_5()
	{
		// Make the slice visible and invalidate before this movement
		slice_5.setVisibility(View.VISIBLE);
		slice_5.invalidate();
		
		// Move fifth slice
		ObjectAnimator mMarginLogoAnimation = ObjectAnimator.ofFloat(slice_5, "translationX", 0);
	    ObjectAnimator mMarginYLogoAnimation = ObjectAnimator.ofFloat(slice_5, "translationY", 0);
	    ObjectAnimator mAlphaLogoAnimation = ObjectAnimator.ofFloat(slice_5, "alpha", 0, 1);
	    AnimatorSet mAnimation = new AnimatorSet();
	    mAnimation.playTogether(mMarginLogoAnimation, mMarginYLogoAnimation, mAlphaLogoAnimation);
	    mAnimation.setDuration(TIME_FOR_SLICE_MOVEMENT);
	    mAnimation.addListener(new Animator.AnimatorListener()
		{
			
			@Override
			public void onAnimationStart(Animator animation)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animator animation)
			{
				move_slice_6();
			}
			
			@Override
			public void onAnimationCancel(Animator animation)
			{
			}
		});
	    mAnimation.start();
	}
	
	/**
	 * Last link: instead of starting another slice, its end handler reports that the whole logo is
	 * assembled.
	 */
	private void move_slice_6()
	{
		// Make the slice visible and invalidate before this movement
		slice_6.setVisibility(View.VISIBLE);
		slice_6.invalidate();
		
		// Move sixth slice
		ObjectAnimator mMarginLogoAnimation = ObjectAnimator.ofFloat(slice_6, "translationX", 0);
	    ObjectAnimator mMarginYLogoAnimation = ObjectAnimator.ofFloat(slice_6, "translationY", 0);
	    ObjectAnimator mAlphaLogoAnimation = ObjectAnimator.ofFloat(slice_6, "alpha", 0, 1);
	    AnimatorSet mAnimation = new AnimatorSet();
	    mAnimation.playTogether(mMarginLogoAnimation, mMarginYLogoAnimation, mAlphaLogoAnimation);
	    mAnimation.setDuration(TIME_FOR_SLICE_MOVEMENT);
	    mAnimation.addListener(new Animator.AnimatorListener()
		{
			
			@Override
			public void onAnimationStart(Animator animation)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}
			
			@Override
			public void onAnimationEnd(Animator animation)
			{
				// A null listener is allowed here, in which case the sequence simply ends with no
				// notification.
				if(mOnAnimationFinishedListener != null)
					mOnAnimationFinishedListener.onAnimationFinished();
			}
			
			@Override
			public void onAnimationCancel(Animator animation)
			{
			}
		});
	    mAnimation.start();
	}
	
	/**
	 * Replaces any earlier listener, since only one is kept.
	 */
	public void setOnAnimationFinishedListener(OnAnimationFinishedListener listener)
	{
		mOnAnimationFinishedListener = listener;
	}

}
