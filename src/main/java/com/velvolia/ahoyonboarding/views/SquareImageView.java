package com.velvolia.ahoyonboarding.views;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Will resize an ImageView to a square view based on the smaller of its width and height.
 */
public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set fixed size to 1:1 ratio based on the smaller side
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // Both sides become the smaller measured size, padding included; ties keep the height,
        // e.g. 300×200 gives 200×200.
        if (w >= h)
            setMeasuredDimension(h, h);
        else
            setMeasuredDimension(w, w);
    }

}
