package com.rensario.wordhero.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rensario.wordhero.common.R;
import com.rensario.wordhero.common.theme.ColorThemeBaseClass;
import com.rensario.wordhero.common.theme.ThemeManager;
import com.rensario.wordhero.common.utils.DrawableFactory;

/**
 * Themed look-alike of an AlertDialog, built with CustomDialog.Builder from one of the layouts
 * custom_dialog or custom_dialog_with_input.
 * 
 * The buttons do not dismiss the dialog by themselves: each listener is called with the dialog and
 * decides (a button without a listener just dismisses).
 */
public class CustomDialog extends Dialog {

	/**
	 * Widest the dialog gets, in dp, so it stays readable on tablets.
	 */
	private static final int MAX_WIDTH_DP = 480;
	
	public CustomDialog(Context context) {
		super(context);
	}
	
	/**
	 * Collects the texts, buttons and content, then create() inflates the layout and wires them up.
	 */
	public static class Builder {
		private Context mContext;
		private int mLayoutRes;
		private String mTitle;
		private String mMessage;
		private String mInput;
		private View mContentView;
		private String mPositiveText;
		private String mNegativeText;
		private DialogInterface.OnClickListener mPositiveListener;
		private DialogInterface.OnClickListener mNegativeListener;
		/**
		 * The input of the created dialog, read by getInput.
		 */
		private EditText mInputView;
		
		/**
		 * layoutRes is R.layout.custom_dialog, or R.layout.custom_dialog_with_input for a dialog with
		 * a text input.
		 */
		public Builder(Context context, int layoutRes) {
			mContext = context;
			mLayoutRes = layoutRes;
		}
		
		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}
		
		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}
		
		/**
		 * Initial text of the input; only the custom_dialog_with_input layout has one.
		 */
		public Builder setInput(String input) {
			mInput = input;
			return this;
		}
		
		/**
		 * A view shown between the message and the buttons. Its views can be found with the dialog's
		 * findViewById.
		 */
		public Builder setContentView(View view) {
			mContentView = view;
			return this;
		}
		
		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}
		
		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}
		
		/**
		 * The current text of the created dialog's input, or "" when there is no input.
		 */
		public String getInput() {
			if (mInputView == null) {
				return "";
			}
			return mInputView.getText().toString();
		}
		
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(mContext);
			ColorThemeBaseClass theme = ThemeManager.getInstance().getCurrentTheme();
			int textColor = theme.getLeaderboard_Text_DialogBox();
			
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(mLayoutRes, null);
			layout.setBackgroundDrawable(DrawableFactory.createCustomDialogBackground(mContext));
			
			// title and message are hidden when not set
			TextView title = (TextView) layout.findViewById(R.id.custom_dialog_title);
			if (mTitle != null) {
				title.setText(mTitle);
				title.setTextColor(textColor);
			} else {
				title.setVisibility(View.GONE);
			}
			
			TextView message = (TextView) layout.findViewById(R.id.custom_dialog_message);
			if (mMessage != null) {
				message.setText(mMessage);
				message.setTextColor(textColor);
			} else {
				message.setVisibility(View.GONE);
			}
			
			// custom content
			ViewGroup content = (ViewGroup) layout.findViewById(R.id.custom_dialog_content);
			if (mContentView != null) {
				content.addView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				content.setVisibility(View.GONE);
			}
			
			// input, when the layout has one
			mInputView = (EditText) layout.findViewById(R.id.custom_dialog_input);
			if (mInputView != null) {
				mInputView.setBackgroundDrawable(DrawableFactory.createInputArea(mContext));
				if (mInput != null) {
					mInputView.setText(mInput);
					mInputView.setSelection(mInput.length());
				}
			}
			
			setupButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_positive_button), mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE, textColor);
			setupButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_negative_button), mNegativeText, mNegativeListener, DialogInterface.BUTTON_NEGATIVE, textColor);
			
			// the layout draws its own background, so the window has no title and no frame
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(layout);
			Window window = dialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			int width = (int) Math.min(DrawableFactory.getScreenWidthInPixels(mContext) * 0.9f, DrawableFactory.dpToPixels(mContext, MAX_WIDTH_DP));
			window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			return dialog;
		}
		
		/**
		 * A button without text is hidden. Each button gets its own background drawable, as one
		 * drawable can't be shared by two views.
		 */
		private void setupButton(final CustomDialog dialog, Button button, String text, final DialogInterface.OnClickListener listener, final int which, int textColor) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			
			button.setText(text);
			button.setTextColor(textColor);
			button.setBackgroundDrawable(DrawableFactory.createCustomDialogButtonBackground(mContext));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
