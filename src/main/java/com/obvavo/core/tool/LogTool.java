/*
 * Thin wrappers over android.util.Log. The one-argument e() logs under the fixed DEFAULT_TAG; the
 * others pass the caller's tag through.
 */
package com.obvavo.core.tool;

import android.util.Log;

public class LogTool {
    private static final String DEFAULT_TAG = "Obvavo";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg) {
        Log.e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
