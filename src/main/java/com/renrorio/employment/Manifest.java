/*
 * Constant holding the app's custom push-message permission string.
 */
package com.renrorio.employment;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.renrorio.employment.permission.JPUSH_MESSAGE";
    }
}
