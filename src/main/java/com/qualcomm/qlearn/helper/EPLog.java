/*
 * Forwards a tag and message to the matching android.util.Log level, one static method per level,
 * but only while LOGGING is true; with it false, every call returns without writing anything.
 */
package com.qualcomm.qlearn.helper;

import android.util.Log;

public class EPLog {
    /**
     * Callers still build their message strings before each call, even though nothing is written
     * while this is false.
     */
    public static final boolean LOGGING = false;

    public static void wtf(String tag, String message) {
        if (LOGGING) {
            Log.wtf(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (LOGGING) {
            Log.e(tag, message);
        }
    }

    public static void w(String tag, String message) {
        if (LOGGING) {
            Log.w(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (LOGGING) {
            Log.i(tag, message);
        }
    }

    public static void d(String tag, String message) {
        if (LOGGING) {
            Log.d(tag, message);
        }
    }

    public static void v(String tag, String message) {

        if (LOGGING) {
            Log.v(tag, message);
        }
    }

}
