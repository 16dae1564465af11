package com.renrorio.employment.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Host set-up: builds each tab's activity with Robolectric (the real manager fails inside ActivityThread). */
@Implements(LocalActivityManager.class)
public class LocalActivityManagerShadow {
	private final Map<String, ActivityController<? extends Activity>> built = new HashMap<>();
	private final Set<Object> paused = new HashSet<>();
	private String cur;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		if (!id.equals(cur)) {
			dispatchPause(false);
			cur = id;
		}
		ActivityController<? extends Activity> c = built.get(id);
		if (c == null) {
			c = AppHost.build(intent);
			// like the real manager, the child window is not shown on its own: the tab content hosts its decor
			c.get().getWindowManager().removeViewImmediate(c.get().getWindow().getDecorView());
			built.put(id, c);
		} else {
			dispatchResume();
		}
		return c.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return getActivity(cur);
	}

	@Implementation
	protected String getCurrentId() {
		return cur;
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> c = built.get(id);
		return c == null ? null : c.get();
	}

	@Implementation
	protected void dispatchResume() {
		ActivityController<? extends Activity> c = built.get(cur);
		if (c != null && paused.remove(c)) c.resume();
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		ActivityController<? extends Activity> c = built.get(cur);
		if (c != null && paused.add(c)) c.pause();
	}
}
