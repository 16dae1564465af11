package com.renrorio.employment.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/** Host set-up shared by the tests and AppStart: server, network, location, waiting, views. */
public final class AppHost {
	public static ShopServer server() {
		ShopServer s = ShopServer.start();
		// Reset runs every time, so each test starts from the same server data; the address tests
		// rely on none being saved.
		ShopServer.reset();
		return s;
	}

	public static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app's connectivity check report offline.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Gives the device a fix in Shanghai. */
	public static void locate() {
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowLocationManager s = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(31.2304);
		l.setLongitude(121.4737);
		l.setAccuracy(20);
		l.setTime(System.currentTimeMillis());
		s.setLocationEnabled(true);
		// Both providers get the same last-known fix, whichever one the app asks.
		for (String p : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			s.setProviderEnabled(p, true);
			s.setLastKnownLocation(p, l);
		}
		s.simulateLocation(l);
	}

	/** Idles the main looper (50 ms of looper time a step) and lets other threads run, until cond holds or ms of real time pass. */
	public static boolean waitFor(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			// The condition is checked before idling, so one that already holds returns without
			// running the looper.
			if (cond.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
			// Each step advances looper time 50 ms but sleeps only 20 ms real, so posted delays
			// run faster than real time. A 5000 ms wait can reach about 250 steps, or roughly 12.5
			// s of looper time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static void idle(long ms) {
		// Always runs for the full time, since the condition never holds.
		waitFor(() -> false, ms);
	}

	/** Builds (create, start, resume, visible) the activity an intent names. */
	public static ActivityController<? extends Activity> build(Intent i) {
		try {
			// The intent must name a component, or getComponent returns null and this throws.
			return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The next started intent that names an activity (others are skipped), or null. */
	public static Intent nextStarted() {
		Intent i;
		while ((i = shadowOf(app()).getNextStartedActivity()) != null && i.getComponent() == null) ;
		return i;
	}

	/** Starts the next activity the app asked for; null if none. */
	public static Activity startNext() {
		Intent i = nextStarted();
		return i == null ? null : build(i).get();
	}

	/** Views with that id name in the activity's window (or else the showing dialog, or else the showing popup), shown ones first. */
	public static List<View> views(Activity a, String idName) {
		int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
		// Falls back to framework ids such as android:id/list.
		if (id == 0) id = a.getResources().getIdentifier(idName, "id", "android");
		List<View> found = new ArrayList<>();
		collect(a.getWindow().getDecorView(), id, found);
		Dialog d = dialog();
		// The dialog is searched only when the activity window has no match, and the popup only
		// when neither has.
		if (found.isEmpty() && d != null) collect(d.getWindow().getDecorView(), id, found);
		PopupWindow p = popup();
		if (found.isEmpty() && p != null) collect(p.getContentView(), id, found);
		List<View> hidden = new ArrayList<>();
		for (View v : found) if (!v.isShown()) hidden.add(v);
		found.removeAll(hidden);
		// Hidden matches move to the end in their found order, so view() prefers a shown one.
		found.addAll(hidden);
		return found;
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T view(Activity a, String idName) {
		List<View> l = views(a, idName);
		return l.isEmpty() ? null : (T) l.get(0);
	}

	/** Clicks as a finger would: the nearest view with a click listener, or the row of a list. */
	public static void tap(View v) {
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			// A CompoundButton counts as clickable even without a listener.
			if (c.hasOnClickListeners() || c instanceof CompoundButton) {
				c.performClick();
				return;
			}
			// A list row has no click listener of its own, so it fires its AdapterView's item
			// click with its position.
			if (c.getParent() instanceof AdapterView) {
				AdapterView<?> p = (AdapterView<?>) c.getParent();
				int pos = p.getPositionForView(c);
				p.performItemClick(c, pos, p.getItemIdAtPosition(pos));
				return;
			}
		}
		v.performClick();
	}

	/** The text of the visible TextViews, one a line. */
	public static String screenText(Activity a) {
		return screenText(a.getWindow().getDecorView());
	}

	public static String screenText(View v) {
		StringBuilder sb = new StringBuilder();
		text(v, sb);
		return sb.toString();
	}

	/** The latest dialog if it is showing, else null. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The latest popup window if it is showing, else null. */
	public static PopupWindow popup() {
		PopupWindow p = shadowOf(app()).getLatestPopupWindow();
		return p != null && p.isShowing() ? p : null;
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void collect(View v, int id, List<View> out) {
		if (v.getId() == id) out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
	}

	private static void text(View v, StringBuilder sb) {
		// Unlike ListsTest, only shown, non-empty texts are taken.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) text(((ViewGroup) v).getChildAt(i), sb);
	}
}
