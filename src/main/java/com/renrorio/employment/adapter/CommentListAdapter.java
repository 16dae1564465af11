/*
 * Binds Comment objects to item_comment rows. Each row shows the commenter's name, score, time and
 * text, and a ViewHolder kept in the view tag saves recycled rows from calling findViewById again.
 */
package com.renrorio.employment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrorio.employment.R;
import com.renrorio.employment.beans.Comment;

import java.util.List;

/**
 * Comments of a goods item: name, score, time and text.
 */
public class CommentListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so the caller's later edits show only after notifyDataSetChanged; a null
	 * list gives zero rows.
	 */
	private List<Comment> list;

	public CommentListAdapter(Context context, List<Comment> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// Returning 0 for null keeps getItem and getView from being called, since they are only
		// asked for positions below the count.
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
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with attachToRoot false, so the row takes layout params from parent without
			// being added to it; the list view adds it.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.item_comment_name);
			holder.score = (TextView) convertView.findViewById(R.id.item_comment_score);
			holder.time = (TextView) convertView.findViewById(R.id.item_comment_time);
			holder.content = (TextView) convertView.findViewById(R.id.item_comment_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Comment comment = list.get(position);
		holder.name.setText(comment.getName());
		// The label is prefixed to the raw score, so a score of 5 shows as "评分：5".
		holder.score.setText("评分：" + comment.getScore());
		holder.time.setText(comment.getTime());
		holder.content.setText(comment.getContent());
		return convertView;
	}

	static class ViewHolder {
		TextView name, score, time, content;
	}
}
