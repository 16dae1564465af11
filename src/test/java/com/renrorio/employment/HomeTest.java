/*
 * Covers the home screen with the server running: goods list, ad pager with its dots, category
 * grid, side ads, overlay ad, search box, offline cache and version alert, plus search results.
 * Tests build HomeActivity fresh, wait until loaded() sees its lists filled, then tap views and
 * read the next started intent. The offline test relies on HomeSqliteHelper holding goods and ads
 * from an earlier online load in the same test.
 */
package com.renrorio.employment;

import static com.renrorio.employment.host.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.renrorio.employment.activity.GoodsInfoActivity;
import com.renrorio.employment.activity.HomeActivity;
import com.renrorio.employment.activity.SearchActivity;
import com.renrorio.employment.db.HomeSqliteHelper;
import com.renrorio.employment.host.AppHost;
import com.renrorio.employment.utils.SharePerfenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home page (goods, ads, categories, overlay ad, search, offline cache, version check) and search results. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Before
	public void setUp() {
		server();
		online(true);
	}

	private static Activity home() {
		return build(new Intent(app(), HomeActivity.class)).get();
	}

	private static ViewPager pager(Activity a) {
		return view(a, "home_goods_viewpager");
	}

	private static AdapterView<?> list(Activity a, String id) {
		return view(a, id);
	}

	/**
	 * Loaded means the goods list and category grid have rows and the ad pager has an adapter.
	 */
	private static boolean loaded(Activity a) {
		return list(a, "search_goods_listView").getCount() > 0 && pager(a).getAdapter() != null
				&& list(a, "gridview_class").getCount() > 0;
	}

	private static Activity loadedHome() {
		Activity a = home();
		assertTrue(waitFor(() -> loaded(a), 5000));
		return a;
	}

	private static boolean shown(Activity a, String id) {
		return view(a, id).isShown();
	}

	/**
	 * Message of the newest alert while it is showing, else the empty string, so callers can call
	 * contains without a null check; a null message becomes the text null.
	 */
	private static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? "" + shadowOf(d).getMessage() : "";
	}

	@Test
	public void onlineHomeShowsGoodsAdsAndCategories() {
		Activity a = loadedHome();
		String s = screenText(a);
		for (String g : new String[] { "麻辣火锅双人套餐", "特色小吃拼盘", "家政保洁两小时", "汽车精洗一次", "美食", "本地新闻", "服务商家" })
			assertTrue(g, s.contains(g));
		assertFalse(s.contains("鸳鸯锅底"));
		// 4 goods rows, 6 categories, and 3 pager ads, each with one dot in home_goods_viewGroup.
		assertEquals(4, list(a, "search_goods_listView").getCount());
		assertEquals(6, list(a, "gridview_class").getCount());
		assertEquals(3, pager(a).getAdapter().getCount());
		assertEquals(3, ((ViewGroup) view(a, "home_goods_viewGroup")).getChildCount());
		assertTrue(shown(a, "img_ad1") && shown(a, "img_ad2"));
		// the retry path loads the ads again: still one page and one dot per pager ad
		Object old = pager(a).getAdapter();
		tap(view(a, "update_data"));
		assertTrue(waitFor(() -> pager(a).getAdapter() != old, 5000));
		assertEquals(3, pager(a).getAdapter().getCount());
		assertEquals(3, ((ViewGroup) view(a, "home_goods_viewGroup")).getChildCount());
		// The third goods row opens goods 4.
		tap(list(a, "search_goods_listView").getChildAt(2));
		Intent i = nextStarted();
		assertEquals(GoodsInfoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("4", i.getStringExtra("goods_id"));
	}

	@Test
	public void adsOpenTheirGoodsOrInformation() {
		Activity a = loadedHome();
		String[][] want = { { "img_ad1", "GoodsInfoActivity", "goods_id", "2" }, { "img_ad2", "InformationInfoActivity", "information_id", "4" } };
		for (String[] w : want) {
			tap(view(a, w[0]));
			Intent i = nextStarted();
			// The regex strips the package, leaving the simple class name.
			assertEquals(w[1], i.getComponent().getClassName().replaceAll(".*\\.", ""));
			assertEquals(w[3], i.getStringExtra(w[2]));
		}
		// The first pager page opens goods 1.
		tap(pager(a).getChildAt(0));
		assertEquals("1", nextStarted().getStringExtra("goods_id"));
	}

	@Test
	public void categoryGridStartsTheScreenOfItsKind() {
		Activity a = loadedHome();
		AdapterView<?> g = list(a, "gridview_class");
		// Each row holds grid position, screen, id extra and name extra.
		String[][] want = { { "2", "InformationActivity", "1", "本地新闻" }, { "4", "MerchantActivity", "1", "美食商家" },
				{ "1", "BuyGoodsActivity", "2", "生活服务" } };
		for (String[] w : want) {
			tap(g.getChildAt(Integer.parseInt(w[0])));
			Intent i = nextStarted();
			assertEquals(w[1], i.getComponent().getClassName().replaceAll(".*\\.", ""));
			assertEquals(w[2], i.getStringExtra("id"));
			assertEquals(w[3], i.getStringExtra("name"));
			// Only screens whose simple name starts with Info get type "1"; the others get no type
			// extra.
			assertEquals(w[1].startsWith("Info") ? "1" : null, i.getStringExtra("type"));
		}
	}

	@Test
	public void adPagerScrollsByItself() {
		// Starting offline lets the scroll timer tick with no ads; the retry then loads ads
		// online, and the current page must change on its own within 6000 ms.
		online(false);
		Activity a = home();
		idle(1500); // the scroll task's first ticks come before any ad
		online(true);
		tap(view(a, "update_data"));
		assertTrue(waitFor(() -> pager(a).getAdapter() != null, 5000));
		int first = pager(a).getCurrentItem();
		assertTrue(waitFor(() -> pager(a).getCurrentItem() != first, 6000));
	}

	@Test
	public void platformAdOverlayShowsOpensAndClosesForHours() {
		Activity a = home();
		// Tapping the overlay ad fires an ACTION_VIEW intent for its image URL; closing hides it
		// and saves the show flag as false, so a second home screen keeps it hidden even after
		// 1000 ms.
		assertTrue(waitFor(() -> shown(a, "home_showad_rlayid") && shown(a, "home_showad_ivid"), 5000));
		tap(view(a, "home_showad_ivid"));
		Intent v = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, v.getAction());
		assertEquals("http://127.0.0.1:8089/img/ad1.png", v.getDataString());
		tap(view(a, "home_closead_ivid"));
		assertFalse(shown(a, "home_showad_rlayid"));
		assertFalse(SharePerfenceUtil.getShouldAdShow(app()));
		Activity b = loadedHome();
		idle(1000);
		assertFalse(shown(b, "home_showad_rlayid"));
	}

	@Test
	public void searchBoxStartsSearchAndResultsOpenGoods() {
		Activity a = home();
		// An empty search box toasts and starts nothing; with text, SearchActivity gets the query
		// as name and type "0".
		tap(view(a, "text_information"));
		idle(100);
		assertEquals("搜索内容不能为空", toast());
		assertNull(nextStarted());
		((EditText) view(a, "merchant_search_id2")).setText("火锅");
		tap(view(a, "text_information"));
		Intent i = nextStarted();
		assertEquals(SearchActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("火锅", i.getStringExtra("name"));
		assertEquals("0", i.getStringExtra("type"));
		// The started intent is built to check results: one match that opens goods 1, and with an
		// unknown name the no-data view and toast.
		Activity s = build(i).get();
		assertTrue(waitFor(() -> list(s, "search_listView").getCount() == 1, 5000));
		assertTrue(screenText(s).contains("麻辣火锅双人套餐"));
		assertFalse(shown(s, "show_noData"));
		tap(list(s, "search_listView").getChildAt(0));
		assertEquals("1", nextStarted().getStringExtra("goods_id"));
		Activity n = build(i.putExtra("name", "不存在的东西")).get();
		assertTrue(waitFor(() -> shown(n, "show_noData"), 5000));
		assertEquals("没有相关数据", toast());
	}

	@Test
	public void offlineShowsCachedHomeOrNoNetwork() {
		// Offline with an empty cache shows the no-network view; an online load then fills the
		// database with 4 goods and 3 ads, and a second offline home shows the cached goods and 3
		// pager ads.
		online(false);
		Activity empty = home();
		idle(200);
		assertTrue(shown(empty, "show_noNetwork"));
		online(true);
		loadedHome();
		HomeSqliteHelper db = new HomeSqliteHelper(app());
		assertTrue(waitFor(() -> db.getGoods().size() == 4 && db.getAd().size() == 3, 5000));
		online(false);
		Activity a = home();
		idle(200);
		assertFalse(shown(a, "show_noNetwork"));
		String s = screenText(a);
		assertTrue(s.contains("麻辣火锅双人套餐") && s.contains("汽车精洗一次"));
		assertEquals(3, pager(a).getAdapter().getCount());
		// the retry of the first screen, still offline, now finds the cache and closes its loading dialog
		tap(view(empty, "update_data"));
		assertFalse(shown(empty, "show_noNetwork"));
		// The idle gives the loading alert time to close before AppHost.dialog() is checked.
		idle(700);
		assertNull(AppHost.dialog());
	}

	@Test
	public void weeklyVersionCheckOffersNewerVersion() {
		// With no saved state, opening home alone is enough for an alert offering version 1.1.
		home();
		assertTrue(waitFor(() -> dialog().contains("1.1"), 5000));
	}

	@Test
	public void versionCheckSkippedRightAfterOne() {
		// With the saved state set to true, a loaded home shows no 1.1 alert even after another
		// 1000 ms.
		SharePerfenceUtil.saveState(app(), true);
		loadedHome();
		idle(1000);
		assertFalse(dialog().contains("1.1"));
	}
}
