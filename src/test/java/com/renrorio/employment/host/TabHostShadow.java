package com.renrorio.employment.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host set-up: replaces Robolectric's fake TabHost so the real one runs. */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {
}
