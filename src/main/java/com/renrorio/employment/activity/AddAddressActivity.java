/*
 * Form for adding an address with name, phone (prefilled from saved user info), detail and area
 * fields. The submit button, or Enter in the detail field, runs cheakInfo, which requires all four
 * fields and a mobile-format phone, then disables the button and calls commit. commit posts the
 * fields plus the stored user id on a pool thread, parses the reply into callback and sends
 * message 11. The handler shows a toast and either finishes or re-enables the button.
 */
package com.renrorio.employment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.employment.R;
import com.renrorio.employment.utils.HttpUtil;
import com.renrorio.employment.utils.SharePerfenceUtil;
import com.renrorio.employment.utils.ThreadPoolManager;
import com.renrorio.employment.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class AddAddressActivity extends StsActivity implements View.OnClickListener {
	EditText add_address_name;
	EditText add_address_tel;
	EditText add_address_info;
	EditText add_address_area;
	ImageView back_img_id;
	TextView page_title;
	TextView add_commit;

	/**
	 * Trimmed copies of the inputs, written by cheakInfo on the UI thread before commit reads them
	 * on the worker thread.
	 */
	String name;
	String tel;
	String info;
	String area;
	String type;
	/**
	 * Status code parsed from the reply; the handler compares it with "1", "2" and "3".
	 */
	String callback;

	ThreadPoolManager manager; 
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		manager=ThreadPoolManager.getInstance();
		setContentView(R.layout.add_address);
		findViewById();
		getIntentData();
		initview();
		initlistener();
	}

	private void initlistener() {
		back_img_id.setOnClickListener(this);
		add_commit.setOnClickListener(this);
		revampSoftKeyboardButton();
	}

	private void getIntentData() {
		Intent in = new Intent();
		if (in.hasExtra("type")) {
			type = in.getExtras().getString("type");
		}
	}

	private void initview() {
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setVisibility(View.VISIBLE);
	}

	private void findViewById() {
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		add_commit = (TextView) findViewById(R.id.add_commit);
		add_address_name = (EditText) findViewById(R.id.add_address_name);
		add_address_tel = (EditText) findViewById(R.id.add_address_tel);
		add_address_info = (EditText) findViewById(R.id.add_address_info);
		add_address_area=(EditText) findViewById(R.id.add_address_area);
		// Prefills the phone field with the logged-in user's number when one is stored; otherwise
		// the field is left blank.
		String utel=SharePerfenceUtil.getUserInfo(getApplicationContext()).getTel();	
		if (!"".equals(utel)&&utel!=null) {
			add_address_tel.setText(utel+"");
		}else{
			add_address_tel.setText("");
		}
		page_title.setText(getString(R.string.address_title_1));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the reference to the pool singleton; commit reads this field, so submission relies
		// on the activity still being live.
		manager=null;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back_img_id:
			// 后退
			finish();
			break;
		case R.id.add_commit:
			cheakInfo();
			break;
		}
	}

	/**
	 * Sends the area, contact name, address detail and phone, together with the platform, business
	 * and stored user ids, to the add-address URL.
	 */
	private void commit() {
		manager.addTask(new Runnable() {
			
			@Override
			public void run() {
				// 添加地址
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
				pram.put("area",area);
				pram.put("contact",name);
				pram.put("address",info);
				pram.put("tel", tel);
				String res = httpUtil.doPost(getString(R.string.ip)
						+ getString(R.string.addAddress_url), pram);
				// A null or empty reply, or a JSONException, leaves callback unchanged, but
				// message 11 is still sent.
				if (res != null) {
					try {
						if (!"".equals(res)) {
							callback = Utils.analyCheck(res);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg =Message.obtain();
				msg.obj=callback;
				msg.what=11;
				handler.sendMessage(msg);
			}
		});
		
	}
	Handler handler=new Handler(){
	public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what==11) {
				// "1" shows the do_succeed toast and closes the screen. "2" shows the do_fial
				// toast and re-enables the button. "3" shows the this_address_have toast and
				// re-enables the button. Any other value only stops the progress dialog.
				if ("1".equals(callback)) {
					showToast(getString(R.string.do_succeed));
					finish();
				} else if ("2".equals(callback)) {
					showToast(getString(R.string.do_fial));
					add_commit.setEnabled(true);
				}else if ("3".equals(callback)) {
					add_commit.setEnabled(true);
					showToast(getString(R.string.this_address_have));
				}
				stopProgressDialog();
			}
			
		};
	};

	/**
	 * 检查输入信息
	 */
	public void cheakInfo() {
		name = add_address_name.getText().toString().trim();
		tel = add_address_tel.getText().toString().trim();
		info = add_address_info.getText().toString().trim();
		area=add_address_area.getText().toString().trim();
		// All four fields must be non-empty after trimming; otherwise a toast asks for them and
		// nothing is sent.
		if ("".equals(name) || "".equals(area)
				|| "".equals(tel) || "".equals(info)) {
			showToast(getString(R.string.add_address_not_null));
		} else {
			// 提交添加信息
			Pattern p = Pattern.compile("^[1][3458]\\d{9}$"); 
			Matcher m = p.matcher(tel); 
			if (m.find()) {
				// Disabling the button blocks repeat submissions until the handler re-enables it
				// on codes "2" or "3".
				add_commit.setEnabled(false);
				commit();
			}else {
				showToast("请输入正确的手机号码");
			}
		}
	}
	/**
	 * 改edittext的软键盘回车事件
	 */
	private void revampSoftKeyboardButton() {
		add_address_info.setOnKeyListener(new android.view.View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning false lets the key go on to default handling; only key down submits,
				// so one Enter press submits once.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					// Hides the keyboard, then runs the same validation as the submit button.
					colseKey();
					cheakInfo();
				}
				return false;
			}
		});
	}

	/**
	 * 关闭输入法
	 */
	private void colseKey() {
		// Hides the soft keyboard attached to the detail field's window.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(add_address_info.getWindowToken(), 0);

	}
}
