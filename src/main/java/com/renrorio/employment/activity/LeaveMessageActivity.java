/*
 * Collects a feedback text from the signed-in user and posts it to the feedback endpoint. The
 * TextWatcher keeps a length counter up to date as the user types. Either the send button or an
 * Enter key release checks that the field is not empty and calls fillData, which posts the
 * platform id, business id, user id and text on a pooled worker thread. The worker parses the
 * reply into callback and hands it to handler as message 1000. The handler runs on the UI thread,
 * shows the outcome, clears the field, and finishes the page only when the code is "1".
 */
package com.renrorio.employment.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

import org.json.JSONException;

/**
 * 意见反馈
 */
public class LeaveMessageActivity extends StsActivity {
    private ImageView backImage;
    private TextView send;
    private EditText contentEdt;
    private TextView title;
    /**
     * Shared pool from ThreadPoolManager.getInstance(); fillData sends nothing when it is null.
     */
    private ThreadPoolManager manager;
    TextView tv_et_count_id;
    String memberId;
    /**
     * Result code from Utils.analyCheck, written on the worker thread and passed to the handler
     * through the message; an empty or unparsable reply leaves it at its last value.
     */
    private String callback;
    /**
     * Latest text of the field, refreshed by the TextWatcher on every change; the length counter
     * reads it.
     */
    String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before init so the manager is ready by the time any listener can call fillData.
        manager = ThreadPoolManager.getInstance();
        setContentView(R.layout.leave_message);
        init();
    }

    private void init() {
        tv_et_count_id = (TextView) findViewById(R.id.tv_et_count_id);
        title = (TextView) findViewById(R.id.page_title);
        backImage = (ImageView) findViewById(R.id.back_img_id);
        send = (TextView) findViewById(R.id.commit_message);
        contentEdt = (EditText) findViewById(R.id.editText_write_comment);
        setEvent();
    }

    private void setEvent() {
        title.setText(getResources().getString(R.string.leave_message_title));

        contentEdt.setHint("请在这里填写您对"+getString(R.string.app_name)+"的意见或建议");

        // Read once at setup; the worker in fillData reads the user id from preferences again when
        // it builds the request.
        memberId = SharePerfenceUtil.getUserInfo(getApplicationContext()).getId();

        // Holds the field's text at setup; after that the TextWatcher keeps it current.
        content = contentEdt.getText().toString();


        send.setOnClickListener(sendOnClickListener);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(backOnClickListener);

        contentEdt.addTextChangedListener(editCommentTextWatcherListener);

        revampSoftKeyboardButton();

    }
    /**
     * 软键盘回车键抬起时关闭输入法并提交留言
     */
    private void revampSoftKeyboardButton() {
        contentEdt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Enter acts, so one press submits once instead of on both the
                // down and up events.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    colseKey();

                    if("".equals(contentEdt.getText().toString())) {
                        showToast(getString(R.string.leave_msg_first));
                    } else {
                        fillData();
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still gets its
                // own handling of Enter.
                return false;
            }
        });
    }

    /**
     * 返回按钮事件
     */
    private View.OnClickListener backOnClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            LeaveMessageActivity.this.finish();
        }
    };

    /**
     * 发送按钮事件
     */
    private View.OnClickListener sendOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // An empty field only shows a prompt; whitespace-only text does not count as empty
            // here and is sent.
            if("".equals(contentEdt.getText().toString())) {
                showToast(getString(R.string.leave_msg_first));
            } else {
                fillData();
            }
        }
    };

    /**
     * * 关闭输入法
     */
    private void colseKey() {
        // The EditText's window token tells the input method which window's keyboard to hide.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentEdt.getWindowToken(), 0); //隐藏键盘
    }
    /**
     *
     * 编辑评论框的添加文本的监听器
     *
     */
    private TextWatcher editCommentTextWatcherListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the whole field rather than s, so content always matches what the EditText
            // holds.
            content = contentEdt.getText().toString();
            // Shows the count against 80; for example, 12 characters give "12/80" in the normal
            // content color.
            tv_et_count_id.setText(content.length()+"/80");
            tv_et_count_id.setTextColor(Color.parseColor(getString(R.color.content)));
            // At 80 or more the counter is pinned at "80/80" in red; 95 characters still display
            // "80/80", because nothing here trims the text.
            if(content.length()>=80){

                tv_et_count_id.setText("80/80");
                tv_et_count_id.setTextColor(Color.RED);
            }

            Log.i("writingcount", content+"");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    private void fillData() {
        // With no network nothing is sent and a toast tells the user; stopProgressDialog is also
        // called on this branch.
        if (isNetworkConnected(getApplicationContext())) {

            if (manager != null) {
                // Read on the UI thread now: the handler clears the field when a result arrives.
                final String text = contentEdt.getText().toString();
                manager.addTask(new Runnable() {

                    @Override
                    public void run() {
                        HttpUtil httpUtil = new HttpUtil();
                        Map<String, String> pram = new HashMap<>();
                        // Parameters are the platform and business ids from resources, the user id
                        // read fresh from preferences, and the text captured before the task
                        // started.
                        pram.put("platform_id", getString(R.string.platform_id));
                        pram.put("business_id", getString(R.string.business_id));
                        pram.put("uid", SharePerfenceUtil.getUserInfo(LeaveMessageActivity.this.getApplicationContext()).getId());
                        pram.put("content",text);

                        // Blocking POST to the ip resource joined with the feedback path; it runs
                        // on the pool thread so the UI thread is not held while waiting.
                        String res = httpUtil.doPost((getString(R.string.ip).concat(getString(R.string.feedback_url))), pram);

                        // A null or empty reply skips parsing, and a JSONException is only
                        // printed; either way a message is still sent, so the handler always
                        // clears the field.
                        if(res!=null&&!"".equals(res)){
                            try {
                                callback = Utils.analyCheck(res);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        Message msg = Message.obtain();
                        msg.obj = callback;
                        // 1000 is the only what value handleMessage acts on; any other value falls
                        // to default and is ignored.
                        msg.what = 1000;
                        handler.sendMessage(msg);

                    }
                });
            }
        } else {
            showToast(getString(R.string.net_work_not_use));
            stopProgressDialog();
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    String code = (String) msg.obj;
                    // Only the code "1" counts as success and closes the page; "2", null and any
                    // other value show the same failure toast and leave the page open.
                    if("1".equals(code)) {
                        showToast(getString(R.string.commit_success));
                        finish();
                    } else if("2".equals(code)) {
                        showToast(getString(R.string.commit_fail));
                    } else {
                        showToast(getString(R.string.commit_fail));
                    }
                    // Runs for both outcomes, so a failed submission also empties the field and
                    // the user must type the text again.
                    contentEdt.setText("");
                    stopProgressDialog();
                    break;
                default:
                    break;
            }
        }
    };
}
