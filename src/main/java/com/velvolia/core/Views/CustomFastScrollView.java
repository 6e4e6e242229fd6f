/*
 * Wraps a ListView in a FrameLayout and draws a draggable fast-scroll thumb on the right edge,
 * with an optional overlay naming the current section. When a ListView child is added, this view
 * becomes its scroll listener and reads the adapter's sections. List scrolls move the thumb, and a
 * ScrollFadeTask posted on the handler later fades it. Pressing the thumb starts a drag; each move
 * turns the thumb position into a fraction, which scrollToFraction converts to a list position.
 * Each jump clears updateAllowed and the next onScroll sets it again, so jumps wait for the list
 * to catch up.
 */
package com.velvolia.core.Views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rensario.wordhero.R;
import com.rensario.wordhero.Styleables;

public class CustomFastScrollView extends FrameLayout implements ViewGroup.OnHierarchyChangeListener, AbsListView.OnScrollListener{

	private ListView listView = null;
	private ScrollFadeTask fadeTask;
    int thumbWidth;
    int thumbHeight;
    private Drawable thumbDrawable;
    /**
     * Top of the thumb in view pixels, set from the list position by onScroll or from the finger
     * while dragging.
     */
    int thumbTop;
    private int lastFirstVisible;
    private boolean thumbVisible;
    /**
     * Set when the fade changes the thumb's bounds, so that onScroll restores full-width bounds.
     */
    private boolean boundsDirty;
    private boolean dragging;
	private boolean updateAllowed;
	private Drawable overlayBackground;
	private RectF overlayRect;
    private int overlayWidth;
    private int overlayHeight;
    private boolean showSectionText;
    private String currentSection;
    private Handler handler = new Handler();
    private BaseAdapter sectionAdapter;
    private Object[] sections;
    /**
     * Number of header rows before the adapter's items; it is added to every position passed to
     * setSelectionFromTop.
     */
    private int headerCount;
    private int defaultThumbWidth;
    private float textSize;
    private Paint textPaint;
	
    public CustomFastScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public CustomFastScrollView(Context context) {
        super(context);
        readAttributes(context, null);
	}

	public CustomFastScrollView(Context context, AttributeSet attrs){
        super(context, attrs);
        readAttributes(context, attrs);
	}


    /**
     * The thumb width comes from the XML attribute, not from the drawable; only the height uses
     * the drawable's intrinsic size.
     */
    private void setThumbDrawable(Drawable drawable) {
        thumbDrawable = drawable;
        thumbWidth = defaultThumbWidth;
        thumbHeight = thumbDrawable.getIntrinsicHeight();
        boundsDirty = true;
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Indices 0 to 3 are overlay width, overlay height, text size and thumb width. Without
            // attributes all of them stay 0, the thumb width included.
            TypedArray a = context.obtainStyledAttributes(attrs, Styleables.CustomFastScrollView);
            overlayHeight = a.getDimensionPixelSize(1, 0);
            overlayWidth = a.getDimensionPixelSize(0, 0);
            textSize = a.getDimensionPixelSize(2, 0);
            defaultThumbWidth = a.getDimensionPixelSize(3, 0);
            a.recycle();
        }

        Resources r = context.getResources();
        // Must run after defaultThumbWidth is read, because setThumbDrawable copies it into
        // thumbWidth.
        setThumbDrawable(r.getDrawable(R.drawable.scrollbar_handle_accelerated_anim2));
        overlayBackground = r.getDrawable(android.R.drawable.alert_dark_frame);

        updateAllowed = true;
        // A FrameLayout normally skips its own drawing; this enables draw so the thumb and overlay
        // get painted.
        setWillNotDraw(false);
        setOnHierarchyChangeListener(this);

        overlayRect = new RectF();
        fadeTask = new ScrollFadeTask(this);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    final void hideThumb() {
        thumbVisible = false;
        invalidate();
    }

	@Override
	public void invalidate(){
		if (this.listView != null) {
            listView.invalidate();            
        }
		super.invalidate();
	}

    @Override
    public void draw(Canvas canvas) {
        // Children are drawn first, so the thumb and overlay end up on top of the list.
        super.draw(canvas);

        if (thumbVisible) {
            int top = thumbTop;
            int width = getWidth();
            int alpha = -1;
            if (fadeTask.fading) {
                // During a fade, alpha falls toward 0: below 100 the drawable's alpha is set to
                // twice that value, and the left edge moves right. With thumbWidth 40 and alpha
                // 100, left is width - 20, so the thumb slides out as it fades.
                alpha = fadeTask.getAlpha();
                if (alpha < 100) {
                    thumbDrawable.setAlpha(alpha * 2);
                }
                int left = width - thumbWidth * alpha / 200;
                thumbDrawable.setBounds(left, 0, width, thumbHeight);
                boundsDirty = true;
            }

            // The bounds use top 0, so the canvas is shifted by thumbTop to place the thumb and
            // shifted back afterwards.
            canvas.translate(0, top);
            thumbDrawable.draw(canvas);
            canvas.translate(0, -top);

                /* Check if not fading / fading ended */
            if (dragging && showSectionText) {
                overlayBackground.draw(canvas);

                Paint textPaint = this.textPaint;
                float textDescent = textPaint.descent();
                RectF overlayRect = this.overlayRect;
                String text = currentSection;

                int textXpos = (int) (overlayRect.left + overlayRect.right) / 2;
                // The text is centered on the overlay, and adding the descent to the center line
                // lowers the baseline.
                int textYpos = (int) (overlayRect.bottom + overlayRect.top) / 2;


                canvas.drawText(text, textXpos, textDescent + textYpos, textPaint);
            } else if (alpha == 0) {
                ScrollFadeTask fadeTask = this.fadeTask;
                fadeTask.fading = false;
                hideThumb();
            } else {
                // In every other case the thumb strip is invalidated again, which brings draw back
                // for the next fade frame.
                invalidate(width - thumbWidth, top, width, top + thumbHeight);
            }
        }
    }

    /**
     * Support for FrameLayout
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (thumbDrawable != null) {
            thumbDrawable.setBounds(w - thumbWidth, 0, w, thumbHeight);
        }
        RectF overlayRect = this.overlayRect;
        // The overlay is centered horizontally and starts a tenth of the way down; for example, w
        // 480, width 200 and h 800 give left 140, right 340 and top 80.
        overlayRect.left = (w - overlayWidth) / 2;
        overlayRect.right = overlayRect.left + overlayWidth;
        overlayRect.top = h / 10;
        overlayRect.bottom = overlayRect.top + overlayHeight;
        overlayBackground.setBounds((int) overlayRect.left, (int) overlayRect.top,
                (int) overlayRect.right, (int) overlayRect.bottom);
	}

	/**
	 * Implementation for AbsListView.OnScrollListener
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// A scrollbar will be needed
        if (totalItemCount - visibleItemCount > 0 && !dragging) {
            // Maps the first visible row onto the track: height 800, thumb 80, first 50, total 120
            // and visible 20 give 720*50/100 = 360. The guard skips this when every row fits,
            // avoiding division by zero, and while dragging, when the finger sets the position.
            thumbTop = (getHeight() - thumbHeight) * firstVisibleItem / (totalItemCount - visibleItemCount);
            if (boundsDirty) {
                int width = getWidth();
                thumbDrawable.setBounds(width - thumbWidth, 0, width, thumbHeight);
                boundsDirty = false;
            }

        }
        updateAllowed = true;

        // Only a change of first visible row shows the thumb at alpha 200 and restarts the 1.5 s
        // fade delay; during a drag, ACTION_UP schedules the fade instead.
        if (firstVisibleItem != lastFirstVisible) {
            lastFirstVisible = firstVisibleItem;
            if (!thumbVisible || fadeTask.fading) {
                thumbVisible = true;
                thumbDrawable.setAlpha(200);
            }
            handler.removeCallbacks(fadeTask);
            fadeTask.fading = false;
            if (!dragging) {
                handler.postDelayed(fadeTask, 1500);
            }
        }
	}
	
	/**
	 * Reads the sections from the list's adapter
	 */
	private void getSections(){
		// Needs listView to be set; it is called after a ListView child is added, or on a thumb
		// press when a list is present.
		ListAdapter adapter = listView.getAdapter();
		// Check for header list adapter
        if (adapter instanceof HeaderViewListAdapter) {
        	headerCount = ((HeaderViewListAdapter)adapter).getHeadersCount();
        	adapter = ((HeaderViewListAdapter)adapter).getWrappedAdapter();
        }
        // If the adapter is not a SectionAdapter, sections keeps its previous value and no new
        // section data is read.
        if (adapter instanceof SectionAdapter) {
        	sectionAdapter = (BaseAdapter) adapter;
        	sections = ((SectionAdapter)sectionAdapter).getSections();
        } 
	}

	/**
     * Implementation of ViewGroup.OnHierarchyChangeListener
     * 
     */
	@Override
	public void onChildViewAdded(View parent, View child) {
        if (child instanceof ListView) {
            listView = ((ListView) child);
            // Replaces any scroll listener set on the list before, since a ListView holds only
            // one.
            listView.setOnScrollListener(this);
            getSections();
        }

    }

    /**
     * Implementation of ViewGroup.OnHierarchyChangeListener
     * 
     */
    @Override
    public void onChildViewRemoved(View parent, View child) {
        if (child == listView) {
            listView = null;
            sectionAdapter = null;
            sections = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercept the touch event (stop list from scrolling)
        if (thumbVisible && ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The hit test requires x in the rightmost thumbWidth pixels and y within the thumb;
            // returning true routes the rest of the gesture to onTouchEvent.
            if (ev.getX() > getWidth() - thumbWidth
                    && ev.getY() >= thumbTop && ev.getY() <= thumbTop + thumbHeight) {
                // Scrollbar clicked/selected
                dragging = true;
                return true;
            }
        }
        return false;
    }
    
    private void scrollToFraction(float fraction) {
        int totalItemCount = listView.getCount();
        int sectionIndex;
        updateAllowed = false;

        Object[] sections = this.sections;
        if (sections != null && sections.length > 1) {
            int nSections = sections.length;
            // Picks the section under the fraction: with 26 sections, 0.5 gives section 13, and
            // 1.0 would give 26, which is clamped to 25.
            int section = (int)(fraction * nSections);
            if (section >= nSections) {
                section = nSections - 1;
            }

            SectionAdapter adapter = (SectionAdapter) sectionAdapter;
            int sectionPosition = adapter.getPositionForSection(section);
            int nextSection = section + 1;

            int nextSectionPosition = (section < nSections - 1) ? adapter.getPositionForSection(section + 1) : totalItemCount;

            int position = sectionPosition;
            sectionIndex = section;
            if (nextSectionPosition == sectionPosition) {
                // This section is empty: fall back to the nearest earlier section that starts elsewhere
                int prevSection = section;
                while (prevSection > 0) {
                    prevSection--;
                    int prevSectionPosition = adapter.getPositionForSection(prevSection);
                    if (prevSectionPosition != sectionPosition) {
                        section = prevSection;
                        sectionIndex = prevSection;
                        position = prevSectionPosition;
                        break;
                    }
                }
            }

            // Find next valid section
            int nextNextSection = nextSection + 1;
            // Advances nextSection past empty sections, so the end fraction used below spans them;
            // nextSectionPosition itself is left unchanged.
            while (nextNextSection < nSections
                    && adapter.getPositionForSection(nextNextSection) == nextSectionPosition) {
                // This section has zero entries
                nextNextSection++;
                nextSection++;
            }

            float sectionFraction = (float) section / nSections;

            // Interpolates inside the section. With 4 sections, fraction 0.3, and section 1
            // starting at 10 with the next at 30, the result is 20 * 0.05 / 0.25 + 10 = 14.
            int newPosition = (int) ((nextSectionPosition - position) * (fraction - sectionFraction)
                    / ((float) nextSection / nSections - sectionFraction)) + position;

            // Clamps to the last item; headerCount is then added so the header rows are skipped.
            if (newPosition > totalItemCount - 1) {
                newPosition = totalItemCount - 1;
            }

            listView.setSelectionFromTop(newPosition + headerCount, 0);
        } else {
            // With one section or none, the position is proportional, e.g. 200 items at 0.5 go to
            // item 100, and no section text is shown.
            int newPosition = (int) (totalItemCount * fraction);
            listView.setSelectionFromTop(newPosition + headerCount, 0);
            sectionIndex = -1;
        }

        /* Set the section name to be displayed */
        if (sectionIndex >= 0) {
            currentSection = sections[sectionIndex].toString();
            if (currentSection.length() == 1 && currentSection.charAt(0) == ' ') {
                // An empty section text doesn't make sense
                showSectionText = false;
            } else {
                showSectionText = sectionIndex < sections.length;
            }
        } else {
            showSectionText = false;
        }
    }
	
	/**
	 * A synthetic ACTION_CANCEL makes the list drop any touch it is tracking, so it does not also
	 * scroll or press a row under the thumb; the event is recycled after use.
	 */
	private void cancelListTouch() {
        // Cancel the list's current touch
        MotionEvent cancelEvent = MotionEvent
                .obtain(0L, 0L, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        listView.onTouchEvent(cancelEvent);
        cancelEvent.recycle();
    }
	
	 @Override
	 public boolean onTouchEvent(MotionEvent me) {
		if(me.getAction() == MotionEvent.ACTION_DOWN){
			if (me.getX() > getWidth() - thumbWidth && me.getY() >= thumbTop
                && me.getY() <= thumbTop + thumbHeight) {
         
	            dragging = true;

	            // Ensure the data has been loaded
	            if (sectionAdapter == null && listView != null) {
	                // Reads the sections here when the adapter was set after the list was added,
	                // so the first drag can still show section text.
	                getSections();
	            }
	
	            cancelListTouch();
	            return true;
			}
		} else if(me.getAction() == MotionEvent.ACTION_UP){
			if(dragging){			
				dragging = false;
				
				// Hide thumb
	            Handler handler = this.handler;
	            handler.removeCallbacks(fadeTask);
	            // The thumb fades 1 s after a drag ends, instead of the 1.5 s used after a scroll.
	            handler.postDelayed(fadeTask, 1000);
	            
	            return true;
			}
		} else if(me.getAction() == MotionEvent.ACTION_MOVE){
			if (dragging) {

                int listHeight = this.getHeight();
                // Places the thumb so its bottom sits 10 px below the finger, clamped to the
                // track. Height 800, thumb 80 and y 450 give thumbTop 380 and a fraction of
                // 380/720, about 0.53.
                thumbTop = (int)me.getY() - thumbHeight + 10;
                if (thumbTop < 0) {
                    thumbTop = 0;
                } else if (thumbTop + thumbHeight > listHeight) {
                    thumbTop = listHeight - thumbHeight;
                }

                // While a jump is waiting for onScroll, moves only update the thumb.
                if (updateAllowed) {
                    scrollToFraction((float) thumbTop / (listHeight - thumbHeight));
                }

                return true;
			}
		}
		
		return super.onTouchEvent(me);
	 }	 
}
