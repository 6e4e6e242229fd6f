package com.velvolia.core.Views.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velvolia.svencore.R;

/**
 * Builds the "What's new" dialog: the given layout (which lists the changes), with the installed
 * version name filled into its R.id.changelog_version view, and one button that closes it.
 */
public class ChangeLogDialogBuilder {

	private final String LOG_TAG = ChangeLogDialogBuilder.class.getName();

	private Context mContext;
	private String mTitle = "";

	public ChangeLogDialogBuilder(Context context) {
		mContext = context;
	}

	public ChangeLogDialogBuilder setTitle(String title) {
		mTitle = title;
		return this;
	}

	/**
	 * @param layoutRes the changelog layout; R.id.changelog_version in it gets the version
	 * @return the dialog, not yet shown
	 */
	public Dialog getDialog(int layoutRes) {
		View content = LayoutInflater.from(mContext).inflate(layoutRes, null);

		TextView version = (TextView) content.findViewById(R.id.changelog_version);
		if (version != null) {
			version.setText("Version " + getVersionName());
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mTitle);
		builder.setView(content);
		builder.setCancelable(true);
		builder.setPositiveButton(mContext.getString(R.string.changelog_ok_button), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	/**
	 * The installed versionName, or "" when the package cannot be looked up.
	 */
	private String getVersionName() {
		try {
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			return pInfo.versionName != null ? pInfo.versionName : "";
		} catch (NameNotFoundException e) {
			return "";
		}
	}
}
