/*
 * Registers an account from a phone number and a password typed twice. onClick validates the form
 * on the main thread, and only a valid form with a network connection opens the progress dialog
 * and sends the request on a pool thread. The worker reduces the reply to a status string and
 * sends it to the main-thread handler. There "1" closes the screen, "3" reports the number as
 * taken, and anything else reports failure.
 */
package com.renrorio.employment.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.employment.R;
import com.renrorio.employment.utils.HttpUtil;
import com.renrorio.employment.utils.ThreadPoolManager;
import com.renrorio.employment.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * 用户注册: phone and password; on success returns to the login screen.
 */
public class RegisterActivity extends StsActivity implements View.OnClickListener {
	ThreadPoolManager manager;
	ImageView back_img_id;
	TextView page_title, register_button;
	EditText tel, pwd, pwdAgain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.register);
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		tel = (EditText) findViewById(R.id.register_tel);
		pwd = (EditText) findViewById(R.id.register_pwd);
		pwdAgain = (EditText) findViewById(R.id.register_pwd_again);
		register_button = (TextView) findViewById(R.id.register_button);
		page_title.setText("注册");
		back_img_id.setVisibility(View.VISIBLE);
		back_img_id.setOnClickListener(this);
		register_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img_id:
			finish();
			break;
		case R.id.register_button:
			String t = tel.getText().toString();
			String p = pwd.getText().toString();
			// Checks run in order and the first one that fails shows its toast and stops. The
			// phone must match the pattern: 11 digits, starting with 1 followed by 3, 4, 5 or 8. A
			// 17 prefix or a 10-digit number is rejected. Connectivity is checked last, so no
			// request is sent for an invalid form.
			if ("".equals(t)) {
				showToast("请填写手机号码");
			} else if (!Pattern.compile("^[1][3458]\\d{9}$").matcher(t).find()) {
				showToast("请输入正确的手机号码");
			} else if ("".equals(p)) {
				showToast("请输入密码");
			} else if (!p.equals(pwdAgain.getText().toString())) {
				showToast("两次输入的密码不一致");
			} else if (!isNetworkConnected(getApplicationContext())) {
				showToast(getString(R.string.net_work_not_use));
			} else {
				startProgressDialog();
				register(t, p);
			}
			break;
		default:
			break;
		}
	}

	private void register(final String t, final String p) {
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("tel", t);
				pram.put("pwd", p);
				String res = httpUtil.doPost(getString(R.string.ip) + getString(R.string.register_url), pram);
				// Stays "" when the response is missing or empty, or when parsing throws. The
				// handler then shows the failure toast.
				String callback = "";
				if (res != null && !"".equals(res)) {
					try {
						callback = Utils.analyCheck(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = callback;
				msg.what = 1000;
				handler.sendMessage(msg);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1000) {
				// Stopped before the branches, so every outcome closes the dialog.
				stopProgressDialog();
				// On "1" the screen finishes, leaving the user on the screen below, which the
				// class comment says is login. "3" means the number is already registered, and any
				// other value, including "", counts as failure.
				if ("1".equals(msg.obj)) {
					showToast("注册成功");
					finish();
				} else if ("3".equals(msg.obj)) {
					showToast("该手机号已注册");
				} else {
					showToast("注册失败");
				}
			}
		};
	};
}
