/*
 * Stand-in for the GDT action SDK (not served): it sends nothing and logs each action it is given,
 * so that a run shows it.
 */
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class GDTAction {

    private static final String TAG = "GDTAction";

    public static void init(Context context, String actionId, String secretKey) {
        Log.i(TAG, "init " + actionId);
    }

    public static void logAction(String actionType) {
        Log.i(TAG, "logAction " + actionType);
    }

    public static void logAction(String actionType, JSONObject params) {
        Log.i(TAG, "logAction " + actionType + " " + params);
    }
}
