/*
 * Drives the goods screens through Robolectric, with AppHost building activities, tapping views
 * and polling until conditions hold. Each test first starts the server and goes online. Login is
 * faked by writing a user with id 1 into shared preferences, and post() reads server state
 * directly with uid 1, so a test can check on the server what the app's taps changed. Started
 * activities are mostly checked only as intents unless a test builds them itself.
 * Constant.cacheOrderlist is static state: buy now and cart settle fill it, and the submit test
 * sets it before building its screen.
 */
package com.renrorio.employment;

import static com.renrorio.employment.host.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.renrorio.employment.activity.*;
import com.renrorio.employment.beans.LoginInfo;
import com.renrorio.employment.beans.Order;
import com.renrorio.employment.constant.Constant;
import com.renrorio.employment.utils.HttpUtil;
import com.renrorio.employment.utils.SharePerfenceUtil;
import com.renrorio.employment.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Goods details, collect, cart, buy now, order submit and order details against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GoodsOrderTest {
	/**
	 * Each test needs the server running and the app online; detailsWithoutDiscountOrNetwork turns
	 * the network off only after its first screen has loaded.
	 */
	@Before
	public void setUp() {
		server();
		online(true);
	}

	/**
	 * Marks a user as logged in by saving user info with id 1; post() sends uid 1, so its reads
	 * see this same user's collect list, cart and orders.
	 */
	private static void login() {
		LoginInfo u = new LoginInfo();
		u.setId("1");
		u.setName("测试用户");
		u.setTel("13800000000");
		SharePerfenceUtil.setUserInfo(app(), u);
	}

	/**
	 * Calls an app endpoint and returns the raw reply body, sending the platform and business ids
	 * from resources and uid 1. kv holds key/value pairs read two at a time, so it needs an even
	 * length or kv[i + 1] runs past the end; a pair may override one of the three defaults.
	 */
	private static String post(String name, String... kv) {
		Map<String, String> p = new HashMap<>();
		p.put("platform_id", app().getString(R.string.platform_id));
		p.put("business_id", app().getString(R.string.business_id));
		p.put("uid", "1");
		for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
		return new HttpUtil().doPost(app().getString(R.string.ip) + "app/" + name, p);
	}

	/**
	 * Parses the reply of endpoint name into orders; the endpoint name is passed to the parser as
	 * well.
	 */
	private static List<Order> orders(String name, String... kv) throws Exception {
		return Utils.analygetOrderList(post(name, kv), name);
	}

	private static String text(Activity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	/**
	 * Opens goods details with type 1 and fails unless the price text appears within 5000 ms, so
	 * callers start from a loaded screen.
	 */
	private static Activity goods(String id) {
		Activity a = build(new Intent(app(), GoodsInfoActivity.class).putExtra("goods_id", id).putExtra("type", "1")).get();
		assertTrue(waitFor(() -> text(a, "goods_info_price").length() > 0, 5000));
		return a;
	}

	/**
	 * Polls up to 5000 ms for the newest toast to read exactly t; t also serves as the failure
	 * message.
	 */
	private static void toastFor(String t) {
		assertTrue(t, waitFor(() -> t.equals(toast()), 5000));
	}

	/**
	 * For a guest, the tap just made must have shown an alert whose positive button starts
	 * LoginActivity; the short idle runs pending main-thread work before the started intent is
	 * read.
	 */
	private static void loginDialogStartsLogin() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void detailsShowGoodsCommentsImagesAndLinks() {
		// Goods 1 is the discounted case: the discount block shows, and the comments and two pager
		// images load after the price.
		Activity a = goods("1");
		assertEquals("￥88.00", text(a, "goods_info_price"));
		assertEquals("麻辣火锅双人套餐", text(a, "goods_info_name2"));
		assertTrue(view(a, "yes_discount").isShown());
		assertEquals("6.9折", text(a, "goods_info_discount"));
		assertTrue(waitFor(() -> screenText(a).contains("锅底很香，配菜也新鲜，下次还来。"), 5000));
		ViewPager vp = view(a, "goods_viewpager");
		assertTrue(waitFor(() -> vp.getAdapter() != null && vp.getAdapter().getCount() == 2, 5000));

		// Each tap is checked by the intent it starts; the comment list is then built from that
		// intent to prove it carries the goods id the screen needs.
		tap(view(a, "layout_allcomment"));
		Intent i = nextStarted();
		assertEquals(GoodsCommentListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("goods_id"));
		Activity c = build(i).get();
		assertTrue(waitFor(() -> screenText(c).contains("味道不错，就是周末人有点多。"), 5000));

		tap(view(a, "merchant_img"));
		i = nextStarted();
		assertEquals(MerchantInfoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("merchant_id"));
		// Dial and share intents are read from the application shadow; share first opens a popup,
		// and its button fires a chooser whose wrapped text includes the goods name.
		tap(view(a, "merchant_tel_icon"));
		assertEquals(Intent.ACTION_DIAL, shadowOf(app()).getNextStartedActivity().getAction());
		tap(view(a, "goods_share"));
		assertTrue(waitFor(() -> shadowOf(app()).getLatestPopupWindow() != null && shadowOf(app()).getLatestPopupWindow().isShowing(), 3000));
		tap(view(a, "btn_share_id"));
		Intent share = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("麻辣火锅双人套餐"));

		// The intro starts clamped to 4 lines; each tap on show all toggles between
		// Integer.MAX_VALUE and 4.
		TextView intro = view(a, "goods_info_intro");
		assertEquals(4, intro.getMaxLines());
		tap(view(a, "layout_show_all"));
		assertEquals(Integer.MAX_VALUE, intro.getMaxLines());
		tap(view(a, "layout_show_all"));
		assertEquals(4, intro.getMaxLines());
	}

	@Test
	public void detailsWithoutDiscountOrNetwork() {
		// Goods 2 has no discount and no comments, so the other name field, the no-discount block
		// and the no-comment hint show.
		Activity a = goods("2");
		assertTrue(view(a, "no_discount").isShown());
		assertFalse(view(a, "yes_discount").isShown());
		assertEquals("特色小吃拼盘", text(a, "goods_info_name"));
		assertTrue(view(a, "show_nocomment").isShown());
		// Going offline after the first screen loaded: the second details screen gets no data, so
		// the no-network view shows and the bottom bar stays hidden.
		online(false);
		Activity off = build(new Intent(app(), GoodsInfoActivity.class).putExtra("goods_id", "1").putExtra("type", "1")).get();
		assertTrue(view(off, "show_noNetwork").isShown());
		assertFalse(view(off, "goodstwo_bottom_rlay").isShown());
		// share before any details have come: nothing to share, no crash
		tap(view(off, "goods_share"));
		idle(300);
		assertNull(popup());
	}

	@Test
	public void collectNeedsLoginThenTogglesOnServer() {
		// The first tap comes before login and must lead to login; after login the same button
		// adds to the collect list and a third tap removes it, each change checked directly on the
		// server and once in CollectListActivity.
		Activity a = goods("1");
		tap(view(a, "search_img_id"));
		loginDialogStartsLogin();

		login();
		tap(view(a, "search_img_id"));
		toastFor("收藏成功");
		assertTrue(post("getCollectList", "type", "2").contains("麻辣火锅双人套餐"));
		Activity c = build(new Intent(app(), CollectListActivity.class).putExtra("type", "2").putExtra("title", "我的收藏")).get();
		assertTrue(waitFor(() -> screenText(c).contains("麻辣火锅双人套餐"), 5000));
		assertTrue(screenText(c).contains("我的收藏"));

		tap(view(a, "search_img_id"));
		toastFor("已取消收藏");
		assertFalse(post("getCollectList", "type", "2").contains("麻辣火锅双人套餐"));
	}

	@Test
	public void addToCartTwiceCountsTwo() throws Exception {
		// shownToastCount counts every toast since the test began, so waiting for exactly n toasts
		// means one per add and none from the guest tap, which only shows the login alert.
		Activity a = goods("1");
		tap(view(a, "add_shopcar"));
		loginDialogStartsLogin();

		login();
		for (int n = 1; n <= 2; n++) {
			int want = n;
			tap(view(a, "add_shopcar"));
			assertTrue(waitFor(() -> ShadowToast.shownToastCount() == want, 5000));
			assertEquals("已加入购物车", toast());
		}
		// Both adds land on one cart row: a single merchant entry whose first item is goods 1 with
		// count 2.
		List<Order> cart = orders("getCartList");
		assertEquals(1, cart.size());
		Order item = cart.get(0).getOrderList().get(0);
		assertEquals("1", item.getGid());
		assertEquals("2", item.getCount());
		// two quick taps, before any answer: each sends the goods once
		tap(view(a, "add_shopcar"));
		tap(view(a, "add_shopcar"));
		assertTrue(waitFor(() -> ShadowToast.shownToastCount() == 4, 5000));
		assertEquals("4", orders("getCartList").get(0).getOrderList().get(0).getCount());
	}

	@Test
	public void buyNowStartsSubmitWithTheGoods() {
		// Buy now skips the cart: it caches the single goods at count 1 under its merchant and
		// passes the goods price 88.0 as total, with fromCart and claim both "2".
		login();
		Activity a = goods("1");
		tap(view(a, "now_pay"));
		Intent i = nextStarted();
		assertEquals(SubmitOrderActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(88.0, i.getDoubleExtra("totalPrice", 0), 0.001);
		assertEquals("2", i.getStringExtra("fromCart"));
		assertEquals("2", i.getStringExtra("claim"));
		assertEquals(1, Constant.cacheOrderlist.size());
		Order o = Constant.cacheOrderlist.get(0);
		assertEquals("老街火锅店", o.getName());
		assertEquals("1", o.getOrderList().get(0).getGid());
		assertEquals("1", o.getOrderList().get(0).getCount());
	}

	@Test
	public void submitOrderChecksAddressAndPhoneThenOrders() throws Exception {
		login();
		// Builds one merchant order holding one item by hand and puts it into the static cache
		// that SubmitOrderActivity reads.
		Order item = new Order(), o = new Order();
		item.setGid("2");
		item.setE_uid("1");
		item.setGoodsName("特色小吃拼盘");
		item.setPrice("25.50");
		item.setCount("1");
		item.setNature("1");
		o.setName("老街火锅店");
		o.setE_uid("1");
		o.setTotalPrice("25.50");
		o.setFreight("5.00");
		o.setOrderList(new ArrayList<>(Arrays.asList(item)));
		Constant.cacheOrderlist = new ArrayList<>(Arrays.asList(o));
		Activity a = build(new Intent(app(), SubmitOrderActivity.class).putExtra("totalPrice", 25.5)
				.putExtra("fromCart", "2").putExtra("claim", "1")).get();
		// The shown total adds freight: 25.50 + 5.00 = 30.50.
		assertEquals("30.50(运费：5.0)", text(a, "totalPrice"));
		// With no address chosen the add-address view shows and paying is refused with a toast.
		assertTrue(waitFor(() -> view(a, "add_address").isShown(), 5000));
		tap(view(a, "pay"));
		toastFor("请填写收货地址");

		// Raising the item count to 2 gives 2 × 25.50 + 5.00 = 56.00.
		assertTrue(waitFor(() -> view(a, "item_submit_goods_add") != null, 5000));
		tap(view(a, "item_submit_goods_add"));
		assertTrue(waitFor(() -> "56.00(运费：5.0)".equals(text(a, "totalPrice")), 5000));

		// An address is created on the server and its id fetched; then the picker's reply is
		// replayed with request code 100 and result code 600, carrying that id and the text shown
		// in address_info.
		assertTrue(post("addAddress", "contact", "张三", "tel", "13900000000", "area", "历下区", "address", "泉城路1号").contains("\"1\""));
		String id = Utils.analyAddress(post("getAddressList")).get(0).getId();
		shadowOf(a).callOnActivityResult(100, 600, new Intent().putExtra("id", id).putExtra("info", "张三 泉城路1号"));
		assertEquals("张三 泉城路1号", text(a, "address_info"));

		// A five-digit phone fails the check; with a valid one paying goes through to the order,
		// and the server then holds one unpaid order with goods 2 at the raised count 2.
		TextView tel = view(a, "tel");
		tel.setText("12345");
		tap(view(a, "pay"));
		toastFor("请输入正确的手机号码");
		tel.setText("13800000000");
		tap(view(a, "pay"));
		toastFor("支付未完成");
		List<Order> unpaid = orders("getOrderList", "type", "1");
		assertEquals(1, unpaid.size());
		assertEquals("2", unpaid.get(0).getOrderList().get(0).getGid());
		assertEquals("2", unpaid.get(0).getOrderList().get(0).getCount());
	}

	@Test
	public void cartListsSelectsAndSettles() {
		login();
		// Seeds the server cart with goods 2 of merchant 1 and goods 4 of merchant 2, one of each.
		post("submitCart", "cartInfo", "[{\"e_uid\":\"1\",\"gid\":\"2\",\"number\":\"1\"},{\"e_uid\":\"2\",\"gid\":\"4\",\"number\":\"1\"}]");
		Activity a = build(new Intent(app(), MyShopCarActivity.class)).get();
		assertTrue(waitFor(() -> screenText(a).contains("便民生活馆"), 5000));
		String s = screenText(a);
		assertTrue(s, s.contains("老街火锅店") && s.contains("特色小吃拼盘") && s.contains("家政保洁两小时"));

		// Settling with nothing selected only toasts and starts nothing.
		tap(view(a, "shopcar_settle"));
		toastFor("请选择商品");
		assertNull(nextStarted());

		// Select all sums both rows into 145.50; settling then passes fromCart "1" and caches one
		// order per merchant, goods 2 first and goods 4 second.
		tap(view(a, "shopcar_all_select"));
		assertEquals("合计：￥145.50", text(a, "shopcar_total"));
		tap(view(a, "shopcar_settle"));
		Intent i = nextStarted();
		assertEquals(SubmitOrderActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("fromCart"));
		assertEquals(2, Constant.cacheOrderlist.size());
		assertEquals("2", Constant.cacheOrderlist.get(0).getOrderList().get(0).getGid());
		assertEquals("4", Constant.cacheOrderlist.get(1).getOrderList().get(0).getGid());
	}

	@Test
	public void orderDetailsShowNumberMerchantAndState() {
		login();
		// The wait is on the state text; once it shows, the order number and merchant fields are
		// expected filled too.
		Activity a = build(new Intent(app(), OrderInfoActivity.class).putExtra("orderId", "1")).get();
		assertTrue(waitFor(() -> text(a, "order_info_state").contains("待使用"), 5000));
		assertEquals("订单号：E20240506183000001", text(a, "order_info_num"));
		assertEquals("商家：老街火锅店", text(a, "order_info_merchant"));
	}
}
