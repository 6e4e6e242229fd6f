/*
 * A button that measures itself as a square whose side comes from its inner size and is capped at
 * 120 pixels.
 */
package com.rensario.wordhero.views.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SquareButton extends Button
{

	public SquareButton(Context context)
	{
		super(context);
	}

	public SquareButton(Context context, AttributeSet Attributes)
	{
		super(context, Attributes);
	}

	public SquareButton(Context context, AttributeSet Attributes, int DefaultStyle)
	{
		super(context, Attributes, DefaultStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Use the inner width as the side of the square, falling back to the inner height
		int initialWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		// The padding is subtracted, so the final size excludes it; e.g. a measured width of 200
		// with 10 padding each side gives 180, which the cap below reduces to 120.
		if (initialWidth <= 0)
		{
			initialWidth = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		}

		if (initialWidth > 120)
		{
			// Max
			initialWidth = 120;
		}

		setMeasuredDimension((initialWidth), (initialWidth));
	}
}
