/*
 * Login screen that signs a user in either by phone and password against the server, or through
 * Baidu Frontia authorization with Sina Weibo or QZone. The login button checks for a network and
 * a non-empty user name; loginVer then posts the credentials on a pooled thread and passes the
 * parsed LoginInfo to the handler as message 1000. The handler runs on the UI thread; when the
 * callback is "1" it saves the info to preferences and closes the page. The social path builds a
 * LoginInfo from the provider's user details, saves it and closes the page without calling the
 * server. The back key sets result code 101 before finishing.
 */
package com.renrorio.employment.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaUser;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaAuthorizationListener;
import com.renrorio.employment.R;
import com.renrorio.employment.beans.LoginInfo;
import com.renrorio.employment.utils.HttpUtil;
import com.renrorio.employment.utils.SharePerfenceUtil;
import com.renrorio.employment.utils.ThreadPoolManager;
import com.renrorio.employment.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 用户登录
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends StsActivity {


	private EditText userName;
	private EditText passWord;

	private ImageView backImageView;

	private TextView title;

	private TextView loginButton;

	private TextView registerButton;

	private ImageView sinaButton;

	private ImageView qqButton;

	/**
	 * Frontia authorization client; it stays null if Frontia.getAuthorization throws in onCreate.
	 */
	private FrontiaAuthorization mAuthorization;

	/**
	 * Updated after every change to the user name field; loginVer reads the EditText itself rather
	 * than this copy.
	 */
	private String uName;

	private String pWd;

	/**
	 * Shared across threads: the worker writes the parsed reply, the handler reads it, and the
	 * social login callback replaces it.
	 */
	private LoginInfo loginInfo;

	/**
	 * Pool for the login request; onDestroy drops the reference, and loginVer uses it directly, so
	 * a login only runs while the activity is alive.
	 */
	ThreadPoolManager manager;

	String name;
	String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.login);

		init();

		// A failure to obtain authorization is only printed, so the activity still opens and phone
		// login still works.
		try {
			mAuthorization = Frontia.getAuthorization();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 *
	 * 初始化
	 *
	 */
	private void init() {
		title = ((TextView) findViewById(R.id.page_title));

		backImageView = (ImageView) findViewById(R.id.back_img_id);

		userName = (EditText) findViewById(R.id.user_name_edit);

		passWord = (EditText) findViewById(R.id.user_pass_edit);

		loginButton = (TextView) findViewById(R.id.login_button_id);

		sinaButton = (ImageView) findViewById(R.id.sina_login_user);

		qqButton = (ImageView) findViewById(R.id.qq_login_user);

		registerButton = (TextView) findViewById(R.id.register_word);

		setEvent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager = null;
	}

	/**
	 * 设置事件
	 *
	 */
	private void setEvent() {
		title.setText(getResources().getString(R.string.my_order_login));
		// 返回监听器
		backImageView.setOnClickListener(backOnClickListener);
		// 用户名编辑文本的文字监听器
		userName.addTextChangedListener(editUserTextWatcherListener);
		// 密码编辑文本的监听器
		passWord.addTextChangedListener(passWordWatcherListener);
		// 登录按钮监听器
		loginButton.setOnClickListener(loginOnClickListener);
		// 新浪微博登录
		sinaButton.setOnClickListener(sinaButtonOnClickListener);

		qqButton.setOnClickListener(qqButtonOnClickListener);

		//注册
		registerButton.setOnClickListener(registerClickListener);
	}

	/**
	 * 注册按钮事件
	 *
	 */
	private View.OnClickListener registerClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			// Slide-in animation for RegisterActivity; the login page stays on the back stack
			// beneath it.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	/**
	 * 新浪登录按钮事件
	 *
	 */
	private View.OnClickListener sinaButtonOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			startSinaWeiboLogin();
		}
	};

	/**
	 * qq登录按钮事件
	 *
	 */
	private View.OnClickListener qqButtonOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			startQQZone();
		}
	};

	/**
	 * 返回按钮事件
	 *
	 */
	private View.OnClickListener backOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			LoginActivity.this.finish();
		}
	};

	/**
	 * 登录按钮事件
	 *
	 */
	private View.OnClickListener loginOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// The network is checked before the fields; only an empty user name is rejected here,
			// and an empty password is sent as it is.
			if (isNetworkConnected(getApplicationContext())) {
				if ("".equals(userName.getText().toString())) {
					showToast(getString(R.string.username_not_null));
				} else {
					loginVer();
				}
			} else {
				showToast(getString(R.string.net_work_not_use));
				stopProgressDialog();
			}
		}
	};

	/**
	 *
	 * 用户名编辑文本的文字监听器
	 *
	 */
	private TextWatcher editUserTextWatcherListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			uName = s.toString();
		}
	};

	/**
	 *
	 * 密码编辑文本的文字监听器
	 *
	 */
	private TextWatcher passWordWatcherListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			pWd = s.toString();
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1000:
					loginInfo = (LoginInfo) msg.obj;
					// A null loginInfo shows the failure toast; it stays null when the reply is
					// empty or fails to parse and no earlier value exists.
					if ("".equals(loginInfo) || loginInfo == null) {
						showToast(getString(R.string.login_fial));
					} else {
						// Only a callback of "1" saves the info and closes the page; any other
						// value keeps the page open with the failure toast.
						if ("1".equals(loginInfo.getCallback())) {
							showToast(getString(R.string.login_succeed));

							SharePerfenceUtil.setUserInfo(LoginActivity.this,
									loginInfo);

							jumpPage();
						} else {
							showToast(getString(R.string.login_fial));
						}
					}
					// Runs for every outcome of message 1000.
					stopProgressDialog();
					break;
				default:
					break;
			}
		}

	};

	/**
	 * 开始新浪登录
	 *
	 */
	@SuppressWarnings("static-access")
	private void startSinaWeiboLogin() {
		// Single sign-on for Sina Weibo is enabled with an app key before authorize opens the
		// provider's flow.
		this.mAuthorization.enableSSO(
				FrontiaAuthorization.MediaType.SINAWEIBO.toString(),
				"YOUR_SINA_WEIBO_APP_KEY");
		this.mAuthorization
				.authorize(
						this,
						FrontiaAuthorization.MediaType.SINAWEIBO.toString(),
						new FrontiaAuthorizationListener.AuthorizationListener() {
							@Override
							public void onSuccess(FrontiaUser result) {
								// The authorized account becomes Frontia's current account, and
								// userinfo then fetches its profile by media type; failure and
								// cancel are ignored and leave the page as it is.
								Frontia.setCurrentAccount(result);
								userinfo(FrontiaAuthorization.MediaType.SINAWEIBO
										.toString());
							}

							@Override
							public void onFailure(int errCode, String errMsg) {

							}

							@Override
							public void onCancel() {

							}
						});
	}

	/**
	 * 开始QQ登录
	 *
	 */
	@SuppressWarnings("static-access")
	private void startQQZone() {
		this.mAuthorization
				.authorize(
						this,
						FrontiaAuthorization.MediaType.QZONE
								.toString(),
						new FrontiaAuthorizationListener.AuthorizationListener() {
							@Override
							public void onSuccess(FrontiaUser result) {
								Frontia.setCurrentAccount(result);
								userinfo(FrontiaAuthorization.MediaType.QZONE
										.toString());
							}

							@Override
							public void onFailure(int errCode, String errMsg) {

							}

							@Override
							public void onCancel() {

							}
						});
	}

	/**
	 *
	 * 获取用户信息
	 *
	 */
	public void userinfo(String accessToken) {
		// Both callers pass a media type string here; on success the listener builds a fresh
		// LoginInfo from the provider's profile, and a failure is ignored.
		this.mAuthorization.getUserInfo(accessToken,
				new FrontiaAuthorizationListener.UserInfoListener() {
					@Override
					public void onSuccess(
							FrontiaUser.FrontiaUserDetail result) {
						// Replaces loginInfo with the name, id and avatar URL from the provider;
						// no callback value is set, and the info goes to preferences without any
						// server check.
						loginInfo = new LoginInfo();
						loginInfo.setName(result.getName());
						loginInfo.setId(result.getId());
						loginInfo.setImg(result.getHeadUrl());
						SharePerfenceUtil.setUserInfo(LoginActivity.this,
								loginInfo);

						jumpPage();
					}

					@Override
					public void onFailure(int errCode, String errMsg) {
					}
				});

	}

	/**
	 * 检查登录采集数据
	 *
	 */
	private void loginVer() {
		// The task runs on the pool and reads both EditTexts from that thread at the moment it
		// sends.
		manager.addTask(new Runnable() {

			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();

				Map<String, String> pram = new HashMap<String, String>();

				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("tel", userName.getText().toString());
				pram.put("pwd", passWord.getText().toString());

				// Blocking POST to the ip resource joined with the login path; the user name field
				// is sent as tel.
				String res = httpUtil.doPost((getString(R.string.ip)
						+ getString(R.string.login_url)), pram);

				// An empty or null reply, or a JSONException, leaves loginInfo as it was, so the
				// handler sees the previous value or null.
				if(res!=null&& !"".equals(res)){
					try {
						loginInfo = Utils.analyLoginInfo(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				Message msg = Message.obtain();
				msg.obj = loginInfo;
				msg.what = 1000;
				// Message 1000 carries the result to the handler on the UI thread, which is where
				// the views and toasts are touched.
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 界面跳转
	 *
	 */
	private void jumpPage() {

		// Closing the page is the only step; both the server path and the social path return to
		// the caller this way.
		finish();
	}

	/*返回键：设置结果后关闭页面*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled: result 101, with an intent naming MyActivity, is set
		// before finish, and the key event is then also passed to the superclass.
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:

				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, MyActivity.class);
				setResult(101, intent);
				finish();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}


}
