package com.rensario.wordhero.views.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rensario.wordhero.R;
import com.velvolia.core.Singletons.FontCache;

public class CustomFontHelper
{

	/**
	 * Set the font of a view
	 *
	 * @param textView
	 * @param context
	 * @param attrs
	 */
	public static void setCustomFont(TextView textView, Context context, AttributeSet attrs)
	{
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomButtonFont);
		// Null when the layout leaves it unset, which keeps the current typeface.
		String customFont = a.getString(R.styleable.CustomButtonFont_customFont);
		setCustomFont(textView, customFont, context);
		// Recycled only after the string has been read out.
		a.recycle();
	}

	/**
	 * Set the font of a view by name.
	 *
	 * @param textView
	 * @param asset
	 * @param context
	 */
	public static void setCustomFont(TextView textView, String asset, Context context)
	{
		if (null == asset)
		{
			return;
		}
		Typeface tf = FontCache.get(asset, context);
		// When the cache yields no typeface, the view is left unchanged.
		if (null != tf)
		{
			textView.setTypeface(tf);
		}
	}

}
