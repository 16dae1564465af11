/*
 * Shows the subcategory names of the category pop-up's right-hand list as recycled single-text
 * rows, one row per ClassBeans entry in the list.
 */
package com.renrorio.employment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrorio.employment.R;
import com.renrorio.employment.beans.ClassBeans;

import java.util.ArrayList;
import java.util.List;

/**
 * Subcategory names (right list of the category pop-up).
 */
public class SubAdapter extends BaseAdapter {
	private Context context;
	private List<ClassBeans> list;

	public SubAdapter(Context context, List<ClassBeans> list) {
		this.context = context;
		// A null list is replaced by an empty one, so getCount returns 0 and getView is never
		// asked for a row.
		this.list = list == null ? new ArrayList<ClassBeans>() : list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the row index, so it changes whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pop, parent, false);
			name = (TextView) convertView.findViewById(R.id.item_pop_name);
			// The tag holds the TextView itself, so a recycled row skips the findViewById lookup.
			convertView.setTag(name);
		} else {
			name = (TextView) convertView.getTag();
		}
		name.setText(list.get(position).getName());
		return convertView;
	}
}
