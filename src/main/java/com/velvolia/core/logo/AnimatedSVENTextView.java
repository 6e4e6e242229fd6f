package com.velvolia.core.logo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.velvolia.core.Singletons.FontCache;

import java.util.ArrayList;

/**
 * The studio name as text outlines: start() first traces the outline of every letter, then fills
 * the letters in. Each step is reported to the OnStateChangeListener:
 * 0 not started (after reset), 1 tracing started, 2 tracing finished, 3 filling started,
 * 4 finished.
 */
public class AnimatedSVENTextView extends View
{
	// ================================================================================
	// Data types
	// ================================================================================
	public interface OnStateChangeListener
	{
		public void onStateChange(int state);
	}

	// ================================================================================
	// Constants
	// ================================================================================
	private static final String LOG_TAG = AnimatedSVENTextView.class.getName();

	public static final int STATE_NOT_STARTED    = 0;
	public static final int STATE_TRACE_STARTED  = 1;
	public static final int STATE_TRACE_FINISHED = 2;
	public static final int STATE_FILL_STARTED   = 3;
	public static final int STATE_FINISHED       = 4;

	private static final String LOGO_TEXT = "SVEN STUDIOS";
	private static final String LOGO_FONT = "fonts/Futura-Medium.ttf";

	private static final long TRACE_DURATION = 1200L;
	private static final long FILL_DURATION = 600L;

	// The text takes this share of the view's width at most.
	private static final float WIDTH_FRACTION = 0.9f;

	// ================================================================================
	// Class data
	// ================================================================================
	private int mState = STATE_NOT_STARTED;
	private OnStateChangeListener mOnStateChangeListener;

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	// The whole text as one path, and each contour of it for tracing.
	private Path mTextPath;
	private final ArrayList<PathMeasure> mContours = new ArrayList<PathMeasure>();
	private final Path mTraceSegment = new Path();

	// 0..1 progress of each phase.
	private float mTraceProgress = 0f;
	private float mFillProgress = 0f;

	private ValueAnimator mTraceAnimator;
	private ValueAnimator mFillAnimator;

	// ================================================================================
	// Constructor(s)
	// ================================================================================
	public AnimatedSVENTextView(Context context)
	{
		super(context);
		init(context);
	}

	public AnimatedSVENTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	// ================================================================================
	// Initializer
	// ================================================================================
	private void init(Context context)
	{
		Typeface typeface = isInEditMode() ? null : FontCache.get(LOGO_FONT, context);
		mTextPaint.setTypeface(typeface != null ? typeface : Typeface.DEFAULT_BOLD);

		float density = context.getResources().getDisplayMetrics().density;

		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeWidth(Math.max(1f, density));
		mStrokePaint.setColor(Color.WHITE);

		mFillPaint.setStyle(Paint.Style.FILL);
		mFillPaint.setColor(Color.WHITE);
	}

	// ================================================================================
	// Public API
	// ================================================================================

	/**
	 * Only one listener is held, so each call replaces the previous one.
	 */
	public void setOnStateChangeListener(OnStateChangeListener listener)
	{
		mOnStateChangeListener = listener;
	}

	/**
	 * Stops any running animation and clears the text, ready for start().
	 */
	public void reset()
	{
		cancelAnimators();
		mTraceProgress = 0f;
		mFillProgress = 0f;
		changeState(STATE_NOT_STARTED);
		invalidate();
	}

	/**
	 * Traces the letters, then fills them.
	 */
	public void start()
	{
		cancelAnimators();
		mTraceProgress = 0f;
		mFillProgress = 0f;

		mTraceAnimator = progressAnimator(TRACE_DURATION, new AccelerateDecelerateInterpolator(), true, new Runnable()
		{
			// The fill begins only when the trace has run to its end, not after a reset.
			@Override
			public void run()
			{
				mTraceProgress = 1f;
				changeState(STATE_TRACE_FINISHED);
				startFill();
			}
		});

		changeState(STATE_TRACE_STARTED);
		mTraceAnimator.start();
	}

	// ================================================================================
	// Animation
	// ================================================================================
	private void startFill()
	{
		mFillAnimator = progressAnimator(FILL_DURATION, new DecelerateInterpolator(), false, new Runnable()
		{
			@Override
			public void run()
			{
				mFillProgress = 1f;
				changeState(STATE_FINISHED);
				invalidate();
			}
		});

		changeState(STATE_FILL_STARTED);
		mFillAnimator.start();
	}

	/**
	 * An animator from 0 to 1 driving the trace or the fill progress; onEnd runs when it reaches its
	 * end, not when it is cancelled.
	 */
	private ValueAnimator progressAnimator(long duration, TimeInterpolator interpolator, final boolean trace, final Runnable onEnd)
	{
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(duration);
		animator.setInterpolator(interpolator);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				float value = (Float) animation.getAnimatedValue();
				if (trace) mTraceProgress = value; else mFillProgress = value;
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter()
		{
			private boolean mCancelled = false;

			@Override
			public void onAnimationCancel(Animator animation)
			{
				mCancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				if (!mCancelled) onEnd.run();
			}
		});
		return animator;
	}

	private void cancelAnimators()
	{
		if (mTraceAnimator != null)
		{
			mTraceAnimator.cancel();
			mTraceAnimator = null;
		}
		if (mFillAnimator != null)
		{
			mFillAnimator.cancel();
			mFillAnimator = null;
		}
	}

	private void changeState(int state)
	{
		if (mState == state) return;
		mState = state;
		if (mOnStateChangeListener != null)
			mOnStateChangeListener.onStateChange(state);
	}

	// ================================================================================
	// Measuring and drawing
	// ================================================================================

	/**
	 * Without a fixed height the view is as tall as the text at a fifth of its width.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)
		{
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		else
		{
			height = (int) (width * 0.2f) + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		buildTextPath(w, h);
	}

	/**
	 * Lays the text out as a path, as large as fits in the view, centred.
	 */
	private void buildTextPath(int w, int h)
	{
		mTextPath = null;
		mContours.clear();

		int availableWidth = w - getPaddingLeft() - getPaddingRight();
		int availableHeight = h - getPaddingTop() - getPaddingBottom();
		if (availableWidth <= 0 || availableHeight <= 0) return;

		// Size the text from a reference size: width scales linearly with the text size.
		mTextPaint.setTextSize(100f);
		float refWidth = mTextPaint.measureText(LOGO_TEXT);
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		float refHeight = fm.descent - fm.ascent;
		if (refWidth <= 0 || refHeight <= 0) return;

		float size = Math.min(100f * availableWidth * WIDTH_FRACTION / refWidth, 100f * availableHeight / refHeight);
		mTextPaint.setTextSize(size);

		Rect bounds = new Rect();
		mTextPaint.getTextBounds(LOGO_TEXT, 0, LOGO_TEXT.length(), bounds);
		float x = getPaddingLeft() + (availableWidth - bounds.width()) / 2f - bounds.left;
		float y = getPaddingTop() + (availableHeight - bounds.height()) / 2f - bounds.top;

		mTextPath = new Path();
		mTextPaint.getTextPath(LOGO_TEXT, 0, LOGO_TEXT.length(), x, y, mTextPath);

		// One PathMeasure per contour (each letter outline and each hole), so all are traced at once.
		PathMeasure pm = new PathMeasure(mTextPath, false);
		do
		{
			if (pm.getLength() > 0)
			{
				Path contour = new Path();
				pm.getSegment(0, pm.getLength(), contour, true);
				mContours.add(new PathMeasure(contour, false));
			}
		} while (pm.nextContour());
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if (mTextPath == null || mState == STATE_NOT_STARTED) return;

		// Outlines: the traced part of every contour, fading out as the fill comes in.
		if (mFillProgress < 1f)
		{
			mStrokePaint.setAlpha((int) (255 * (1f - mFillProgress)));
			for (PathMeasure contour : mContours)
			{
				mTraceSegment.reset();
				contour.getSegment(0, contour.getLength() * mTraceProgress, mTraceSegment, true);
				canvas.drawPath(mTraceSegment, mStrokePaint);
			}
		}

		// Fill
		if (mFillProgress > 0f)
		{
			mFillPaint.setAlpha((int) (255 * mFillProgress));
			canvas.drawPath(mTextPath, mFillPaint);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		cancelAnimators();
		super.onDetachedFromWindow();
	}
}
