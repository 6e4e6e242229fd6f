/*
 * A LinearLayout that paints a rounded, filled and bordered rectangle behind its children, with
 * colors taken from the "WordHero" shared preferences. Both constructors store the context and
 * build the two paints. applyColors re-reads the preference colors and can be called again to pick
 * up changes. The setters replace a whole paint or just the fill color. dispatchDraw paints the
 * panel before the children, so they appear on top.
 */
package com.rensario.wordhero.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TransparentPanel extends LinearLayout {
	 
    private Paint innerPaint, borderPaint ;
	private Context context;
 
    // Constructor used when inflating from XML
    public TransparentPanel(Context context, AttributeSet attrs) {
        super(context,attrs);
        
        this.context = context;
        
        initPaints();
    }    
    
    public TransparentPanel(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }    
 
    // Initialize the paints
    private void initPaints() {
        innerPaint = new Paint() ;
        innerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        innerPaint.setAntiAlias(true) ;
 
        borderPaint = new Paint() ;
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);
        
        // Needs the context already stored, because it reads shared preferences through it.
        applyColors();
    }
    
    public void applyColors(){
        // Grab prefs!
		SharedPreferences prefs = context.getSharedPreferences("WordHero",
				Context.MODE_PRIVATE);
		// Missing preferences fall back to the two ARGB defaults shown, both fully opaque.
		int color = prefs.getInt("color_tile", 0xff003282);
		int bColor = prefs.getInt("color_tile_border", 0xff0057bc);
        
    	// Sets colors on whichever paints are currently held, including ones supplied through the
    	// setters.
    	innerPaint.setColor(color);
    	borderPaint.setColor(bColor);
    }
    
 
    public void setInnerPaint(Paint p) {
        innerPaint = p ;
    }
 
    public void setBorderPaint(Paint p) {
        borderPaint = p ;
    }
 
    public void setInnerColor(int color) {
        innerPaint.setColor(color);
    }

    

    // ------------------------------------------------------------------------
    @Override
    protected void dispatchDraw(Canvas canvas) {


    	RectF rf = new RectF();
    	// Insets 8 px on every side of the measured size, e.g. 200 by 100 gives the rectangle (8,
    	// 8) to (192, 92).
    	rf.set(8f, 8f, getMeasuredWidth() - 8f, getMeasuredHeight()-8f);
    	
    	 // Fill first, then border, so the 2 px stroke stays visible over the fill edge.
    	 canvas.drawRoundRect(rf, 8f, 8f, innerPaint);
    	 canvas.drawRoundRect(rf, 8f, 8f, borderPaint);
         
         // Called after the panel is painted, so the children are drawn over it.
         super.dispatchDraw(canvas);
    }
    // ------------------------------------------------------------------------
    
}
