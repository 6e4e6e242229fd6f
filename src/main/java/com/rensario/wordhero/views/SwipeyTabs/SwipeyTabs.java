/*
 * Lays out the tab views from a SwipeyTabsAdapter in a horizontal strip driven by ViewPager
 * callbacks. The selected tab is centred, its direct neighbours are pinned to the left and right
 * edges, and the rest are pushed off screen. For each selection it precomputes three x-offset
 * arrays: the resting layout, the layout with the next tab centred, and the layout with the
 * previous tab centred. onPageScrolled blends the resting array toward one of the other two into
 * mCurrentTabPos, which onLayout applies. draw paints a full-width bottom bar, and dispatchDraw
 * adds an indicator under the current tab that fades as it leaves the centre.
 */
package com.rensario.wordhero.views.SwipeyTabs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rensario.wordhero.R;
import com.rensario.wordhero.common.theme.ThemeManager;

/**
 * 
 * Tab strip that follows a ViewPager: the current tab is centred and its
 * neighbours slide in from the sides while swiping.
 * 
 */
public class SwipeyTabs extends ViewGroup implements
	ViewPager.OnPageChangeListener
{
	protected final String LOG_TAG =
			SwipeyTabs.class.getName();

	private SwipeyTabsAdapter		mAdapter;
	/**
	 * -1 means no adapter is set; dispatchDraw skips the indicator and the state updates while it
	 * is -1.
	 */
	private int 					mCurrentPos = -1;

	private int 					mBottomBarHeight = 2;
	private int 					mTabIndicatorHeight = 3;
	
	private int 					mBottomBarColor = 0xff96aa39;
	private Paint 					mCachedTabPaint;
	
	private int 					mTextColor = 0xff949494;

	private int 					mTextColorSelected = 0xffffffff;
	/**
	 * Left x of each tab when the tab at mCurrentPos rests centred.
	 */
	private int[] 					mFrontedTabPos;
	/**
	 * Target offsets for a swipe toward the next page, computed with tab mCurrentPos + 1 centred
	 * so every tab sits further left; filled with -1 when that tab does not exist.
	 */
	private int[] 					mLeftTabPos;
	/**
	 * Mirror of mLeftTabPos, computed with tab mCurrentPos - 1 centred.
	 */
	private int[] 					mRightTabPos;
	/**
	 * Offsets actually applied by onLayout, rewritten on every scroll frame.
	 */
	private int[]					mCurrentTabPos;
	/**
	 * Last width seen by onMeasure; -1 forces the next measure to recompute all positions and snap
	 * to them.
	 */
	private int 					mWidth = -1;
	
	

	public SwipeyTabs(Context context) {
		this(context, null);
	}

	public SwipeyTabs(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeyTabs(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SwipeyTabs, defStyle, 0);
		
		// The underline colour comes from the theme, not from the styled attributes, so both the
		// bottom bar and the indicator use the theme that was current at construction.
		mBottomBarColor = 
				ThemeManager.getInstance().getCurrentTheme().getSwipeyTabsSelectedUnderline();
		// The defaults are 2 px and 3 px.
		mBottomBarHeight = a.getDimensionPixelSize(R.styleable.SwipeyTabs_bottomBarHeight, 2);

		mTabIndicatorHeight = a.getDimensionPixelSize(R.styleable.SwipeyTabs_tabIndicatorHeight, 3);
		
		a.recycle();
		init();
	}

	/**
	 * Initialize custom paints and styles for rendering
	 */
	private void init() {
		setHorizontalFadingEdgeEnabled(true);
		final float density = getResources().getDisplayMetrics().density;
		// Example: density 2.0 gives (int)(70 + 0.5) = 70 px of fade at each side.
		setFadingEdgeLength((int) (35.0f * density + 0.5f));
		setWillNotDraw(false);
		mCachedTabPaint = new Paint();
		mCachedTabPaint.setColor(mBottomBarColor);
	}

	/**
	 * Sets the view pager adapter for the tabs.
	 * 
	 * @param adapter
	 *            The SwipeyTabsAdapter that will provide the tab views.
	 */
	public void setAdapter(SwipeyTabsAdapter adapter) {
		@SuppressWarnings("unused")
		SwipeyTabsAdapter oldAdapter = this.mAdapter;
		this.mAdapter = adapter;
		// All state is reset before the adapter is checked, so passing null leaves an empty strip
		// with null arrays and mCurrentPos -1.
		mCurrentPos = -1;
		mFrontedTabPos = null;
		mLeftTabPos = null;
		mRightTabPos = null;
		mCurrentTabPos = null;
		removeAllViews();
		if (this.mAdapter != null) {
			int count = mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				addView(mAdapter.getTab(i, this));
			}
			mCurrentPos = 0;
			mFrontedTabPos = new int[count];
			mLeftTabPos = new int[count];
			mRightTabPos = new int[count];
			mCurrentTabPos = new int[count];
			// Resetting mWidth makes the next onMeasure see a changed width and call
			// updateTabPositions(true). That fills the new arrays even if the strip's size has not
			// changed.
			mWidth = -1;
			requestLayout();
		}
	}

	/**
	 * Updates the x offset of the tabs when the current position, left, right
	 * fronted tabs position.
	 * 
	 * @param in_update_current_tab
	 *            Whether to update the current tab's position.
	 */
	private void updateTabPositions(boolean in_update_current_tab) {
		if (mAdapter == null)
			return;
		calculateTabPosition(mCurrentPos, mFrontedTabPos);
		calculateTabPosition(mCurrentPos + 1, mLeftTabPos);
		calculateTabPosition(mCurrentPos - 1, mRightTabPos);
		updateEllipsize();
		// With true, the applied positions jump to the resting layout at once. onPageSelected
		// passes false so that a swipe already animating through mCurrentTabPos is not
		// interrupted.
		if (in_update_current_tab) {
			int count = mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				mCurrentTabPos[i] = mFrontedTabPos[i];
			}
		}
	}

	/**
	 * Centres tab in_pos, then walks outward on each side. Example: width 480, tabs 120 wide, no
	 * padding. Tab in_pos sits at 240 - 60 = 180. Its left neighbour goes to min(0, 180 - 120) =
	 * 0, and tabs further left to min(-120 - 480, 0 - 120) = -600. The right neighbour goes to
	 * max(480 - 120, 180 + 120) = 360, and tabs further right to max(960, 360 + 120) = 960.
	 */
	private void calculateTabPosition(int in_pos, int[] in_pos_arr) {
		if (mAdapter == null)
			return;
		int count = mAdapter.getCount();
		// An out-of-range position fills every entry with -1, which is what the left or right
		// array holds when the current tab is at either end.
		if ((in_pos >= 0) && (in_pos < count)) {
			int width = getMeasuredWidth();
			int paddedWidth = width;
			View view = getChildAt(in_pos);
			in_pos_arr[in_pos] = paddedWidth / 2 - view.getMeasuredWidth() / 2;
			int pos = in_pos - 1;
			int gravityPos = pos;
			int prevLeft;
			while (pos >= 0) {
				view = getChildAt(pos);
				prevLeft = 0;
				if (pos == gravityPos)
					in_pos_arr[pos] = prevLeft - view.getPaddingLeft();
				else
					in_pos_arr[pos] = prevLeft - view.getMeasuredWidth()
							- paddedWidth;
				// The clamp keeps each tab's right edge at or left of its right neighbour's left
				// edge, so wide tabs push outward instead of overlapping; the max below does the
				// same on the right side.
				in_pos_arr[pos] = Math.min(in_pos_arr[pos], in_pos_arr[pos + 1]
						- view.getMeasuredWidth());
				pos--;
			}
			pos = in_pos + 1;
			gravityPos = pos;
			while (pos < count) {
				view = getChildAt(pos);
				if (pos == gravityPos)
					in_pos_arr[pos] = paddedWidth - view.getMeasuredWidth()
							+ view.getPaddingRight();
				else
					in_pos_arr[pos] = paddedWidth * 2;
				View prevView = getChildAt(pos - 1);
				in_pos_arr[pos] = Math.max(in_pos_arr[pos], in_pos_arr[pos - 1]
						+ prevView.getMeasuredWidth());
				pos++;
			}
		} else
			for (int i = 0; i < in_pos_arr.length; i++)
				in_pos_arr[i] = -1;
	}

	/**
	 * Updates the ellipsized TextView for each child.
	 */
	private void updateEllipsize() {
		if (mAdapter == null)
			return;
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// The cast requires the adapter's getTab to return SwipeyTabView instances.
			SwipeyTabView child = (SwipeyTabView) getChildAt(i);
			// Tabs left of the current one are right-aligned so their text sits on the side facing
			// the centre. The current tab is truncated with an ellipsis to stay within its width
			// cap, and tabs to the right are left-aligned.
			if (i < mCurrentPos) {
				child.setEllipsize(null);
				child.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			} else if (i == mCurrentPos) {
				child.setEllipsize(TextUtils.TruncateAt.END);
				child.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			} else if (i > mCurrentPos) {
				child.setEllipsize(null);
				child.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		measureTabs(widthMeasureSpec, heightMeasureSpec);

		int height = 0;
		// Height comes from the first tab alone, plus the bottom bar and padding; with no tabs
		// only those remain.
		View view = getChildAt(0);
		if (view != null) {
			height = view.getMeasuredHeight();
		}
		// Setting the measured dimensions of the SwipeyTabs
		setMeasuredDimension(resolveSize(width + getPaddingLeft()
				+ getPaddingRight(), widthMeasureSpec), resolveSize(height
				+ mBottomBarHeight + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec));
		// We track the last measured width so that we don't break tab
		// positioning when our widths change.
		if (mWidth != width) {
			// setMeasuredDimension has already run at this point, which matters because
			// calculateTabPosition reads getMeasuredWidth.
			mWidth = width;
			updateTabPositions(true);
		}
	}

	/**
	 * Measure the child views' max width constraints. 60% of the available width
	 */
	private void measureTabs(int widthMeasureSpec, int heightMeasureSpec) {
		if (mAdapter == null)
			return;
		// Example: a 480 px spec allows each tab at most (int)(480 * 0.6) = 288 px.
		int elementWidth = (int) ((double) MeasureSpec.getSize(widthMeasureSpec) * 0.6);
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			ViewGroup.LayoutParams lparams = getChildAt(i).getLayoutParams();
			int width = MeasureSpec.makeMeasureSpec(elementWidth,
					MeasureSpec.AT_MOST);
			// The child's layout-param height is passed as an exact size.
			int height = MeasureSpec.makeMeasureSpec(lparams.height,
					MeasureSpec.EXACTLY);
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mAdapter == null)
			return;
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			// Every tab sits at the top padding, with its x taken from mCurrentTabPos, so a scroll
			// frame only has to change those offsets and request a layout.
			view.layout(mCurrentTabPos[i], getPaddingTop(), mCurrentTabPos[i]
					+ view.getMeasuredWidth(), getPaddingTop()
					+ view.getMeasuredHeight());
		}
	}

	/**
	 * Renders the current tab's indicator above the bottom bar, fading it out
	 * as the tab moves away from the centre, and updates each tab's current state.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {

		if (mCurrentPos != -1) {
			// The indicator sits directly above the bottom bar.
			int top = getHeight() - getPaddingBottom() - mBottomBarHeight - mTabIndicatorHeight;
			View curTab = getChildAt(mCurrentPos);
			// For odd widths the centre rounds up: x + w - w/2.
			int curTabCenter = mCurrentTabPos[mCurrentPos] + curTab.getMeasuredWidth() - curTab.getMeasuredWidth() / 2;
			int curTabDx = curTabCenter - getWidth() / 2;
			int sw2 = getWidth() / 2;
			int sw6 = sw2 / 3;
			// Alpha falls linearly to zero over one sixth of the strip width. Example: in a 600 px
			// strip sw6 is 100, so a tab 50 px off centre gets alpha 0.5, painted as 127; at 100
			// px or more the indicator disappears.
			float curTabAlpha = 1 - Math.min(Math.abs((float) curTabDx / sw6), 1);
			mCachedTabPaint.setAlpha((int) (curTabAlpha * 255));
			// Current tab indicator
			canvas.drawRect(mCurrentTabPos[mCurrentPos], top,
					mCurrentTabPos[mCurrentPos] + curTab.getMeasuredWidth(), top
					+ mTabIndicatorHeight, mCachedTabPaint);
			
			// The current state is reapplied to every tab on each draw, which also replaces any
			// colour set earlier through setTextColor.
			int count = mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				SwipeyTabView child = (SwipeyTabView) getChildAt(i);
				if (mCurrentPos == i) {
					child.setCurrent(true);
				} else {
					child.setCurrent(false);
				}
			}
		}
		try {
			super.dispatchDraw(canvas);
		} catch (NullPointerException e) {
		}		
	}

	@Override
	public void draw(Canvas canvas) {
		try {
			super.draw(canvas);
			// The bar is drawn after super.draw, so it lies over the tabs and the fading edges.
			// Alpha is reset to 255 because dispatchDraw leaves the shared paint at the
			// indicator's alpha.
			int top = getHeight() - getPaddingBottom() - mBottomBarHeight;
			mCachedTabPaint.setAlpha(255);
			canvas.drawRect(0, top, getWidth(), top + mBottomBarHeight,
					mCachedTabPaint);
		} catch(NullPointerException e) {
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			return super.dispatchTouchEvent(ev);
		} catch (NullPointerException e) {
		} catch (ArrayIndexOutOfBoundsException e) {
		} 	
		return true;
	}

	@Override
	protected float getLeftFadingEdgeStrength() {
		// Full strength on both sides regardless of scroll, so both fades are always drawn.
		return 1;
	}

	@Override
	protected float getRightFadingEdgeStrength() {
		return 1;
	}

	public void onPageScrollStateChanged(int state) {
	}

	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (mAdapter == null) 
			return;
		int count = mAdapter.getCount();

		// When the pager reports the current page with a nonzero offset, the swipe is heading to
		// the next page. Any other reported page with an offset means the previous page is being
		// dragged in, and its weight is inverted as 1 - offset. A zero offset keeps case 0 and
		// weight 0.
		int positionCase = 0;
		float subPositionOffset = 0;
		if ((positionOffsetPixels != 0) && mCurrentPos == position) {
			positionCase = -1;
			subPositionOffset = positionOffset;
		} else if ((positionOffsetPixels != 0) && mCurrentPos != position) {
			positionCase = 1;
			subPositionOffset = 1 - positionOffset;
		}
		for (int i = 0; i < count; i++) {
			int newPos = mFrontedTabPos[i];
			if (positionCase < 0)
				newPos = mLeftTabPos[i];
			else if (positionCase > 0)
				newPos = mRightTabPos[i];
			else
				newPos = mFrontedTabPos[i];
			// Example: fronted x 100, target x 20, weight 0.25 gives 100 + (int)(0.5 - 20) = 100 -
			// 19 = 81. At weight 0 every tab returns to its fronted x.
			newPos = mFrontedTabPos[i] + (int) (0.5f
					+ subPositionOffset
					* (newPos - mFrontedTabPos[i]));
			mCurrentTabPos[i] = newPos;
		}
		requestLayout();
		invalidate();
	}

	public void onPageSelected(int position) {
		// Targets are recomputed for the new page without snapping mCurrentTabPos, so positions
		// keep following the scroll callbacks.
		mCurrentPos = position;
		updateTabPositions(false);
		mAdapter.onPageSelected(position);
	}

	/**
	 * Blends each ARGB channel linearly by weight, clamping it to 0..1 before scaling. Weight 0
	 * gives color1 and weight 1 gives color2. Example: weight 0.5 between white and black gives
	 * RGB channels of (int)127.5 = 127 at full alpha.
	 */
	private int interpolateColor(int color1, int color2, float weight) {
		float sa = Color.alpha(color1) / 255.f;
		float sr = Color.red(color1) / 255.f;
		float sg = Color.green(color1) / 255.f;
		float sb = Color.blue(color1) / 255.f;
		float ea = Color.alpha(color2) / 255.f;
		float er = Color.red(color2) / 255.f;
		float eg = Color.green(color2) / 255.f;
		float eb = Color.blue(color2) / 255.f;
		int a = (int) (255 * Math.max(Math.min(1.0f, (sa + weight * (ea - sa))),
				0.0f));
		int r = (int) (255 * Math.max(Math.min(1.0f, (sr + weight * (er - sr))),
				0.0f));
		int g = (int) (255 * Math.max(Math.min(1.0f, (sg + weight * (eg - sg))),
				0.0f));
		int b = (int) (255 * Math.max(Math.min(1.0f, (sb + weight * (eb - sb))),
				0.0f));
		return Color.argb(a, r, g, b);
	}
}
