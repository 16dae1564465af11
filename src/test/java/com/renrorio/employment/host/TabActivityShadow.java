package com.renrorio.employment.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/** Host set-up: replaces Robolectric's fake TabActivity so the real one runs. */
@Implements(TabActivity.class)
public class TabActivityShadow extends ShadowActivityGroup {
}
