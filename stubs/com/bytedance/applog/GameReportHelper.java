/*
 * Stand-in for the Toutiao analytics SDK's GameReportHelper (not served): it sends nothing and
 * logs each event it is given.
 */
package com.bytedance.applog;

import android.util.Log;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        Log.i(AppLog.TAG, "onEventRegister " + method + ", " + isSuccess);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean isSuccess, int amount) {
        Log.i(AppLog.TAG, "onEventPurchase num=" + num + ", currency=" + currency
                + ", success=" + isSuccess + ", amount=" + amount);
    }
}
