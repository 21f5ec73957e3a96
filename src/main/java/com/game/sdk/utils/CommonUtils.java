/*
 * Small helpers: a toast through SDKUtil, the current Unix time in whole seconds as text, and a
 * new random UUID string on every call.
 */
package com.game.sdk.utils;

import android.content.Context;

import java.util.UUID;

/**
 * 通用工具
 */
public class CommonUtils {

    public static void showToast(Context context, String msg) {
        SDKUtil.showToastByData(context, msg);
    }

    /**
     * 当前时间，单位秒
     */
    public static String getTimeSecond() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String getGUID() {
        return UUID.randomUUID().toString();
    }
}
