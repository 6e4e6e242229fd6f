/*
 * Draws a rounded, bordered rectangle behind the children of a LinearLayout. Its fill and border
 * colours come from the "WordHero" private preferences keys color_tile and color_tile_border, with
 * built-in defaults. Both constructors run init, which creates the two paints before setupColors
 * colours them. dispatchDraw then paints the fill and border on each draw, before drawing the
 * children.
 */
package com.rensario.wordhero.common.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TransparentPanel extends LinearLayout
{
	private Context m_context;
	private Paint  innerPaint, borderPaint ;

	public TransparentPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
		init();
	}
	
	public TransparentPanel(Context context) {
		super(context);
		m_context = context;
		init();
	}

	private void init() {
		
		
		innerPaint = new Paint();
		innerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		innerPaint.setAntiAlias(true);

		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
		
		setupColors();
		
	}

	public void setupColors()
	{
	    // lookup the name-value setting in the android preferences file
        int innerColour = 0xFF003282;
        int borderColour = 0xFF0057BC;

        // The layout editor preview has no real app preferences, so there the default colours stay
        // in place.
        boolean isInEditMode = this.isInEditMode();
        if (!isInEditMode)
        {
            SharedPreferences themePreferences = this.m_context.getSharedPreferences("WordHero", Context.MODE_PRIVATE);
            innerColour = themePreferences.getInt("color_tile", 0xFF003282);
            borderColour = themePreferences.getInt("color_tile_border", 0xFF0057BC);
        }

		innerPaint.setColor(innerColour);
		borderPaint.setColor(borderColour);	
		
	}


	
	/**
	 * Swaps in a new paint object; a later setupColors call recolours whichever paint is current
	 * at that time.
	 */
	public void setInnerPaint(Paint paint) {
		innerPaint = paint;
	}
	
	public void setBorderPaint(Paint paint) {
		borderPaint = paint;
	}

	public void setInnerColor(int color) {
		innerPaint.setColor(color);
	}
	
	protected void dispatchDraw(Canvas canvas) {
		float roundness = 8;
		RectF rect = new RectF();
		float borderGap = 8;
		// Inset 8px on every side: a 100x60 view gets a rect from (8,8) to (92,52), which keeps
		// the 2px border stroke inside the view.
		rect.set(borderGap, borderGap, getMeasuredWidth()-borderGap, getMeasuredHeight()-borderGap);
		canvas.drawRoundRect(rect, roundness, roundness, innerPaint);
		canvas.drawRoundRect(rect, roundness, roundness, borderPaint);		
		// Called last so the children are drawn on top of the panel.
		super.dispatchDraw(canvas);
	}

}
