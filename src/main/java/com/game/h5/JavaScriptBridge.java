/*
 * Supplies values to page script via @JavascriptInterface methods. Each method returns a string
 * and catches its own failures, so script gets a value even when reading the data fails.
 */
package com.game.h5;

import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.game.sdk.utils.ApplicationPrefUtils;
import com.game.sdk.utils.HttpEntity;
import com.game.sdk.utils.Logger;
import com.game.sdk.utils.UserInformation;

import org.json.JSONException;
import org.json.JSONObject;

class JavaScriptBridge {

    /**
     * Used only to read the stored active-time preference.
     */
    private Context context = null;
    public static final String TAG = "JsApi";

    public JavaScriptBridge(Context context) {
        this.context = context;
    }

    /**
     * Returns HttpEntity's string form built from an empty Bundle; returns "" if building it
     * throws.
     */
    @JavascriptInterface
    public String sdkGetAppInfo(JSONObject arg) {

        LogHelper.i(TAG, "----JsCallNative js call native function:sdkGetAppInfo");

        String result = "";
        try {
            result = new HttpEntity(new Bundle()).toString();
            Logger.i("sdkGetAppInfo => " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取在线时长
     */
    @JavascriptInterface
    public String sdkGetOnlineTime(JSONObject arg) throws JSONException {

        // Stays 0 if any step below throws, for example when the stored value is not an integer.
        int onlineTime = 0;
        try {
            LogHelper.i(TAG, "----js call native function:sdkGetOnlineTime:");
            final long currentTime = System.currentTimeMillis() / 1000;
            // 取得登录时间
            final long tc = UserInformation.getInstance().getTcLoginTime();
            // 取得本地保存的时长
            String tcStr = ApplicationPrefUtils.getString(context,
                    ApplicationPrefUtils.APP_DATA,
                    ApplicationPrefUtils.PREFIX_ACTIVETIME, "0");

            // A login time of 0 means no session start is recorded, so only the stored total is
            // reported.
            if (tc == 0) {
                onlineTime = Integer.valueOf(tcStr);
            } else {
                // currentTime is in seconds and tc is subtracted from it directly, so both are
                // treated as seconds. For example, now 1000, tc 400 and stored "50" give 650.
                onlineTime = (int) (currentTime - tc) + Integer.valueOf(tcStr);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject json = new JSONObject();

        try {
            // The time is sent as a string; versioncode is put in with whatever type
            // UserInformation returns.
            json.put("onlineTime", String.valueOf(onlineTime));
            json.put("versioncode", UserInformation.getInstance().getVersionCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = json.toString();

        LogHelper.i(TAG, "----js call native function:sdkGetOnlineTime: " + result);
        return result;
    }

}
