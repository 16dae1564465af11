/*
 * Drives the information, merchant and goods list screens under Robolectric and asserts on row
 * texts, popups, started intents and toasts. Before each test the shop server is reset and the
 * network is on. The helpers open an activity with string extras and flatten a list's adapter to
 * text. They poll with waitFor, because loads finish off the main thread and land through the
 * looper. Reflection reads or sets private fields such as the page size and the loaded category
 * lists. The offline tests fill the local cache while online, then turn the network off.
 */
package com.renrorio.employment;

import static com.renrorio.employment.host.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrorio.employment.activity.*;
import com.renrorio.employment.db.InformationSqliteHelper;
import com.renrorio.employment.view.SubClassPopWindow;
import com.renrorio.employment.widget.xlistview.XListView.IXListViewListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The information, merchant and goods list screens: loading, paging, filter popups, row taps, offline cache. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
	@Before
	public void setUp() {
		// Starts the server and resets its data, so each test sees the same rows; online(true)
		// installs a connected Wi-Fi network, and tests that need to be offline call online(false)
		// themselves.
		server();
		online(true);
	}

	private static Activity open(Class<?> c, String... extras) {
		Intent i = new Intent(app(), c);
		// Extras come in key/value pairs, so ("id", "2", "name", "x") puts id=2 and name=x; an odd
		// count would overrun at extras[k + 1].
		for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
		// setup() runs create, start, resume and visible, so the first load has already been
		// issued; rows may still be arriving, which is why callers wait with shows or loaded.
		return build(i).get();
	}

	/** The texts of all rows of list id (on screen or not), or the screen's texts when id is null. */
	private static String rows(Activity a, String id) {
		// A null id falls back to the visible texts of the whole window, for detail screens that
		// have no list.
		if (id == null) return screenText(a);
		AbsListView l = view(a, id);
		ListAdapter ad = l.getAdapter();
		StringBuilder sb = new StringBuilder();
		// Each position is inflated fresh from the adapter instead of reading laid-out children,
		// so rows off screen count too; positions the adapter reports as disabled are left out,
		// and a list with no adapter yet yields "".
		for (int i = 0; ad != null && i < ad.getCount(); i++) if (ad.isEnabled(i)) text(ad.getView(i, null, l), sb);
		return sb.toString();
	}

	private static void text(View v, StringBuilder sb) {
		// Unlike AppHost.screenText, this takes every TextView whether shown or empty, so an empty
		// text still adds a bare newline; exact comparisons such as the category list rely on
		// this.
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) text(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Waits until the rows hold each text, and none of those given as "!text". */
	private static boolean shows(Activity a, String id, String... texts) {
		return waitFor(() -> {
			String s = rows(a, id);
			// The check fails while the "!" flag equals containment: "!X" with X present gives
			// true == true, so it waits; after 5 s waitFor returns false and the caller's assert
			// fails.
			for (String t : texts) if (t.startsWith("!") == s.contains(t.replaceFirst("^!", ""))) return false;
			return true;
		}, 5000);
	}

	private static boolean before(Activity a, String id, String first, String second) {
		return waitFor(() -> {
			String s = rows(a, id);
			// contains(first) rules out a -1 for first; a missing second gives indexOf -1, so
			// first < -1 is false and both texts must appear, first earlier.
			return s.contains(first) && s.indexOf(first) < s.indexOf(second);
		}, 5000);
	}

	/** Taps row pos of a list (in an XListView 1 is the first item), or of the showing popup's list when l is null. */
	private static void pick(AbsListView l, int pos) {
		// With l null, the showing popup's content view must itself be the list; this class's
		// popup() fails the test if none is showing.
		AbsListView v = l != null ? l : (AbsListView) popup().getContentView();
		// Positions count laid-out children, not adapter positions, so only rows currently on
		// screen can be picked.
		assertTrue(waitFor(() -> v.getChildCount() > pos, 3000));
		tap(v.getChildAt(pos));
	}

	private static PopupWindow popup() {
		// Calls in this class resolve to this private popup(), which asserts instead of returning
		// null as AppHost.popup() does.
		PopupWindow p = shadowOf(app()).getLatestPopupWindow();
		assertTrue(p != null && p.isShowing());
		return p;
	}

	/** A private field's value; with a value given, the field is set to it first. */
	private static Object field(Object o, String name, Object... value) {
		try {
			// getDeclaredField looks only at the activity's own class, so the field must be
			// declared there, not in a superclass; a wrong name surfaces as a RuntimeException.
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			// The varargs let one helper both read and write: field(a, "count", 1) sets the field,
			// then returns the boxed 1.
			if (value.length > 0) f.set(o, value[0]);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static boolean loaded(Activity a, String listField) {
		// The field must hold a List; waiting for it to be non-empty lets the async category load
		// finish before a popup built from it is opened.
		return waitFor(() -> !((List<?>) field(a, listField)).isEmpty(), 5000);
	}

	private static String title(Activity a) {
		return ((TextView) view(a, "page_title")).getText().toString();
	}

	/**
	 * nextStarted skips intents that have no component; the returned intent can be passed to build
	 * to open the target screen.
	 */
	private static Intent started(Class<?> c, String extra, String value) {
		Intent i = nextStarted();
		assertEquals(c.getName(), i.getComponent().getClassName());
		assertEquals(value, i.getStringExtra(extra));
		return i;
	}

	@Test
	public void informationList() {
		Activity a = open(InformationActivity.class);
		String L = "dynamic_listView";
		// With no category chosen, rows of both categories show.
		assertTrue(shows(a, L, "泉城路步行街改造完成", "洗衣液满减活动"));
		AbsListView grid = view(a, "info_gridview_class"), list = view(a, L);
		assertTrue(shows(a, "info_gridview_class", "本地新闻", "优惠活动") && grid.isShown());
		// The grid is not an XListView, so child 1 is its second cell; the title check below shows
		// which category was chosen.
		pick(grid, 1);
		assertTrue(shows(a, L, "火锅套餐限时六九折", "洗衣液满减活动", "!泉城路步行街改造完成"));
		assertEquals("优惠活动", title(a));
		((IXListViewListener) a).onLoadMore();
		assertTrue(waitFor(() -> "没有更多数据了".equals(toast()), 5000));
		ListAdapter old = list.getAdapter();
		((IXListViewListener) a).onRefresh();
		// A refresh is detected by identity: a new adapter object replaces the old one.
		assertTrue(waitFor(() -> list.getAdapter() != old, 5000));
		assertTrue(shows(a, L, "火锅套餐限时六九折", "!泉城路步行街改造完成"));
		assertTrue(loaded(a, "classBeans"));
		tap(view(a, "search_img_id"));
		assertTrue(popup() instanceof SubClassPopWindow);
		pick(view(a, "list_id"), 0);
		assertTrue(shows(a, L, "泉城路步行街改造完成", "周末天气晴好适合出游", "!洗衣液满减活动"));
		assertEquals("本地新闻", title(a));
		// a second information screen, opened from home, keeps its rows apart from this one's
		Activity b = open(InformationActivity.class, "id", "2", "name", "优惠活动", "type", "1");
		assertTrue(shows(b, L, "火锅套餐限时六九折", "!泉城路步行街改造完成"));
		pick(list, 1);
		Activity info = build(started(InformationInfoActivity.class, "information_id", "1")).get();
		assertTrue(shows(info, null, "泉城路步行街改造完成", "新增休闲座椅和夜间照明"));
	}

	@Test
	public void informationOfflineShowsCachedListAndCategories() {
		Activity on = open(InformationActivity.class);
		assertTrue(shows(on, "dynamic_listView", "洗衣液满减活动"));
		// Waits until both categories are stored in the local SQLite database before going
		// offline, so the offline screen has cached data to read.
		assertTrue(waitFor(() -> new InformationSqliteHelper(app()).getInformationClass().size() == 2, 5000));
		online(false);
		Activity a = open(InformationActivity.class);
		assertTrue(shows(a, "dynamic_listView", "泉城路步行街改造完成", "洗衣液满减活动"));
		tap(view(a, "search_img_id"));
		assertTrue(popup() instanceof SubClassPopWindow);
		// An exact match, so the popup must list just these two categories, in this order.
		assertEquals("本地新闻\n优惠活动\n", rows(a, "list_id"));
	}

	@Test
	public void merchantList() {
		Activity a = open(MerchantActivity.class);
		String L = "merchant_listView";
		IXListViewListener x = (IXListViewListener) a;
		assertTrue(before(a, L, "老街火锅店", "便民生活馆"));
		field(a, "count", 1); // one row a page, so that the load-more finds a row and paging moves on
		x.onLoadMore();
		// split with limit -1 keeps trailing empties, so "A便民生活馆B便民生活馆" gives ["A", "B", ""],
		// length 3: the name occurs exactly twice after the load-more.
		assertTrue(waitFor(() -> rows(a, L).split("便民生活馆", -1).length == 3, 5000));
		// Restores the page size before filtering.
		field(a, "count", 10);
		tap(view(a, "layout_other"));
		// The sort popup's list is not an XListView, so 2 is its third entry, which reverses the
		// two merchants.
		pick(null, 2);
		assertTrue(before(a, L, "便民生活馆", "老街火锅店"));
		// a filter restarts paging: the next load-more asks page 1
		x.onLoadMore();
		assertEquals(1, field(a, "offset"));
		assertTrue(loaded(a, "areaClass"));
		tap(view(a, "layout_area"));
		assertTrue(popup() instanceof SubClassPopWindow);
		// The area label is highlighted while its popup is open, and the other label stays in the
		// normal colour.
		assertEquals(a.getColor(R.color.select_blue), ((TextView) view(a, "text_area")).getCurrentTextColor());
		assertEquals(a.getColor(R.color.content), ((TextView) view(a, "text_other")).getCurrentTextColor());
		pick(view(a, "list_id"), 0);
		assertTrue(shows(a, L, "老街火锅店", "!便民生活馆"));
		assertEquals("历下区", ((TextView) view(a, "text_area")).getText().toString());
		pick(view(a, L), 1);
		Activity m = build(started(MerchantInfoActivity.class, "merchant_id", "1")).get();
		assertTrue(shows(m, null, "老街火锅店", "济南市历下区泉城路88号", "0531-88880001"));
		tap(view(m, "merchant_info_tel"));
		// Read straight from the shadow because the dial intent names no component, and
		// nextStarted would skip it.
		Intent dial = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0531-88880001", dial.getDataString());
	}

	@Test
	public void goodsByCategory() {
		Activity a = open(BuyGoodsActivity.class, "id", "1", "name", "美食");
		String L = "goods_listView";
		assertTrue(shows(a, L, "麻辣火锅双人套餐", "特色小吃拼盘", "鸳鸯锅底", "!家政保洁两小时"));
		assertEquals("美食", title(a));
		tap(view(a, "layout_other"));
		pick(null, 1);
		// Two ordered pairs pin the full order of the three goods under the chosen sort.
		assertTrue(before(a, L, "特色小吃拼盘", "鸳鸯锅底") && before(a, L, "鸳鸯锅底", "麻辣火锅双人套餐"));
		assertTrue(loaded(a, "goodsClass"));
		tap(view(a, "layout_class"));
		assertTrue(popup() instanceof SubClassPopWindow);
		pick(view(a, "list_id"), 0);
		// Choosing a top-level class fills a second list with its subclasses, and picking one of
		// those filters the goods.
		assertTrue(shows(a, "item_list_id", "火锅", "小吃"));
		pick(view(a, "item_list_id"), 0);
		assertTrue(shows(a, L, "鸳鸯锅底", "麻辣火锅双人套餐", "!特色小吃拼盘"));
		pick(view(a, L), 1);
		// Position 1 is the first goods row; only the intent is checked, the detail screen is not
		// opened.
		started(GoodsInfoActivity.class, "goods_id", "3");
		assertTrue(loaded(a, "areaClass"));
		tap(view(a, "layout_area"));
		assertTrue(popup() instanceof SubClassPopWindow);
		// 市中区 has no 火锅 goods
		pick(view(a, "list_id"), 1);
		// A filter that matches no goods shows the no-data view rather than an empty list.
		assertTrue(waitFor(() -> view(a, "show_noData").isShown(), 5000));
	}

	@Test
	public void merchantAndGoodsOfflineShowCacheOrNoNetwork() {
		online(false);
		for (Class<?> c : new Class<?>[] { MerchantActivity.class, BuyGoodsActivity.class })
			assertTrue(view(open(c), "show_noNetwork").isShown());
		online(true);
		// These online loads fill the cache that the offline screens below read.
		assertTrue(shows(open(MerchantActivity.class), "merchant_listView", "便民生活馆"));
		assertTrue(shows(open(BuyGoodsActivity.class), "goods_listView", "汽车精洗一次"));
		online(false);
		Activity m = open(MerchantActivity.class), g = open(BuyGoodsActivity.class);
		assertTrue(shows(m, "merchant_listView", "老街火锅店", "便民生活馆"));
		assertTrue(shows(g, "goods_listView", "麻辣火锅双人套餐", "汽车精洗一次"));
		assertFalse(view(m, "show_noNetwork").isShown() || view(g, "show_noNetwork").isShown());
	}
}
