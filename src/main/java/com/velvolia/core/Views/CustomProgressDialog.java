/*
 * Shows a dialog with a horizontal progress bar and a message line from the custom_progress_bar
 * layout; callers drive it through setMax, setProgress and setMessage.
 */
package com.velvolia.core.Views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvolia.svensplashscreen.R;

public class CustomProgressDialog extends Dialog 
{	
	public CustomProgressDialog(Context context, int theme) 
	{
		super(context, theme);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_progress_bar);
		// Touches outside the dialog do not dismiss it.
		setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Each setter looks up its view by id on every call, so it works only after onCreate has set
	 * the layout, that is once the dialog has been created or shown.
	 */
	public void setMax(int max)
	{
		((ProgressBar)findViewById(R.id.progressbar_Horizontal)).setMax(max);
	}
	
	public void setProgress(int progress)
	{
		((ProgressBar)findViewById(R.id.progressbar_Horizontal)).setProgress(progress);
	}
	
	public void setMessage(String message)
	{
		((TextView)findViewById(R.id.progressbar_message)).setText(message);
	}
	
	public void setMessage(CharSequence message)
	{
		((TextView)findViewById(R.id.progressbar_message)).setText(message);
	}
}
