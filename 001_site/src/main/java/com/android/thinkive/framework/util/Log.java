/*
 * Forwards messages to android.util.Log at info or debug level under the fixed tag thinkive.
 */
package com.android.thinkive.framework.util;

public class Log {

    private static final String TAG = "thinkive";

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }
}
