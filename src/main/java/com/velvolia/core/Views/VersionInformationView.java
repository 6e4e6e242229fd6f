/*
 * Shows the app's label and version name in white. Tapping it plays a click sound and opens a
 * "What's new" changelog dialog. The constructor fills in the text from the package manager and
 * attaches the click listener, and destroy removes that listener again.
 */
package com.velvolia.core.Views;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvolia.core.BasicSoundManager.SoundManagerBaseClass;
import com.velvolia.core.Views.Dialogs.ChangeLogDialogBuilder;
import com.velvolia.svencore.R;

public class VersionInformationView extends LinearLayout {

	private final String LOG_TAG = VersionInformationView.class.getName();
	
	private Context mContext;
	private View mMainContainer;

	public VersionInformationView(final Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		// The layout is inflated without a parent, then added at full width and wrapped height.
		mMainContainer = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.version_copyright, null);
		addView(mMainContainer, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		if (!mMainContainer.isInEditMode())
		{
			PackageManager pm = context.getPackageManager();
			PackageInfo pInfo = null;
			ApplicationInfo ai = null;
			// The version starts with a space, so versionName "2.1" shows as " 2.1". If the
			// package lookup fails, the version stays " " and the name stays empty, so line1 reads
			// ", version:".
			String appVersion = " ";
			String appName = "";
			try
			{
				pInfo = pm.getPackageInfo(context.getPackageName(), 0);
				appVersion += pInfo.versionName;

				ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				appName = (String) pm.getApplicationLabel(ai);
			} 
			catch (NameNotFoundException e)
			{
			}

			TextView txtVersion = (TextView)mMainContainer.findViewById(R.id.version);
			txtVersion.setText(appVersion);
			txtVersion.setTextColor(Color.WHITE);

			TextView txtLine1 = (TextView)mMainContainer.findViewById(R.id.line1);
			txtLine1.setText(appName + ", version:");
			txtLine1.setTextColor(Color.WHITE);

			//Invalidate view
			requestLayout();
			invalidate();
		}
		
		mMainContainer.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				SoundManagerBaseClass.play_GenericClick();
				ChangeLogDialogBuilder builder = new ChangeLogDialogBuilder(mContext);
				builder.setTitle("What's new");
				builder.getDialog(R.layout.changelog_view).show();
			}
		});
	}
	
	public void destroy()
	{
		// Clearing the listener lets go of the anonymous class, which holds this view and its
		// context.
		mMainContainer.setOnClickListener(null);
	}
	
}
