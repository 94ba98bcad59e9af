/*
 * Debug logging under one tag, where each message is built with String.format.
 */
package com.cyvora.burnfight.shareinstall.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "ShareInstall";
    /**
     * Defaults to true, so logging is on until ShareInstall.setDebug(false).
     */
    public static boolean isDebug = true;

    public static void d(String s, Object... args) {
        if (isDebug) {
            // Formatting happens only while isDebug is true, so a bad format string throws only in
            // debug.
            Log.d(TAG, String.format(s, args));
        }
    }

    public static void w(String s, Object... args) {
        if (isDebug) {
            Log.w(TAG, String.format(s, args));
        }
    }

    public static void e(String s, Object... args) {
        if (isDebug) {
            Log.e(TAG, String.format(s, args));
        }
    }
}
