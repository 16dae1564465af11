/*
 * Binds ClassBeans names to item_info_class cells and colours the cell whose index is in selected,
 * which changepositionview sets.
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

import java.util.List;

/**
 * Grid of information categories; the highlighted one is drawn in blue.
 */
public class InfoStaticClassAdapter extends BaseAdapter {
	private Context context;
	private List<ClassBeans> list;
	/**
	 * -1 matches no position, so no cell is highlighted at first.
	 */
	private int selected = -1;

	public InfoStaticClassAdapter(Context context, List<ClassBeans> list) {
		this.context = context;
		this.list = list;
	}

	/** Highlights the cell at pos (-1 for none). */
	public void changepositionview(int pos) {
		// notifyDataSetChanged rebinds every visible cell, so the previously highlighted cell
		// returns to the content colour. A position outside the list highlights nothing.
		selected = pos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_info_class, parent, false);
			name = (TextView) convertView.findViewById(R.id.item_info_class_name);
			// The tag holds the TextView itself, since it is the only view each cell needs.
			convertView.setTag(name);
		} else {
			name = (TextView) convertView.getTag();
		}
		name.setText(list.get(position).getName());
		// The colour is set on every bind because a recycled cell still carries the colour of the
		// row it last showed.
		name.setTextColor(context.getResources().getColor(
				position == selected ? R.color.select_blue : R.color.content));
		return convertView;
	}
}
