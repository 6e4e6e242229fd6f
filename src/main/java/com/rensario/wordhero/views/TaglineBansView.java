/*
 * Shows the user's tagline-ban names from the preference cache in a list. Tapping a row selects
 * it, and a confirming dialog then removes that name from both the stored array and the list
 * adapter. The stored array is read fresh each time the list is built or an entry is removed, and
 * it is written back whole on removal. destroy clears the context and the click listener, after
 * which pullTaglineBanList does nothing; launchRemoveDialog still reads the context, so it expects
 * to run before destroy.
 */
package com.rensario.wordhero.views;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gdata.util.common.base.Unescaper;
import com.rensario.wordhero.AdapterItemComparators.TaglineBanComparator;
import com.rensario.wordhero.AdapterItems.TaglineBanItem;
import com.rensario.wordhero.Adapters.ListAdapter_TaglineBans;
import com.rensario.wordhero.R;
import com.rensario.wordhero.common.managers.SoundManager;
import com.rensario.wordhero.common.ui.CustomDialog;
import com.velvolia.core.Singletons.PrefsCacheManager;

import java.util.ArrayList;
import java.util.Collections;

public class TaglineBansView extends LinearLayout {

	private ListView				tagbans_listview;
	private String 					name_to_remove = "";
	private final String 			LOG_TAG = FriendsView.class.getName();
	private Context					mContext;
	
	public TaglineBansView(Context context) {
		super(context);
		init(context);
	}
	
	public TaglineBansView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context)
	{
		// Stored before getTaglineBanList runs below, because that method reads the preference key
		// through mContext.
		mContext = context;
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		
		inflater.inflate(R.layout.fragment_tagline_bans_listview, this);
		
		tagbans_listview = (ListView)findViewById(R.id.tagline_bans_listview);
		
		
		ListAdapter_TaglineBans adapter = new ListAdapter_TaglineBans(
				context,
				R.layout.adapter_tagline_ban_listitem,
				this.getTaglineBanList());
		
		tagbans_listview.setAdapter(adapter);
		addClickListenerToList();
	}
	
	public void destroy()
	{
		mContext = null;
		if (tagbans_listview != null) {
			tagbans_listview.setOnItemClickListener(null);
		}
	}
	
	/**
	 * Reads the stored bans again, so bans added elsewhere (a leaderboard) show; any selection is
	 * lost. Does nothing after destroy.
	 */
	public void pullTaglineBanList() {
		if (mContext == null) {
			return;
		}
		
		tagbans_listview.setAdapter(new ListAdapter_TaglineBans(
				mContext,
				R.layout.adapter_tagline_ban_listitem,
				this.getTaglineBanList()));
	}
	
	/**
	 * A missing stored array yields an empty list. Names are wrapped as items and sorted with
	 * TaglineBanComparator, so the displayed order need not match the stored order.
	 */
	protected ArrayList<TaglineBanItem> getTaglineBanList() {
		ArrayList<TaglineBanItem> list_to_fill = new ArrayList<TaglineBanItem>();
		
		PrefsCacheManager prefs_manager = PrefsCacheManager.getInstance();
		
		//	Get the list of tagline bad people.
		ArrayList<String> tagline_bans = prefs_manager.getStringArray(
				mContext.getString(R.string.SERVER_DATA_user_tagline_bans),
				null);
		
		if (tagline_bans == null)
		{
			tagline_bans = new ArrayList<String>();
		}
		
		for (String name : tagline_bans) {
			list_to_fill.add(new TaglineBanItem(name));
		}
		
		Collections.sort(list_to_fill, new TaglineBanComparator());
		
		return list_to_fill;
	}
	
	public void addClickListenerToList() {
		AdapterView.OnItemClickListener my_list_listener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				if (view != null)
				{
					SoundManager.action_click();
					// Selection is keyed by the text shown in the row's name field, not by
					// position.
					TextView name_field = (TextView)view.findViewById(R.id.name);
					CharSequence name = name_field.getText();
					
					ListView lv = tagbans_listview;
					ListAdapter_TaglineBans myAdapter =
							(ListAdapter_TaglineBans)lv.getAdapter();
					
					if (myAdapter != null)
					{
						myAdapter.setSelected(name.toString());
					}
					
					myAdapter.notifyDataSetChanged();
				}
			}
		};
		
		tagbans_listview.setOnItemClickListener(my_list_listener);
	}
	
	public void launchRemoveDialog() {
		ListAdapter_TaglineBans myAdapter =
				(ListAdapter_TaglineBans)tagbans_listview.getAdapter();
		
		// With nothing selected, no dialog is shown.
		if ((myAdapter != null) && (myAdapter.isSomethingSelected()))
		{
			// The selected name is unescaped only for the message; the raw selected string is what
			// launchRemoveBadPerson removes.
			String message = "Allow taglines from " + 
					Unescaper.Unescape(
							myAdapter.getSelectedName())+
					" ?";
			
			CustomDialog.Builder builder =
					new CustomDialog.Builder(mContext, R.layout.custom_dialog);

			builder.setTitle("Modify banned taglines:");
			builder.setMessage(message);
			// Only the Yes button removes the name; No just closes the dialog.
			builder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SoundManager.action_click();
					launchRemoveBadPerson();
					dialog.dismiss();
				}
			});
			
			builder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SoundManager.action_click();
					dialog.dismiss();
				}
			});

			builder.create().show();
		}
	}
	
	private void launchRemoveBadPerson() {
		ListAdapter_TaglineBans myAdapter =
				(ListAdapter_TaglineBans)tagbans_listview.getAdapter();
		
		// Kept in a field that the search loop below compares against.
		name_to_remove = myAdapter.getSelectedName();
		
		PrefsCacheManager prefs_manager = PrefsCacheManager.getInstance();
		
		//	Get the tagline ban list
		ArrayList<String> tagline_bans = prefs_manager.getStringArray(
				mContext.getString(R.string.SERVER_DATA_user_tagline_bans),
				null);
		
		if (tagline_bans != null)
		{
			//	Remove the name from the list
			int name_index = -1;
			int index = 0;
			for (String name : tagline_bans) {
				
				// Only the first exact match is removed, so a name stored twice keeps its second
				// copy.
				if (name.contentEquals(this.name_to_remove))
				{
					name_index = index;
					break;
				}
				
				index++;
			}
			
			// With no match, the unchanged list is still written back and committed.
			if (name_index > -1)
			{
				tagline_bans.remove(name_index);
			}
			
			//	Re-add the list back to preferences
			PrefsCacheManager.Editor
					prefs_editor = prefs_manager.edit();
			
			prefs_editor.putStringArray(
					mContext.getString(R.string.SERVER_DATA_user_tagline_bans),
					tagline_bans);
			
			prefs_editor.commit();
		}
		
		// The adapter row is deleted whether or not the stored array existed or held the name.
		myAdapter.deleteNamed(name_to_remove);
	}
}
