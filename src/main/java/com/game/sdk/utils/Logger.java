package com.game.sdk.utils;

import com.game.h5.LogHelper;

/**
 * The SDK's log: every line goes through LogHelper under one tag, so LogHelper.showLog switches
 * it too.
 */
public class Logger {

    public static final String TAG = "SDK";

    public static void i(String msg) {
        LogHelper.i(TAG, msg);
    }

    public static void d(String msg) {
        LogHelper.d(TAG, msg);
    }

    public static void w(String msg) {
        LogHelper.w(TAG, msg);
    }

    public static void e(String msg) {
        LogHelper.e(TAG, msg);
    }
}
