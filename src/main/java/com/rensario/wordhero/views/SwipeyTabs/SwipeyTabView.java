/*
 * A single tab cell for the swiping tab strip. It inflates a text-and-icon row into itself, gives
 * the label a cached rounded font, and reads the current and non-current text colours from the
 * theme once, at construction. setCurrent switches the cell between its two looks by swapping both
 * the text colour and the icon drawable. It only reads the stored drawable fields, so the two
 * drawables must be supplied through their setters first.
 */
package com.rensario.wordhero.views.SwipeyTabs;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensario.wordhero.R;
import com.rensario.wordhero.common.theme.ColorThemeBaseClass;
import com.rensario.wordhero.common.theme.ThemeManager;
import com.velvolia.core.Singletons.FontCache;

public class SwipeyTabView extends LinearLayout {
	
	private static final String LOG_TAG =
			SwipeyTabView.class.getName();

	private LayoutInflater	mInflater;
    private LinearLayout 	mMainContainer;
    private TextView 		mText;
    private ImageView		mImage;

    private boolean			isCurrent = false;
    
    /**
     * Read once in init from the theme active at that moment; a later theme change does not reach
     * an existing tab.
     */
    private int				CurrentTextColor;
    private int				NonCurrentTextColor;
    
    private Drawable		currentDrawable;
    private Drawable		nonCurrentDrawable;
    
	public SwipeyTabView(Context context) {
		super(context);
		init(context);
	}

	public SwipeyTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context)	{
		
		mInflater =
				(LayoutInflater)context.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		
        // Inflated with a null root, so the row carries no parent layout params of its own. The
        // explicit MATCH_PARENT by WRAP_CONTENT params passed to addView below decide its size
        // inside this tab.
        mMainContainer =
        		(LinearLayout)mInflater.inflate(R.layout.adapter_swipeytabs_with_icon, null);
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT,
        		LayoutParams.WRAP_CONTENT);
        
        this.addView(mMainContainer, lp);
        mText = (TextView) mMainContainer.findViewById(R.id.swipey_tab_text);
        mImage = (ImageView) mMainContainer.findViewById(R.id.swipey_tab_icon);
        Typeface tf = FontCache.get("fonts/HelveticaRoundedLTStd_Bd.otf", context.getApplicationContext());
        mText.setTypeface(tf);
        
        ThemeManager themeManager = ThemeManager.getInstance();
        ColorThemeBaseClass theme = themeManager.getCurrentTheme();
        
        CurrentTextColor = theme.getSwipeyTabsCurrentText();
        NonCurrentTextColor = theme.getSwipeyTabsNonCurrentText();
	}
	
    public void setText(String text) {
    	this.mText.setText(text);
	}

    public void setImageDrawableCurrent(Drawable drawable)	{
    	currentDrawable = drawable;
    }
    
    public void setImageDrawableNonCurrent(Drawable drawable)	{
    	nonCurrentDrawable = drawable;
    }
    
    /**
     * Sets the ellipsize of this tab's TextView.
     */
    public void setEllipsize(TextUtils.TruncateAt ellipsize) {
        mText.setEllipsize(ellipsize);
    }
    
    /**
     * The colour set here lasts only until the next setCurrent call, which overwrites it with one
     * of the two theme colours.
     */
    public void setTextColor(int textColor) {
        mText.setTextColor(textColor);
    }
    
    /**
     * If the matching drawable was never set, the stored null is passed on and the icon shows
     * nothing.
     */
    public void setCurrent(boolean isTabCurrent) {
    	
    	isCurrent = isTabCurrent;
    	if (isCurrent)
    	{
    		mText.setTextColor(CurrentTextColor);
    		this.mImage.setImageDrawable(this.currentDrawable);
    		mImage.invalidate();
    	}
    	else 
    	{
    		mText.setTextColor(NonCurrentTextColor);
    		this.mImage.setImageDrawable(this.nonCurrentDrawable);
    	}
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: an AT_MOST spec of 288 px becomes UNSPECIFIED with size 288, so this layout
        // reports its content's natural size rather than being capped at 288.
        int suggestedWidth = MeasureSpec.getSize(widthMeasureSpec);
        int suggestedHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Keep the given sizes but let the children measure unconstrained
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(suggestedWidth,
                MeasureSpec.UNSPECIFIED);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(suggestedHeight,
                MeasureSpec.UNSPECIFIED);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
