package com.taltavik.rvs.internal;

import android.util.Log;

/**
 * The SDK's log: the tag is the class's simple name, the text starts with the method.
 */
public class RvsLog {
    public static void i(Class<?> cls, String method, String msg) {
        Log.i(cls.getSimpleName(), method + " " + msg);
    }

    public static void e(Class<?> cls, String method, String msg) {
        Log.e(cls.getSimpleName(), method + " " + msg);
    }
}
