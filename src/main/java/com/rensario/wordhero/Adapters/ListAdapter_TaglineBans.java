/*
 * Backs a list of tagline-ban items: each row shows the item's unescaped name and is highlighted
 * when the item is selected. The selection and delete methods work on the same list the
 * ArrayAdapter displays, so getView sees their changes on its next pass.
 */
package com.rensario.wordhero.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gdata.util.common.base.Unescaper;
import com.rensario.wordhero.AdapterItems.TaglineBanItem;
import com.rensario.wordhero.R;

import java.util.ArrayList;

public class ListAdapter_TaglineBans extends ArrayAdapter<TaglineBanItem>
{
	/**
	 * This is the same list object given to the ArrayAdapter, so removing from it here changes
	 * what getItem returns.
	 */
	protected ArrayList<TaglineBanItem> items;

	//---------------------------------------------
	public ListAdapter_TaglineBans(Context context, int textViewResourceId,
			ArrayList<TaglineBanItem> objects) 
	{
		super(context, textViewResourceId, objects);
		this.items = objects;
	}

	//---------------------------------------------
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;

		// A recycled row is reused when one is offered, and only a fresh row is inflated.
		if (v == null) 
		{
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.adapter_tagline_ban_listitem, null);
		}

		final TaglineBanItem item = getItem(position);

		if (item != null) 
		{
			LinearLayout row = (LinearLayout) v.findViewById(R.id.row);
			
			TextView nameText = (TextView) v.findViewById(R.id.name);
			
			nameText.setText(Unescaper.Unescape(item.getName()));
			
			// Both branches set a color so a recycled row never keeps the highlight of the item it
			// showed before.
			if(item.isSelected())
				row.setBackgroundColor(0xFF066101);
			else
				row.setBackgroundColor(Color.TRANSPARENT);
		}

		return v;
	}
	
	//---------------------------------------------
	public void setSelected(String name)
	{
		for(int i=0; i<items.size(); i++)
		{
			TaglineBanItem item = items.get(i);
			
			// Every item is cleared first, then each item whose name contains the text is set, so
			// several items can end up selected. Rows recolor only on the next getView, since no
			// notify is sent here.
			item.setSelected(false);

			if(item.getName().contains(name))
				item.setSelected(true);
		}
	}
	
	//---------------------------------------------
	public boolean isSomethingSelected()
	{
		for(int i=0; i<items.size(); i++)
		{
			TaglineBanItem item = items.get(i);
			
			if(item.isSelected())
				return true;
		}
		
		return false;
	}
	
	//---------------------------------------------
	public void deleteNamed(String name)
	{
		// Only the first exact contentEquals match is removed; with no match, the list is left
		// alone and no refresh is sent.
		int index = -1;
		
		for(int i=0; i<items.size(); i++)
		{
			TaglineBanItem item = items.get(i);
			
			if(item.getName().contentEquals(name))
			{
				index = i;
				break;
			}
		}
		
		if(index >= 0)
		{
			items.remove(index);
			this.notifyDataSetChanged();
		}
	}

	//---------------------------------------------
	public String getSelectedName() 
	{
		for(int i=0; i<items.size(); i++)
		{
			TaglineBanItem item = items.get(i);
			
			if(item.isSelected())
				return item.getName();
		}
		
		// Reached when no item is selected; otherwise the first selected item's name is returned.
		return "";
	}
}
