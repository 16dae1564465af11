/*
 * Serves as the fourth tab with two rows: one opens the feedback screen and the other opens the
 * about-us screen. The back key does not close the tab; it calls exitSystem instead.
 */
package com.renrorio.employment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.renrorio.employment.R;

/**
 * Fourth tab: opens feedback and about-us.
 */
public class MoreActivity extends StsActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		((TextView) findViewById(R.id.page_title)).setText("更多");
		findViewById(R.id.layout_leave_message).setOnClickListener(this);
		findViewById(R.id.layout_about_us).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent serves both branches; each branch only sets its target class before starting
		// it.
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.layout_leave_message:
			it.setClass(getApplicationContext(), LeaveMessageActivity.class);
			startActivity(it);
			break;
		case R.id.layout_about_us:
			it.setClass(getApplicationContext(), AboatWeActivity.class);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true for every key, so no key event falls through to the default handling. Back, on
	 * its press-down, calls exitSystem.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			exitSystem();
		}
		return true;
	}
}
