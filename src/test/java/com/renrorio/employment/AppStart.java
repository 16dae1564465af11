package com.renrorio.employment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.employment.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Host's start of the app (run by name: mvn -B test -Dtest=AppStart -Dtaps=id,id:N,id=text):
 * launches the launcher activity, follows the activities it starts, taps the named views and
 * prints each screen's text with a screenshot under target/screens, then the newest toast and
 * the text of a showing dialog and popup; a tap may name a view in the showing dialog or popup.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	/**
	 * One controller per open activity, oldest first; top() is the last entry. codes runs in
	 * parallel, so any add or remove must touch both lists at the same index.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> codes = new ArrayList<>();
	/**
	 * Shadow of the first activity for the whole run. follow polls only this shadow for started
	 * activities, whichever activity is on top, and keeps doing so after that activity is gone.
	 */
	private ShadowActivity probe;
	/**
	 * The toast already printed; show compares by identity so the same toast is printed only once.
	 */
	private Toast toast;
	private int shot;

	@Test
	public void start() throws IOException {
		File[] old = new File("target/screens").listFiles();
		// listFiles is null when the folder does not exist yet, so there is nothing to clear.
		// Otherwise the folder ends up holding only this run's shots.
		if (old != null) for (File f : old) f.delete();
		// Robolectric's native graphics must first read a file on the main thread: on a pool
		// thread its first decodeFile breaks the sandbox.
		File warm = File.createTempFile("warm", ".png");
		try (FileOutputStream out = new FileOutputStream(warm)) {
			Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		BitmapFactory.decodeFile(warm.getPath());
		AppHost.server();
		AppHost.online(true);
		AppHost.locate();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(AppHost.app().getPackageName());
		List<ResolveInfo> found = AppHost.app().getPackageManager().queryIntentActivities(main, 0);
		if (found.isEmpty()) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
		ActivityInfo ai = found.get(0).activityInfo;
		// -1 marks the launcher as not started for a result, so follow never delivers a result for
		// it.
		push(AppHost.build(main.setClassName(ai.packageName, ai.name)), -1);
		probe = shadowOf(stack.get(0).get());
		// The first screen gets a longer quiet period than a tap (7000 ms against 2000) so timed
		// hand-offs can start the next activity first.
		settle(7000);
		show();
		// With no taps property the split gives one empty entry, which is skipped. Once every
		// activity has closed, the remaining taps are skipped too.
		for (String t : System.getProperty("taps", "").split(",")) {
			if (t.trim().isEmpty() || stack.isEmpty()) continue;
			tap(t.trim());
			settle(2000);
			show();
		}
	}

	private ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1);
	}

	private void push(ActivityController<? extends Activity> c, int requestCode) {
		stack.add(c);
		codes.add(requestCode);
	}

	/** Idles until no activity was started or closed for quietMs (bounded). */
	private void settle(final long quietMs) {
		// A one-element array so the lambda can move the time of the last change.
		final long[] last = { System.currentTimeMillis() };
		AppHost.waitFor(() -> {
			if (follow()) last[0] = System.currentTimeMillis();
			// Ends when no activity is left or nothing changed for quietMs; waitFor gives up after
			// 30000 ms either way.
			return stack.isEmpty() || System.currentTimeMillis() - last[0] > quietMs;
		}, 30000);
	}

	/** Does what the system would with started and finishing activities; true if anything changed. */
	private boolean follow() {
		boolean changed = false;
		ShadowActivity.IntentForResult r;
		while (!stack.isEmpty() && (r = probe.getNextStartedActivityForResult()) != null) {
			// Starts without a component, such as dial or chooser intents, are only printed and
			// never pushed.
			if (r.intent.getComponent() == null) {
				System.out.println("(asks the system for " + r.intent + ")");
				continue;
			}
			// Same order as the system: pause the one below, create the new one, then stop the one
			// below.
			ActivityController<? extends Activity> below = top().pause();
			push(AppHost.build(r.intent), r.requestCode);
			below.stop();
			changed = true;
		}
		// Walks top-down so a removal never shifts an entry still to be checked. codes.remove at
		// the same index keeps both lists aligned.
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (!c.get().isFinishing()) continue;
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			int code = codes.remove(i);
			// Only the top one is paused and hands back a result. One finishing lower down was
			// already stopped by follow, so it is only destroyed.
			if (wasTop) {
				c.pause();
				if (!stack.isEmpty()) {
					// The activity below is restarted, gets the result, then is resumed, so
					// onActivityResult runs before onResume.
					Activity b = top().restart().get();
					// a tab's request was made by the tab's activity, which gets the result
					if (b instanceof ActivityGroup) b = ((ActivityGroup) b).getLocalActivityManager().getCurrentActivity();
					// A code below 0 means the activity was not started for a result, so none is
					// delivered.
					if (code >= 0 && b != null) shadowOf(b).callOnActivityResult(code, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
					top().resume();
				}
				c.stop();
			}
			c.destroy();
			changed = true;
		}
		return changed;
	}

	/** t is "id", "id:N" (the N-th view with that id) or "id=text" (sets an EditText). */
	private void tap(String t) {
		System.out.println("-- tap " + t);
		int eq = t.indexOf('=');
		String left = eq < 0 ? t : t.substring(0, eq);
		int colon = left.indexOf(':');
		String name = colon < 0 ? left : left.substring(0, colon);
		// Example: "list:2=abc" gives name "list", n 2 and text "abc". A non-number after ':'
		// throws NumberFormatException.
		int n = colon < 0 ? 0 : Integer.parseInt(left.substring(colon + 1));
		List<View> views = AppHost.views(top().get(), name);
		if (views.size() <= n) throw new AssertionError("no view " + left + " on " + top().get().getClass().getSimpleName());
		// Throws ClassCastException if the chosen view is not a TextView.
		if (eq >= 0) ((TextView) views.get(n)).setText(t.substring(eq + 1));
		else AppHost.tap(views.get(n));
	}

	private void show() throws IOException {
		if (stack.isEmpty()) {
			System.out.println("== (no activity left)");
			return;
		}
		Activity a = top().get();
		String name = a.getClass().getSimpleName();
		View d = a.getWindow().getDecorView();
		DisplayMetrics dm = a.getResources().getDisplayMetrics();
		// Measured and laid out at the full display size so the decor view has a size to draw
		// into, even if nothing laid it out yet.
		d.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		d.layout(0, 0, dm.widthPixels, dm.heightPixels);
		System.out.println("== " + name);
		System.out.print(AppHost.screenText(a));
		Bitmap b = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		d.draw(new Canvas(b));
		// Names sort in capture order, e.g. "03-HomeActivity.png".
		File f = new File("target/screens", String.format("%02d-%s.png", ++shot, name));
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("screenshot " + f.getAbsolutePath());
		Toast t = ShadowToast.getLatestToast();
		if (t != null && t != toast) System.out.println("toast: " + AppHost.toast());
		toast = t;
		Dialog g = AppHost.dialog();
		if (g != null) System.out.print("dialog:\n" + AppHost.screenText(g.getWindow().getDecorView()));
		PopupWindow p = AppHost.popup();
		if (p != null) System.out.print("popup:\n" + AppHost.screenText(p.getContentView()));
	}
}
