/*
 * Writes log lines to android.util.Log under the fixed tag LOG_TAG and puts the caller's tag
 * inside the message text. Every v/d/i/w/e overload funnels into logMsg. The only filter is the
 * global DEBUG switch, so no per-level threshold applies.
 */
package com.game.h5;

import android.util.Log;

public final class LogHelper {
    public static final String LOG_TAG = "H5SDK";
    private static final int LOG_VISIBLE = Log.VERBOSE;
    /**
     * Starts true, so logging is on until showLog(false) is called; being static, the switch
     * applies to every caller at once.
     */
    private static boolean DEBUG = true;
    private static final int LOG_INVISIBLE = LOG_VISIBLE + 5;

    public static void showLog(boolean isShow) {
        DEBUG = isShow;
    }

    public static void v(String tag, String msg) {
        v(tag, msg, null);
    }

    public static void v(String tag, String msg, Throwable e) {
        logMsg(tag, msg, Log.VERBOSE, e);
    }

    public static void d(String tag, String msg) {
        d(tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable e) {
        logMsg(tag, msg, Log.DEBUG, e);
    }

    public static void i(String tag, String msg) {
        i(tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable e) {
        logMsg(tag, msg, Log.INFO, e);
    }

    public static void w(String tag, String msg) {
        w(tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable e) {
        logMsg(tag, msg, Log.WARN, e);
    }

    /**
     * Logs the throwable with an empty message, producing "[]" after its text.
     */
    public static void w(String tag, Throwable e) {
        w(tag, "", e);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable e) {
        logMsg(tag, msg, Log.ERROR, e);
    }

    public static void e(String tag, Throwable e) {
        e(tag, "", e);
    }

    /**
     * Formats as "---tag---msg", or with a throwable "---tag---<e.toString()>:  [msg]". For
     * example, tag JsApi and msg x give "---JsApi---x". Only toString() of the throwable is
     * written, not its stack trace. A level matching none of the five cases logs nothing.
     */
    private static void logMsg(String tag, String msg, int level, Throwable e) {

        if (!DEBUG) {
            return;
        }

        switch (level) {
            case Log.VERBOSE:
                if (e != null)
                    Log.v(LOG_TAG, "---" + tag + "---" + e.toString() + ":  [" + msg + "]");
                else
                    Log.v(LOG_TAG, "---" + tag + "---" + msg);
                break;
            case Log.DEBUG:
                if (e != null)
                    Log.d(LOG_TAG, "---" + tag + "---" + e.toString() + ":  [" + msg + "]");
                else
                    Log.d(LOG_TAG, "---" + tag + "---" + msg);
                break;
            case Log.INFO:
                if (e != null)
                    Log.i(LOG_TAG, "---" + tag + "---" + e.toString() + ":  [" + msg + "]");
                else
                    Log.i(LOG_TAG, "---" + tag + "---" + msg);
                break;
            case Log.WARN:
                if (e != null)
                    Log.w(LOG_TAG, "---" + tag + "---" + e.toString() + ":  [" + msg + "]");
                else
                    Log.w(LOG_TAG, "---" + tag + "---" + msg);
                break;
            case Log.ERROR:
                if (e != null)
                    Log.e(LOG_TAG, "---" + tag + "---" + e.toString() + ":  [" + msg + "]");
                else
                    Log.e(LOG_TAG, "---" + tag + "---" + msg);
                break;
        }
    }
}
