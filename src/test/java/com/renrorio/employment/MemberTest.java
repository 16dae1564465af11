/*
 * Exercises the member centre, login, registration, orders and address screens against the shop
 * server, whose data is reset before each test. login() writes user 1 straight into shared
 * preferences, so screens that need a user open without the login flow. post() calls the server
 * through HttpUtil to seed or read addresses apart from the UI, with the same uid "1". Assertions
 * wait on toasts, finishing and list counts, because requests complete off the main thread and
 * land through the looper.
 */
package com.renrorio.employment;

import static com.renrorio.employment.host.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.employment.activity.*;
import com.renrorio.employment.beans.Address;
import com.renrorio.employment.beans.LoginInfo;
import com.renrorio.employment.utils.HttpUtil;
import com.renrorio.employment.utils.SharePerfenceUtil;
import com.renrorio.employment.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Member centre, login, register, orders and addresses against the shop-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {
	@Before
	public void setUp() {
		server();
		online(true);
	}

	private static void login() {
		// The id "1" matches the uid the address helpers send, so addresses seeded through post()
		// belong to this user.
		LoginInfo u = new LoginInfo();
		u.setId("1");
		u.setName("测试用户");
		u.setTel("13800000000");
		SharePerfenceUtil.setUserInfo(app(), u);
	}

	private static String user() {
		// The tests compare this with "", so a cleared or never-set user is expected to read back
		// as an empty name, not a null object.
		return SharePerfenceUtil.getUserInfo(app()).getName();
	}

	private static Activity open(Class<?> c, String... extras) {
		Intent i = new Intent(app(), c);
		// Extras come in key/value pairs; an odd count would overrun at extras[k + 1].
		for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
		return build(i).get();
	}

	private static String text(Activity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	private static void type(Activity a, String... idText) {
		// Sets texts directly with no key events, so text watchers run but IME actions do not.
		for (int k = 0; k < idText.length; k += 2) ((TextView) view(a, idText[k])).setText(idText[k + 1]);
	}

	private static void toastIs(String t) {
		// The failure message carries both the expected text and the latest toast, to show what
		// appeared instead.
		assertTrue(t + " / " + toast(), waitFor(() -> t.equals(toast()), 5000));
	}

	private static Intent tapped(Activity a, String id, Class<?> expected) {
		tap(view(a, id));
		// nextStarted skips intents without a component; the returned intent lets callers check
		// its extras.
		Intent i = nextStarted();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	private static String post(int url, String... kv) {
		Map<String, String> m = new HashMap<>();
		for (int k = 0; k < kv.length; k += 2) m.put(kv[k], kv[k + 1]);
		// url is a string resource id appended to the ip resource; null is returned when the
		// request fails, as RulesTest shows.
		return new HttpUtil().doPost(app().getString(R.string.ip) + app().getString(url), m);
	}

	private static List<Address> addresses() throws Exception {
		return Utils.analyAddress(post(R.string.getAddressList_url, "uid", "1"));
	}

	private static void addAddress(String contact) {
		post(R.string.addAddress_url, "uid", "1", "contact", contact, "tel", "13800000000", "area", "历下区", "address", "泉城路1号");
	}

	private static int rows(ListView l) {
		// Counts adapter rows rather than laid-out children, and gives 0 before an adapter is set.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount();
	}

	@Test
	public void memberCentreFollowsLoginAndOpensRows() {
		// The controller is kept so the same activity can be paused and resumed after logging in.
		ActivityController<? extends Activity> c = build(new Intent(app(), MyActivity.class));
		Activity a = c.get();
		assertEquals(a.getString(R.string.member_isnot_login), text(a, "user_name"));
		assertEquals("登录", text(a, "user_state"));
		login();
		// The name and state labels change only after pause and resume, so the screen picks up the
		// stored user on resume.
		c.pause().resume();
		assertEquals("测试用户", text(a, "user_name"));
		assertEquals("注销", text(a, "user_state"));
		tapped(a, "user_state", LoginActivity.class);
		// Tapping the state label while logged in clears the stored user as well as opening login.
		assertEquals("", user());
		// Each row passes its own type extra to the screen it opens; the shop-car row's extras are
		// not checked.
		assertEquals("2", tapped(a, "layout_goods_collect", CollectListActivity.class).getStringExtra("type"));
		assertEquals("2", tapped(a, "layout_nouse_order", MyOrderActivity.class).getStringExtra("type"));
		assertEquals("1", tapped(a, "layout_my_address", MyAddressActivity.class).getStringExtra("type"));
		tapped(a, "layout_my_shopcar", MyShopCarActivity.class);
	}

	@Test
	public void loginSavesUserAndCloses() {
		Activity a = open(LoginActivity.class);
		type(a, "user_name_edit", "13800000000", "user_pass_edit", "123456");
		tap(view(a, "login_button_id"));
		toastIs("登录成功");
		assertEquals("1", SharePerfenceUtil.getUserInfo(app()).getId());
		assertEquals("测试用户", user());
		// A successful login finishes the login screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void loginRefusesBadInput() {
		Activity a = open(LoginActivity.class);
		type(a, "user_name_edit", "13800000000", "user_pass_edit", "000000");
		tap(view(a, "login_button_id"));
		toastIs("登录失败");
		assertEquals("", user());
		assertFalse(a.isFinishing());
		// Only the user name is cleared; the password kept from the previous step shows that the
		// empty-name check fires.
		type(a, "user_name_edit", "");
		tap(view(a, "login_button_id"));
		toastIs(a.getString(R.string.username_not_null));
		online(false);
		type(a, "user_name_edit", "13800000000", "user_pass_edit", "123456");
		tap(view(a, "login_button_id"));
		toastIs(a.getString(R.string.net_work_not_use));
		// Lets any late response land before confirming that no user was stored while offline.
		idle(300);
		assertEquals("", user());
		tapped(a, "register_word", RegisterActivity.class);
	}

	@Test
	public void sinaAndQqSignIn() {
		String[][] cases = { { "sina_login_user", "新浪微博用户" }, { "qq_login_user", "QQ用户" } };
		for (String[] k : cases) {
			Activity a = open(LoginActivity.class);
			tap(view(a, k[0]));
			// Each third-party button signs in without a form, and the stored name tells which one
			// was used.
			assertTrue(waitFor(a::isFinishing, 3000));
			assertEquals(k[1], user());
		}
	}

	@Test
	public void registeredPhoneCanLogIn() {
		Activity a = open(RegisterActivity.class);
		type(a, "register_tel", "13911112222", "register_pwd", "abc123", "register_pwd_again", "abc123");
		tap(view(a, "register_button"));
		toastIs("注册成功");
		assertTrue(a.isFinishing());
		Activity l = open(LoginActivity.class);
		type(l, "user_name_edit", "13911112222", "user_pass_edit", "abc123");
		tap(view(l, "login_button_id"));
		toastIs("登录成功");
		// The new phone number comes back as the stored user's tel, so the login used the
		// registered account.
		assertEquals("13911112222", SharePerfenceUtil.getUserInfo(app()).getTel());
	}

	@Test
	public void registerRefusesKnownOrBadPhone() {
		Activity a = open(RegisterActivity.class);
		type(a, "register_tel", "13800000000", "register_pwd", "abc123", "register_pwd_again", "abc123");
		tap(view(a, "register_button"));
		toastIs("该手机号已注册");
		// The password fields keep their valid values, so only the phone check can refuse.
		type(a, "register_tel", "1234567");
		tap(view(a, "register_button"));
		toastIs("请输入正确的手机号码");
		assertFalse(a.isFinishing());
	}

	@Test
	public void unusedOrdersListedAndOpen() {
		login();
		Activity a = open(MyOrderActivity.class, "type", "2", "name", "待使用订单");
		ListView l = view(a, "myorder_lv_id");
		// Waits for a laid-out row first, then checks that the adapter holds exactly one order.
		assertTrue(waitFor(() -> l.getChildCount() > 0, 5000));
		assertEquals(1, rows(l));
		String s = screenText(a);
		// The screen also shows the page name passed in as the name extra.
		assertTrue(s, s.contains("老街火锅店") && s.contains("订单号：E") && s.contains("待使用订单"));
		tap(l.getChildAt(0));
		// Tapping the row passes the order's id as the orderId extra.
		assertEquals("1", nextStarted().getStringExtra("orderId"));
	}

	@Test
	public void ordersEmptyAndOfflineRetry() {
		login();
		Activity a = open(MyOrderActivity.class, "type", "1", "name", "待付款订单");
		// The server has no orders of type 1 for this user, so the no-data view shows.
		assertTrue(waitFor(() -> view(a, "show_noData").isShown(), 5000));
		online(false);
		Activity b = open(MyOrderActivity.class, "type", "2", "name", "待使用订单");
		View off = view(b, "show_noNetwork");
		assertTrue(off.isShown());
		online(true);
		// The retry button reloads once the network is back and hides the no-network view.
		tap(view(b, "update_data"));
		ListView l = view(b, "myorder_lv_id");
		assertTrue(waitFor(() -> rows(l) == 1, 5000));
		assertFalse(off.isShown());
	}

	@Test
	public void addAddressSavesOnceOnServer() throws Exception {
		login();
		Activity a = open(AddAddressActivity.class);
		type(a, "add_address_name", "张三", "add_address_area", "历下区", "add_address_info", "泉城路1号");
		// Enter in the last field submits once, though the key goes down and up
		View info = view(a, "add_address_info");
		info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		toastIs("操作成功");
		// Waits long enough for a second submit to show, then checks that only one toast was shown
		// in this test.
		idle(300);
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(a.isFinishing());
		// Checks the server directly, not the UI, that exactly one address was stored with the
		// user's tel.
		List<Address> l = addresses();
		assertEquals(1, l.size());
		assertEquals("张三", l.get(0).getContact());
		assertEquals("13800000000", l.get(0).getTel());
		Activity b = open(AddAddressActivity.class);
		type(b, "add_address_name", "张三", "add_address_area", "历下区", "add_address_info", "泉城路1号");
		tap(view(b, "add_commit"));
		// The same contact, area and address again is refused, and the count on the server stays
		// 1.
		toastIs(b.getString(R.string.this_address_have));
		assertFalse(b.isFinishing());
		assertEquals(1, addresses().size());
	}

	@Test
	public void addAddressRefusesMissingFieldOrBadPhone() throws Exception {
		login();
		Activity a = open(AddAddressActivity.class);
		// An area of one space counts as missing, so trimmed input is checked.
		type(a, "add_address_name", "张三", "add_address_area", " ", "add_address_info", "泉城路1号");
		tap(view(a, "add_commit"));
		toastIs(a.getString(R.string.add_address_not_null));
		// Fixes the area and puts a number into the tel field that the phone check refuses.
		type(a, "add_address_area", "历下区", "add_address_tel", "2380000000");
		tap(view(a, "add_commit"));
		toastIs("请输入正确的手机号码");
		idle(300);
		// Neither refused submit reached the server.
		assertTrue(addresses().isEmpty());
		assertFalse(a.isFinishing());
	}

	@Test
	public void addressListEditThenDelete() throws Exception {
		login();
		addAddress("张三");
		addAddress("李四");
		Activity a = open(MyAddressActivity.class, "type", "1");
		ListView l = view(a, "myaddress_lv_id");
		// Waits for both seeded addresses to be laid out.
		assertTrue(waitFor(() -> l.getChildCount() == 2, 5000));
		idle(500); // onCreate and onResume each load the list: let the second land too
		String s = screenText(a);
		assertTrue(s, s.contains("张三") && s.contains("李四"));
		// The edit button reveals delete buttons on the rows; deleting the first leaves the
		// second-added address.
		tap(l.getChildAt(0).findViewById(R.id.item_address_edit));
		assertTrue(waitFor(() -> l.getChildCount() > 0 && l.getChildAt(0).findViewById(R.id.item_address_delete).isShown(), 3000));
		tap(l.getChildAt(0).findViewById(R.id.item_address_delete));
		assertTrue(waitFor(() -> rows(l) == 1, 5000));
		List<Address> left = addresses();
		assertEquals(1, left.size());
		assertEquals("李四", left.get(0).getContact());
		assertFalse(a.isFinishing());
	}

	@Test
	public void addressPickerReturnsRowAndRetries() {
		login();
		addAddress("张三");
		addAddress("李四");
		online(false);
		// Opened without the type extra, which here makes the screen return a tapped row to its
		// caller.
		Activity a = open(MyAddressActivity.class);
		ListView l = view(a, "myaddress_lv_id");
		View off = view(a, "show_noNetwork");
		assertTrue(off.isShown());
		online(true);
		tap(view(a, "update_data"));
		assertTrue(waitFor(() -> l.getChildCount() == 2, 5000));
		assertFalse(off.isShown());
		// Child 1 is the second-added address, whose server id is "2".
		tap(l.getChildAt(1));
		assertEquals(600, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		assertEquals("2", r.getStringExtra("id"));
		// The info extra joins contact, tel, area and address with three spaces between them.
		assertEquals("李四   13800000000   历下区   泉城路1号", r.getStringExtra("info"));
		assertTrue(a.isFinishing());
	}
}
