/*
 * Checks parsing, timing and error paths outside the list screens. It covers the Utils parsers on
 * the server's error answer and on a non-JSON page, the ad and version times kept in shared
 * preferences, and the update dialog. It also covers number and time formatting, toasts and
 * progress dialogs started from other threads, HttpUtil failures and the pay flow. act() builds a
 * LeaveMessageActivity as a concrete StsActivity, so the base-class methods run on a real resumed
 * activity. The pay test sets a static PayService flag and clears it in finally, so later tests
 * get unpaid answers.
 */
package com.renrorio.employment;

import static com.renrorio.employment.host.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.renrorio.employment.activity.LeaveMessageActivity;
import com.renrorio.employment.activity.StsActivity;
import com.renrorio.employment.beans.ClassBeans;
import com.renrorio.employment.beans.LoginInfo;
import com.renrorio.employment.beans.Order;
import com.renrorio.employment.beans.PayBean;
import com.renrorio.employment.beans.Version;
import com.renrorio.employment.utils.HttpUtil;
import com.renrorio.employment.utils.PayUtil;
import com.renrorio.employment.utils.SharePerfenceUtil;
import com.renrorio.employment.utils.StringUtil;
import com.renrorio.employment.utils.UpdateUtil;
import com.renrorio.employment.utils.Utils;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import payservice.PayService;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

/** Rules and error paths: parsers, ad/version timing, base activity, HTTP. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Before
	public void setUp() {
		// Starts the server with reset data and a connected network.
		server();
		online(true);
	}

	private static String post(int url, String... kv) {
		Map<String, String> p = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
		// url is a string resource id appended to the ip resource; the params come in key/value
		// pairs.
		return new HttpUtil().doPost(app().getString(R.string.ip) + app().getString(url), p);
	}

	private static StsActivity act() {
		return Robolectric.buildActivity(LeaveMessageActivity.class).setup().get();
	}

	@Test
	public void parsersOnErrorAnswerAndNestedAnswers() throws Exception {
		// A wrong password yields the server's error answer with callback "2", reused for every
		// parser below.
		String err = post(R.string.login_url, "tel", "13800000000", "pwd", "bad");
		assertEquals("2", Utils.analyCheck(err));
		LoginInfo li = Utils.analyLoginInfo(err);
		assertEquals("2", li.getCallback());
		assertNull(li.getId());
		assertEquals("2", Utils.analySubmitOrder(post(R.string.submitOrder_url, "uid", "1")).getState());
		// List parsers return an empty list, not null, on an error answer.
		for (List<?> l : Arrays.asList(Utils.analyGoodsList(err), Utils.analyMerchantList(err), Utils.analyInformationList(err),
				Utils.analyAddress(err), Utils.analyAdvertisement(err), Utils.analyCommentList(err), Utils.analySearchList(err),
				Utils.analygetOrderList(err, "getOrderList"), Utils.analygetInforClassList(err, "getCityAreaList")))
			assertTrue(l.isEmpty());
		// Object parsers return null on the same answer.
		for (Object o : new Object[] { Utils.analyversion(err), Utils.analyGoodsInfo(err), Utils.analyAboatWe(err),
				Utils.analyMerchantInfo(err), Utils.analyInformationInfo(err) })
			assertNull(o);
		// This path answers a page that is not JSON; null params are accepted.
		String html = new HttpUtil().doPost(app().getString(R.string.ip) + "download", null);
		for (Callable<?> c : Arrays.<Callable<?>>asList(() -> Utils.analyCheck(html), () -> Utils.analyGoodsList(html),
				() -> Utils.analyversion(html), () -> Utils.analyLoginInfo(html)))
			try {
				c.call();
				// fail() throws an AssertionError, which the JSONException catch below does not
				// swallow, so a parser that returns normally fails the test.
				fail();
			} catch (JSONException e) {
			}

		// Subclasses are parsed into each top-level class's own list.
		List<ClassBeans> cs = Utils.analygetInforClassList(post(R.string.getGoodsMultilevelClassification_url),
				"getGoodsMultilevelClassification");
		assertEquals("美食", cs.get(0).getName());
		assertEquals("火锅", cs.get(0).getSubclass().get(0).getName());
		assertEquals("102", cs.get(0).getSubclass().get(1).getId());
		assertEquals("生活服务", cs.get(1).getName());
		List<Order> os = Utils.analygetOrderList(post(R.string.getOrderList_url, "uid", "1", "type", "2"), "getOrderList");
		assertEquals(1, os.size());
		// The total comes back as a string with two decimals.
		assertEquals("93.00", os.get(0).getTotalPrice());
		Order item = os.get(0).getOrderList().get(0);
		assertEquals("麻辣火锅双人套餐", item.getGoodsName());
		assertEquals("1", item.getCount());
	}

	@Test
	public void adHiddenForHours() {
		assertTrue(SharePerfenceUtil.getShouldAdShow(app()));
		SharePerfenceUtil.saveAdTime(app(), "2");
		// Saving an hour count of "2" hides the ad right away.
		assertFalse(SharePerfenceUtil.getShouldAdShow(app()));
		for (String h : new String[] { "0", "-1", "abc" }) {
			// The ad is hidden first, so each case shows that saving that value makes it show
			// again.
			SharePerfenceUtil.saveAdTime(app(), "2");
			SharePerfenceUtil.saveAdTime(app(), h);
			assertTrue(h, SharePerfenceUtil.getShouldAdShow(app()));
		}
	}

	@Test
	public void versionTimeAndUpdateDialogCancel() throws Exception {
		SharePerfenceUtil.saveState(app(), true);
		// saveState(true) records the current time, checked to within 2 s.
		assertTrue(Math.abs(SharePerfenceUtil.getVersionTime(app()) - System.currentTimeMillis()) < 2000);
		Version v = Utils.analyversion(post(R.string.get_version_url));
		// The constructor alone shows the dialog, built from the version the server answers.
		new UpdateUtil(act(), v);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertTrue(shadowOf(d).getMessage().toString().contains("1.1"));
		Button no = d.getButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("以后再说", no.getText().toString());
		no.performClick();
		// Lets the dismissal run on the main looper before checking.
		idle(100);
		assertFalse(d.isShowing());
	}

	@Test
	public void priceAndTimeFormats() {
		StsActivity a = act();
		// subTwoNum gives two decimals: 30.5 gives "30.50", and the int 93 is widened to double
		// and gives "93.00".
		assertEquals("30.50", a.subTwoNum(30.5));
		assertEquals("93.00", a.subTwoNum(88 + 5));
		assertEquals("0.00", a.subTwoNum(0));
		assertEquals("30.52", a.subTwoNum(30.52));
		// GregorianCalendar months are zero-based, so month 4 prints as "05"; the format is
		// month-day hour:minute, with no year or seconds.
		assertEquals("05-06 18:30", StringUtil.pareHMSData(new GregorianCalendar(2024, 4, 6, 18, 30).getTimeInMillis()));
	}

	@Test
	public void baseActivityOfflineToastAndDialogFromOtherThreads() throws Exception {
		StsActivity a = act();
		online(false);
		assertFalse(a.isNetworkConnected(a));
		online(true);
		assertTrue(a.isNetworkConnected(a));
		// showToast is called from a plain thread and joined; the toast appears only once the main
		// looper has run.
		Thread t = new Thread(() -> a.showToast("网络不可用"));
		t.start();
		t.join();
		assertTrue(waitFor(() -> "网络不可用".equals(toast()), 3000));
		a.startProgressDialog();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// stopProgressDialog runs on a Timer thread, and the dialog must close within 5 s of
		// looper time.
		new Timer().schedule(new TimerTask() {
			public void run() {
				a.stopProgressDialog();
			}
		}, 100);
		assertTrue(waitFor(() -> !d.isShowing(), 5000));
	}

	@Test
	public void doPostNullWhenUnreachableBodyWhenAnswered() {
		HttpUtil h = new HttpUtil();
		// Port 1 on loopback refuses the connection, and an unknown path on the server fails; both
		// give null, not an exception.
		assertNull(h.doPost("http://127.0.0.1:1/", new HashMap<>()));
		assertNull(h.doPost(app().getString(R.string.ip) + "app/nothing", null));
		String body = post(R.string.login_url, "tel", "13800000000", "pwd", "123456");
		assertTrue(body, body.contains("测试用户"));
		// A value with a space and an ampersand still gets the plain success answer.
		assertEquals("{\"callback\":\"1\"}", post(R.string.feedback_url, "uid", "1", "content", "很好 & 快"));
	}

	@Test
	public void payAnswersUnpaidUnlessTheTestSetsPaid() {
		StsActivity a = Robolectric.buildActivity(LeaveMessageActivity.class).setup().get();
		// A null bean is refused with a toast before any pay call.
		new PayUtil(a, null).zhiFuBaoPay();
		assertTrue(waitFor(() -> "订单信息有误".equals(toast()), 3000));
		PayBean bean = new PayBean("特色小吃拼盘", "30.50", "E1");
		new PayUtil(a, bean).zhiFuBaoPay();
		assertTrue(waitFor(() -> "支付未完成".equals(toast()), 3000));
		// An unpaid answer leaves the activity open.
		assertFalse(a.isFinishing());
		PayService.setPaidForTest(true);
		try {
			new PayUtil(a, bean).zhiFuBaoPay();
			assertTrue(waitFor(() -> "支付成功".equals(toast()) && a.isFinishing(), 3000));
		} finally {
			// Cleared even when the assert fails, so the flag never leaks into another test.
			PayService.setPaidForTest(false);
		}
	}
}
