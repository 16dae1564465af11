/*
 * Shows every comment on one goods item. The list is fetched once from onCreate and again each
 * time the refresh text is tapped. Each load checks connectivity, opens a progress dialog and
 * posts the request to a pool thread. The parsed list returns to the main thread through the
 * handler, which sets a fresh adapter, toggles the no-data panel and closes the dialog.
 */
package com.renrorio.employment.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.employment.R;
import com.renrorio.employment.adapter.CommentListAdapter;
import com.renrorio.employment.beans.Comment;
import com.renrorio.employment.utils.HttpUtil;
import com.renrorio.employment.utils.ThreadPoolManager;
import com.renrorio.employment.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * All comments on the goods given by the "goods_id" extra.
 */
public class GoodsCommentListActivity extends StsActivity implements View.OnClickListener {
	ThreadPoolManager manager;
	ListView listView;
	ImageView back_img_id;
	TextView page_title, update_data;
	RelativeLayout show_noData, show_noNetwork;
	String goods_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.goods_comment_list);
		// Sent to the server as the "id" parameter.
		goods_id = getIntent().getStringExtra("goods_id");
		listView = (ListView) findViewById(R.id.comment_listView);
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		update_data = (TextView) findViewById(R.id.update_data);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setText("全部评论");
		back_img_id.setOnClickListener(this);
		update_data.setOnClickListener(this);
		// Called only here, not in onResume, so comments are fetched once per creation unless the
		// user taps refresh.
		load();
	}

	private void load() {
		if (isNetworkConnected(getApplicationContext())) {
			show_noNetwork.setVisibility(View.GONE);
			startProgressDialog();
			getCommentList();
		} else {
			show_noNetwork.setVisibility(View.VISIBLE);
			showToast(getString(R.string.net_work_not_use));
		}
	}

	private void getCommentList() {
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("id", goods_id);
				String res = httpUtil.doPost(getString(R.string.ip) + getString(R.string.getCommentList_url), pram);
				List<Comment> list = new ArrayList<Comment>();
				// A missing response or a JSONException keeps the empty list, so the handler still
				// receives a list and not null.
				if (res != null && !"".equals(res)) {
					try {
						list = Utils.analyCommentList(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = list;
				msg.what = 1000;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Created as a field on the main thread, so handleMessage runs there and may update the list
	 * view.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1000) {
				// Because the worker starts from an empty list, a failed request arrives here as
				// an empty list and turns on the no-data panel.
				List<Comment> comments = (List<Comment>) msg.obj;
				listView.setAdapter(new CommentListAdapter(GoodsCommentListActivity.this, comments));
				show_noData.setVisibility(comments.size() > 0 ? View.GONE : View.VISIBLE);
				stopProgressDialog();
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img_id:
			finish();
			break;
		case R.id.update_data:
			load();
			break;
		default:
			break;
		}
	}
}
