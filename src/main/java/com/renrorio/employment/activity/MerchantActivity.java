/*
 * Shows a paged list of merchants, optionally limited to a category id from the launching intent,
 * and lets the user filter it by area and by a sort choice. Requests go through fullDate, which
 * runs on the thread pool and hands results back to the UI handler as message 100. There, arg1
 * separates an initial or filtered load (1), a pull-to-refresh (2) and a load-more page (3).
 * currentMap and offset hold the shared paging state: getData rebuilds the map when a filter
 * broadcast arrives, and refresh and load-more write into it. Without a network the list falls
 * back to merchants that earlier loads cached in SQLite.
 */
package com.renrorio.employment.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.employment.R;
import com.renrorio.employment.adapter.MerchantListAdapter;
import com.renrorio.employment.beans.ClassBeans;
import com.renrorio.employment.beans.MerchantListBean;
import com.renrorio.employment.db.MerchantSqliteHelper;
import com.renrorio.employment.utils.HttpUtil;
import com.renrorio.employment.utils.SharePerfenceUtil;
import com.renrorio.employment.utils.StringUtil;
import com.renrorio.employment.utils.ThreadPoolManager;
import com.renrorio.employment.utils.Utils;
import com.renrorio.employment.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 描述:商家列表界面
 */
@SuppressLint("HandlerLeak")
public class MerchantActivity extends StsActivity implements XListView.IXListViewListener, View.OnClickListener {
    ImageView back_img_id;
    RelativeLayout show_noData;
    RelativeLayout show_noNetwork;
    LinearLayout llay_version_id;
    XListView listView;
    TextView update_data;
    TextView page_title;
    String title;
    /**
     * Longitude and latitude joined as "lon,lat", filled from the saved location in setEvent; it
     * is sent only when not empty.
     */
    String coordinates = "";

    MerchantSqliteHelper sqliteHelper;
    // category id passed in through the intent
    String classType;
    /**
     * Area filter id taken from the "Employment.classical_merchant" broadcast; getData sends it as
     * "city" when not empty.
     */
    String areaType = "";
    /**
     * Sort choice taken from the "Employment.Choice_merchant" broadcast; getData sends it as
     * "order" when not empty.
     */
    String otherType = "";
    private LinearLayout layout_area, layout_other;
    TextView text_area, text_other;
    ThreadPoolManager manager;
    /**
     * Starts empty and is replaced by the background result of getCityAreaList, so the area popup
     * shows whatever list is held when it opens.
     */
    List<ClassBeans> areaClass = new ArrayList<ClassBeans>();
    /**
     * Built in setEvent from a string array with names only; it feeds the sort popup.
     */
    List<ClassBeans> other;

    MerchantListAdapter adapter;
    /**
     * Request parameters shared by every list call; refresh and load-more overwrite keys in place,
     * so filter keys set by getData stay in later pages.
     */
    Map<String, String> currentMap = new HashMap<String, String>();

    /**
     * Page index sent as now_page: 0 for the first page, raised by one for each load-more and
     * reset to 0 by refresh and getData.
     */
    private int offset = 0;
    /**
     * Page size sent as page_num on every request.
     */
    private int count = 10;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is not an adapter row, so rows are shifted by one: a tap on position 3
            // opens adapter item 2.
            if ((position - 1) > -1) {
                MerchantListBean merchantListBean = (MerchantListBean) adapter.getItem(position - 1);
                Intent in = new Intent(getApplicationContext(), MerchantInfoActivity.class);
                in.putExtra("merchant_id", merchantListBean.getId());
                startActivity(in);
            }
        }
    };
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // The list parsed by fullDate; it is null when the response was null, empty or
                    // failed to parse.
                    List<MerchantListBean> result = (List<MerchantListBean>) msg.obj;

                    int tag = msg.arg1;
                    if (result != null && result.size() != 0) {
                        show_noData.setVisibility(View.GONE);
                        llay_version_id.setVisibility(View.VISIBLE);
                        // A refresh replaces the adapter with the new first page and ends the pull
                        // animation in onLoad.
                        if (tag == 2) {
                            adapter = new MerchantListAdapter(getApplicationContext(), result);
                            listView.setAdapter(adapter);
                            onLoad();
                        } else if (tag == 1) {
                            if (result.size() != 0 && result != null) {
                                adapter = new MerchantListAdapter(getApplicationContext(), result);
                                listView.setAdapter(adapter);
                                stopProgressDialog();
                                onLoad();
                            } else {
                                adapter = new MerchantListAdapter(getApplicationContext(), null);
                                listView.setAdapter(adapter);
                            }
                        } else if (tag == 3) {
                            if (adapter != null) {
                                adapter.setMoreMerchantInfo(result);
                                adapter.notifyDataSetChanged();
                                onLoad();
                            }
                        }
                    } else if (tag == 2) {
                        showToast(getString(R.string.goods_not_data));
                        onLoad();
                    } else if (tag == 3) {
                        // No page came, so the next load-more asks for this page again.
                        offset--;
                        showToast(getString(R.string.goods_not_more_data));
                        onLoad();
                    } else {
                        show_noData.setVisibility(View.VISIBLE);
                        llay_version_id.setVisibility(View.GONE);
                        stopProgressDialog();
                        listView.setAdapter(null);
                    }
                    break;

                // Sent when the retry button finds no network and no cache, so the progress dialog
                // opened by that click closes after 500 ms.
                case 0:
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            stopProgressDialog();
                            // Cancelling inside the task ends the timer's thread once the single
                            // delayed run is done.
                            timer.cancel();
                        }
                    }, 500);
                    break;
            }
        }
    };

    /**
     * Retry action on the no-network view: with a network it reloads page 0 as tag 1, otherwise it
     * shows the SQLite cache if any rows exist.
     */
    private View.OnClickListener updateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startProgressDialog();
            if (isNetworkConnected(getApplicationContext())) {
                show_noNetwork.setVisibility(View.GONE);
                currentMap.put("platform_id", getString(R.string.platform_id));
                currentMap.put("business_id", getString(R.string.business_id));
                // The map keeps any area, order or coordinates keys set earlier, so a retry
                // repeats the last filters.
                currentMap.put("now_page", String.valueOf(0));
                currentMap.put("page_num", String.valueOf(count));
                if (classType != null && !classType.equals("")) {
                    currentMap.put("cid", classType);
                }
                fullDate(1, currentMap);
            } else {
                if (sqliteHelper.getMerchantList().size() > 0) {
                    show_noNetwork.setVisibility(View.GONE);
                    adapter = new MerchantListAdapter(getApplicationContext(),
                            sqliteHelper.getMerchantList());
                    listView.setAdapter(adapter);
                } else {
                    show_noNetwork.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessage(0);
                }
            }
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, android.content.Intent intent) {
            String action = intent.getAction();
            // The "id" extra is read as a String and becomes the area filter; getData then reloads
            // page 0 with it.
            if (action.equals("Employment.classical_merchant")) {
                startProgressDialog();
                String name = intent.getStringExtra("name");
                if (isNetworkConnected(getApplicationContext())) {
                    startProgressDialog();
                    areaType = intent.getStringExtra("id");
                    text_area.setText("" + name);
                    Log.i("wowo", "aaa" + areaType);
                    getData();
                } else {
                    showToast(getString(R.string.net_work_not_use));
                    stopProgressDialog();
                }
            } else if (action.equals("Employment.dis_classpop")) {
                // Type "4" matches the value passed to showClassPop in onClick, so this clears
                // both header highlights when that popup is dismissed.
                if (intent.hasExtra("type")) {
                    String type = intent.getStringExtra("type");
                    if (type != null && !type.equals("")) {
                        if ("4".equals(type)) {
                            findViewById(R.id.img_other).setSelected(false);
                            findViewById(R.id.img_area).setSelected(false);
                            text_other.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
                            text_area.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
                        }
                    }
                }
            } else if (action.equals("Employment.dis_choicepop")) {
                if (intent.hasExtra("type")) {
                    String type = intent.getStringExtra("type");
                    if (type != null && !type.equals("")) {
                        // Type "3" matches the value passed to showChoicePop in onClick, so both
                        // header highlights are cleared when the sort popup is dismissed.
                        if (type.equals("3")) {
                            findViewById(R.id.img_other).setSelected(false);
                            findViewById(R.id.img_area).setSelected(false);
                            text_other.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
                            text_area.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
                        }
                    }
                }
            }
        }
    };

    /**
     * Registers two receivers with separate filters; onDestroy unregisters both, so this must run
     * once per activity instance.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("Employment.Choice_merchant");
        // mBroadcastReceiver is a field initializer and is already set when onCreate calls this.
        registerReceiver(mBroadcastReceiver, myIntentFilter);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Employment.classical_merchant");
        intentFilter.addAction("Employment.dis_choicepop");
        intentFilter.addAction("Employment.dis_classpop");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("Employment.Choice_merchant")) {
                startProgressDialog();
                String name = intent.getStringExtra("name");
                if (isNetworkConnected(getApplicationContext())) {
                    startProgressDialog();
                    // Read as an int with default 0, so a broadcast without "id" sends order "0";
                    // concatenating with "" turns it into the string getData sends.
                    otherType = intent.getIntExtra("id", 0) + "";
                    text_other.setText("" + name);
                    getData();
                } else {
                    showToast(getString(R.string.net_work_not_use));
                    stopProgressDialog();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getIntentData must run before init, because setEvent reads title for the page header.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant);
        // The pool must be set before getCityAreaList and fullDate post their tasks below.
        manager = ThreadPoolManager.getInstance();
        registerBoradcastReceiver();
        getIntentData();
        init();
        if (isNetworkConnected(getApplicationContext())) {
            startProgressDialog();
            show_noNetwork.setVisibility(View.GONE);
            currentMap.put("platform_id", getString(R.string.platform_id));
            currentMap.put("business_id", getString(R.string.business_id));
            currentMap.put("now_page", String.valueOf(0));
            currentMap.put("page_num", String.valueOf(count));
            if (classType != null && !classType.equals("")) {
                currentMap.put("cid", classType);
            }
            // coordinates was filled by setEvent during init just above, so this check sees the
            // saved location.
            if (!"".equals(coordinates) && coordinates != null) {
                currentMap.put("coordinates", coordinates);
            }
            // Fills areaClass in the background for the area popup; it sends no message, so
            // nothing waits on it.
            getCityAreaList();
            fullDate(1, currentMap);
        } else {
            // Offline start: rows cached by earlier successful loads are shown without paging,
            // otherwise the no-network view with its retry button.
            if (sqliteHelper.getMerchantList().size() > 0) {
                show_noNetwork.setVisibility(View.GONE);
                adapter = new MerchantListAdapter(getApplicationContext(), sqliteHelper.getMerchantList());
                listView.setAdapter(adapter);
            } else {
                show_noNetwork.setVisibility(View.VISIBLE);
            }
            stopProgressDialog();
        }
    }

    private void getIntentData() {
        Intent in = getIntent();
        // Each extra is read only when present; without "id" classType stays null and every later
        // cid check skips it.
        if (in.hasExtra("id")) {
            classType = getIntent().getStringExtra("id");
        }
        if (in.hasExtra("name")) {
            title = getIntent().getStringExtra("name");
        }
    }

    private void init() {
        back_img_id = (ImageView) findViewById(R.id.back_img_id);
        back_img_id.setOnClickListener(backClickListener);
        page_title = (TextView) findViewById(R.id.page_title);
        listView = (XListView) findViewById(R.id.merchant_listView);
        sqliteHelper = new MerchantSqliteHelper(getApplicationContext());
        show_noData = (RelativeLayout) findViewById(R.id.show_noData);
        show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
        update_data = (TextView) findViewById(R.id.update_data);
        llay_version_id = (LinearLayout) findViewById(R.id.llay_version_id);
        layout_area = (LinearLayout) findViewById(R.id.layout_area);
        layout_other = (LinearLayout) findViewById(R.id.layout_other);
        text_area = (TextView) findViewById(R.id.text_area);
        text_other = (TextView) findViewById(R.id.text_other);
        setEvent();
    }

    private void setEvent() {
        back_img_id.setVisibility(View.VISIBLE);
        // Enables the load-more footer; pull events then call onRefresh and onLoadMore on this
        // activity.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        layout_area.setOnClickListener(this);
        layout_other.setOnClickListener(this);
        listView.setOnItemClickListener(listOnItemClickListener);
        update_data.setOnClickListener(updateClickListener);

        if (title != null && !title.equals("")) {
            page_title.setText(title);
        } else {
            page_title.setText(getString(R.string.merchant_title));
        }
        // Two reads of the saved location give the "lon,lat" string used as the coordinates
        // parameter.
        coordinates = SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLon() + "," + SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLat();
        other = new ArrayList<ClassBeans>();
        String str[] = getResources().getStringArray(R.array.merchantother);
        for (int i = 0; i < str.length; i++) {
            ClassBeans temp = new ClassBeans();
            temp.setName(str[i]);
            other.add(temp);
        }
    }

    /**
     * Asks for the area list of the saved location's name (type "2", plus cid when a category is
     * set) and keeps the parsed list in areaClass. On a null, empty or unparsable response
     * areaClass keeps its old value.
     */
    private void getCityAreaList() {
        if (manager != null) {
            manager.addTask(new Runnable() {
                @Override
                public void run() {
                    HttpUtil httpUtil = new HttpUtil();
                    String res;
                    Map<String, String> pram = new HashMap<String, String>();
                    pram.put("business_id", getString(R.string.business_id));
                    pram.put("platform_id", getString(R.string.platform_id));
                    pram.put("type", "2");
                    if (classType != null && !classType.equals("")) {
                        pram.put("cid", classType);
                    }
                    pram.put("id", SharePerfenceUtil.getLocationInfo(getApplicationContext()).getName());
                    res = httpUtil.doPost(getString(R.string.ip)
                            .concat(getString(R.string.getCityAreaList_url)), pram);

                    if (res != null) {
                        try {
                            if (!"".equals(res)) {
                                areaClass = com.renrorio.employment.utils.Utils
                                        .analygetInforClassList(res, "getCityAreaList");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Posts the list request on the pool and always sends message 100 with the given tag. A failed
     * or unparsable response sends a null obj. The worker sends a copy of map, so later changes on
     * the UI thread don't reach a request already queued.
     */
    private void fullDate(final int tag, final Map<String, String> map) {
        // The map copy is taken on the calling thread, before the task is queued.
        final Map<String, String> pram = new HashMap<String, String>(map);
        manager.addTask(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtil httpUtil = new HttpUtil();
                    String res = httpUtil.doPost(getString(R.string.ip)
                            .concat(getString(R.string.enterprise_subbranch_list_url)), pram);

                    List<MerchantListBean> merchantListBeans = null;
                    if (res != null) {
                        try {
                            if (!"".equals(res)) {
                                merchantListBeans = Utils.analyMerchantList(res);
                                // Parsed rows are stored in SQLite before being sent to the UI;
                                // the offline branches read this store back through
                                // getMerchantList.
                                sqliteHelper.addMerchantList(merchantListBeans);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // arg1 carries the tag so handleMessage can tell a first load, a refresh and a
                    // load-more apart.
                    Message message = handler.obtainMessage();
                    message.what = 100;
                    message.arg1 = tag;
                    message.obj = merchantListBeans;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        if (isNetworkConnected(getApplicationContext())) {
            // Refresh goes back to page 0, so a later load-more asks for page 1 again.
            offset = 0;
            currentMap.put("platform_id", getString(R.string.platform_id));
            currentMap.put("business_id", getString(R.string.business_id));
            currentMap.put("now_page", String.valueOf(0));
            currentMap.put("page_num", String.valueOf(count));
            fullDate(2, currentMap);
        } else {
            listView.stopRefresh();
            showToast(getString(R.string.net_work_not_use));
        }
    }

    @Override
    public void onLoadMore() {
        if (isNetworkConnected(getApplicationContext())) {
            // Example: after the first page offset is 0, so this load-more requests now_page "1"
            // and the next one "2"; an empty result steps offset back in handleMessage.
            offset += 1;
            currentMap.put("platform_id", getString(R.string.platform_id));
            currentMap.put("business_id", getString(R.string.business_id));
            currentMap.put("now_page", "" + offset);
            currentMap.put("page_num", "" + count);
            fullDate(3, currentMap);
        } else {
            listView.stopLoadMore();
            showToast(getString(R.string.net_work_not_use));
        }
    }

    /**
     * Stops both pull animations, then sets the header time from the previous update stored under
     * key "1" before saving the current time.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        long time = SharePerfenceUtil.getUpdateTime(getApplicationContext(), "1");
        long nowTime = System.currentTimeMillis();
        // 3 * 60 * 1000 is 180000 ms: a previous update older than three minutes shows its
        // formatted time, a newer one shows a fixed short text instead.
        if (nowTime - time > 3 * 60 * 1000) {
            String ftime = StringUtil.pareHMSData(time);
            listView.setRefreshTime(ftime);
        } else {
            listView.setRefreshTime("刚刚");
        }
        SharePerfenceUtil.setUpdateTime(getApplicationContext(), System.currentTimeMillis(), "1");
    }

    public void getData() {
        // A new map drops any keys left from earlier requests, so only the current filters are
        // sent. The filtered list restarts at page 0, and so does offset.
        offset = 0;
        currentMap = new HashMap<>();
        currentMap.put("platform_id", getString(R.string.platform_id));
        currentMap.put("business_id", getString(R.string.business_id));
        currentMap.put("now_page", "0");
        if (classType != null && !classType.equals("")) {
            currentMap.put("cid", classType);
        }
        if (areaType != null && !areaType.equals("")) {
            currentMap.put("city", areaType);
        }
        // With no coordinates the request is still sent, only without distance data, after a
        // toast.
        if (coordinates != null && !coordinates.equals("")) {
            currentMap.put("coordinates", coordinates);
        } else {
            showToast("定位当前位置失败");
        }
        if (otherType != null && !otherType.equals("")) {
            currentMap.put("order", otherType);
        }
        currentMap.put("page_num", String.valueOf(count));
        fullDate(1, currentMap);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers were registered in onCreate, so both are removed here.
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(mBroadcastReceiver);
        manager = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_area:
                // Opening one popup marks its own header selected and deselects the other.
                showClassPop(findViewById(R.id.layout_menu), areaClass, "4");
                findViewById(R.id.img_area).setSelected(true);
                text_area.setTextColor(Color.parseColor(getString(R.color.select_blue)));
                findViewById(R.id.img_other).setSelected(false);
                text_other.setTextColor(Color.parseColor(getString(R.color.content)));
                break;
            case R.id.layout_other:
                // The sort popup gets the names built in setEvent and type "3", which
                // "Employment.dis_choicepop" sends back when it is dismissed.
                showChoicePop(findViewById(R.id.layout_menu), other, "3");
                findViewById(R.id.img_other).setSelected(true);
                text_other.setTextColor(Color.parseColor(getString(R.color.select_blue)));
                findViewById(R.id.img_area).setSelected(false);
                text_area.setTextColor(Color.parseColor(getString(R.color.content)));
                break;
        }
    }
}
