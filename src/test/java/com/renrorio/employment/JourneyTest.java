/*
 * Walks the screens met on entry: LoadingActivity, the guide in AdActivity, MainActivity and its
 * tabs, then more, feedback, about us and the wxapi callback activity. Each test builds its screen
 * with open() and checks the next started intent by class name; started() polls for it when a
 * timer or a server reply starts it later.
 */
package com.renrorio.employment;

import static com.renrorio.employment.host.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.renrorio.employment.activity.*;
import com.renrorio.employment.beans.City;
import com.renrorio.employment.utils.SharePerfenceUtil;
import com.renrorio.employment.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user's way in: splash, guide pages, main tabs, more, feedback and about us. */
@RunWith(RobolectricTestRunner.class)
public class JourneyTest {
	@Before
	public void setUp() {
		server();
		online(true);
	}

	private static Activity open(Class<?> c) {
		return build(new Intent(app(), c)).get();
	}

	/**
	 * Polls until some activity is started or ms runs out; the one-slot array lets the lambda keep
	 * the intent, which stays null on timeout.
	 */
	private static Intent started(long ms) {
		Intent[] i = { null };
		waitFor(() -> (i[0] = nextStarted()) != null, ms);
		return i[0];
	}

	/**
	 * Null-safe so a timed-out started() fails the assertEquals instead of throwing.
	 */
	private static String cls(Intent i) {
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void splashOnlineSavesCityAndOpensGuide() {
		// Cleared first so the later wait proves shareContent was filled during this run.
		Utils.shareContent = "";
		locate();
		open(LoadingActivity.class);
		assertEquals(AdActivity.class.getName(), cls(started(5000)));
		// Online, the saved city carries a name and both coordinates.
		City c = SharePerfenceUtil.getLocationInfo(app());
		assertEquals("上海市", c.getName());
		assertEquals("31.2304", c.getLat());
		assertEquals("121.4737", c.getLon());
		assertTrue(waitFor(() -> !Utils.shareContent.isEmpty(), 5000));
	}

	@Test
	public void splashOfflineOpensGuideByTimerAndToasts() {
		online(false);
		locate();
		// Offline the splash toasts at once and opens the guide only by its timer, at least 2900
		// ms after opening.
		long t = System.currentTimeMillis();
		open(LoadingActivity.class);
		assertEquals("网络不可用，请检查网络连接", toast());
		assertEquals(AdActivity.class.getName(), cls(started(6000)));
		assertTrue(System.currentTimeMillis() - t >= 2900);
		// offline the fix is not geocoded
		assertEquals("", SharePerfenceUtil.getLocationInfo(app()).getName());
	}

	@Test
	public void guideJumpOpensMain() {
		Activity a = open(AdActivity.class);
		tap(view(a, "imageView_jump"));
		assertEquals(MainActivity.class.getName(), cls(nextStarted()));
		assertTrue(a.isFinishing());
	}

	@Test
	public void guideTouchOpensMainOnlyOnLastPage() {
		Activity a = open(AdActivity.class);
		ViewPager p = view(a, "ad_viewpager_id");
		// A down event on the first page starts nothing; after moving to page index 3 the same
		// event opens MainActivity and finishes the guide.
		MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		p.dispatchTouchEvent(e);
		assertNull(nextStarted());
		p.setCurrentItem(3);
		p.dispatchTouchEvent(e);
		assertEquals(MainActivity.class.getName(), cls(nextStarted()));
		assertTrue(a.isFinishing());
	}

	@Test
	public void mainTabsSwapIconsAndHostScreens() {
		MainActivity a = (MainActivity) open(MainActivity.class);
		TabWidget w = ((TabActivity) a).getTabHost().getTabWidget();
		assertEquals(4, w.getTabCount());
		// Tab 1 swaps the first icon to home_tabbar2 and the second to home_information1 and hosts
		// InformationActivity; tab 3 turns the second icon back and hosts MoreActivity.
		tap(w.getChildTabViewAt(1));
		assertEquals(R.drawable.home_tabbar2, res(a.imageList.get(0)));
		assertEquals(R.drawable.home_information1, res(a.imageList.get(1)));
		assertTrue(a.getLocalActivityManager().getCurrentActivity() instanceof InformationActivity);
		tap(w.getChildTabViewAt(3));
		assertEquals(R.drawable.home_information2, res(a.imageList.get(1)));
		assertTrue(a.getLocalActivityManager().getCurrentActivity() instanceof MoreActivity);
	}

	/**
	 * Resource id the drawable was created from, so icons compare as ids.
	 */
	private static int res(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void moreRowsOpenFeedbackAndAbout() {
		Activity a = open(MoreActivity.class);
		tap(view(a, "layout_leave_message"));
		assertEquals(LeaveMessageActivity.class.getName(), cls(nextStarted()));
		tap(view(a, "layout_about_us"));
		assertEquals(AboatWeActivity.class.getName(), cls(nextStarted()));
	}

	@Test
	public void feedbackChecksEmptyCountsAndSends() {
		Activity a = open(LeaveMessageActivity.class);
		// An empty submit shows leave_msg_first and keeps the screen open; 85 characters of input
		// leave the counter at 80/80, and a filled submit toasts and finishes.
		tap(view(a, "commit_message"));
		idle(500);
		assertEquals(a.getString(R.string.leave_msg_first), toast());
		assertFalse(a.isFinishing());
		EditText et = view(a, "editText_write_comment");
		et.setText(new String(new char[85]).replace('\0', '好'));
		assertEquals("80/80", ((TextView) view(a, "tv_et_count_id")).getText().toString());
		tap(view(a, "commit_message"));
		assertTrue(waitFor(() -> "提交成功".equals(toast()), 5000));
		assertTrue(a.isFinishing());
	}

	@Test
	public void aboutShowsServerContactsAndDials() {
		Activity a = open(AboatWeActivity.class);
		// Contacts come from the server, so the test waits for them before reading phone, email
		// and version; the phone row then dials that number.
		assertTrue(waitFor(() -> screenText(a).contains("张经理"), 5000));
		String s = screenText(a);
		assertTrue(s, s.contains("0531-88886666") && s.contains("service@huimin.example.com"));
		assertEquals("V1.0", ((TextView) view(a, "show_app_version")).getText().toString());
		tap(view(a, "layout_contact_tel"));
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		assertEquals("tel:0531-88886666", i.getDataString());
	}

	@Test
	public void weixinShareCallbackCloses() {
		// The callback activity is already finishing right after it is created.
		assertTrue(open(com.renrorio.employment.wxapi.WXEntryActivity.class).isFinishing());
	}
}
