package com.renrorio.employment;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
