package com.welvoria.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvolia.svencore.R;
import com.welvoria.ui.model.IListItem;
import com.welvoria.ui.model.ViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of rows: basic rows (icon, title, subtitle) and rows holding any view. Rows are added
 * with addBasicItem / addViewItem and shown by commit(). A click on a clickable row calls the
 * ClickListener with the row's index.
 */
public class UITableView extends LinearLayout {

	public interface ClickListener {
		void onClick(int index);
	}

	/**
	 * A row with an icon, a title and a subtitle.
	 */
	private static class BasicItem implements IListItem {
		final int drawable;
		final String title;
		final String subtitle;
		private boolean clickable = true;

		BasicItem(int drawable, String title, String subtitle) {
			this.drawable = drawable;
			this.title = title;
			this.subtitle = subtitle;
		}

		@Override
		public boolean isClickable() {
			return clickable;
		}

		@Override
		public void setClickable(boolean clickable) {
			this.clickable = clickable;
		}
	}

	private final String LOG_TAG = UITableView.class.getName();

	private LayoutInflater mInflater;
	private List<IListItem> mItemList = new ArrayList<IListItem>();
	private ClickListener mClickListener;

	public UITableView(Context context) {
		this(context, null);
	}

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mInflater = LayoutInflater.from(context);

		// A translucent dark panel with rounded corners behind the rows.
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.argb(0x66, 0, 0, 0));
		background.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));
		setBackgroundDrawable(background);
	}

	/**
	 * Adds a row with an icon (a drawable resource id, 0 for none), a title and a subtitle
	 * (null or empty for none).
	 */
	public void addBasicItem(int drawable, String title, String subtitle) {
		mItemList.add(new BasicItem(drawable, title, subtitle));
	}

	/**
	 * Adds a row showing the item's view.
	 */
	public void addViewItem(ViewItem itemView) {
		mItemList.add(itemView);
	}

	public void setClickListener(ClickListener listener) {
		mClickListener = listener;
	}

	/**
	 * Builds the rows for the items added so far, replacing any rows built before.
	 */
	public void commit() {
		removeAllViews();

		for (int index = 0; index < mItemList.size(); index++) {
			if (index > 0) {
				addDivider();
			}

			IListItem item = mItemList.get(index);
			View row;
			if (item instanceof ViewItem) {
				row = buildViewRow((ViewItem) item);
			} else {
				row = buildBasicRow((BasicItem) item);
			}
			setupClick(row, item, index);
			if (item instanceof ViewItem) {
				// A view row takes the height the table has left, so a WebView fills a table of
				// fixed height; in a table that wraps its content this changes nothing.
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f));
			} else {
				addView(row);
			}
		}
	}

	/* Private */

	private View buildBasicRow(BasicItem item) {
		View row = mInflater.inflate(R.layout.uitableview_basic_item, this, false);

		ImageView image = (ImageView) row.findViewById(R.id.uitableview_image);
		if (item.drawable != 0) {
			image.setImageResource(item.drawable);
		} else {
			image.setVisibility(View.GONE);
		}

		((TextView) row.findViewById(R.id.uitableview_title)).setText(item.title);

		TextView subtitle = (TextView) row.findViewById(R.id.uitableview_subtitle);
		if (item.subtitle != null && item.subtitle.length() > 0) {
			subtitle.setText(item.subtitle);
		} else {
			subtitle.setVisibility(View.GONE);
		}
		return row;
	}

	private View buildViewRow(ViewItem item) {
		View row = mInflater.inflate(R.layout.uitableview_view_item, this, false);
		FrameLayout container = (FrameLayout) row.findViewById(R.id.uitableview_container);

		View content = item.getView();
		// A view can have only one parent: take it from the rows of an earlier commit.
		if (content.getParent() instanceof ViewGroup) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		container.addView(content);
		return row;
	}

	private void setupClick(View row, IListItem item, final int index) {
		if (item.isClickable()) {
			row.setClickable(true);
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mClickListener != null) {
						mClickListener.onClick(index);
					}
				}
			});
		} else {
			row.setClickable(false);
			row.setOnClickListener(null);
		}
	}

	private void addDivider() {
		View divider = new View(getContext());
		divider.setBackgroundColor(Color.argb(0x40, 0xFF, 0xFF, 0xFF));
		int height = Math.max(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, height));
	}
}
