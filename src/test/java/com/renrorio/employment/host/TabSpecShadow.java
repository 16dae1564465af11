package com.renrorio.employment.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host set-up: replaces Robolectric's fake TabHost.TabSpec so the real one runs. */
@Implements(TabHost.TabSpec.class)
public class TabSpecShadow {
}
