/*
 * A button that, when inflated with layout attributes, applies the typeface named by its
 * customFont attribute through CustomFontHelper; the context-only constructor keeps the default
 * typeface.
 */
package com.rensario.wordhero.views.buttons;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class ButtonPlusFont extends AppCompatButton
{

	public ButtonPlusFont(Context context)
	{
		super(context);
	}

	public ButtonPlusFont(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		CustomFontHelper.setCustomFont(this, context, attrs);
	}

	public ButtonPlusFont(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		CustomFontHelper.setCustomFont(this, context, attrs);
	}

}
