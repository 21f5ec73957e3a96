/*
 * Reports OS version, API level, default locale language and country, time zone name and the
 * Android ID. All but getAndroidID are static and need no context; getAndroidID reads the context
 * that initSystemInfo sets.
 */
package com.game.sdk.utils.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.game.sdk.utils.Logger;

import java.util.Locale;
import java.util.TimeZone;

/**
 * 系统
 */
public class SystemInfo {
    private static Context mContext;
    private static SystemInfo instance;
    private static byte[] lock = new byte[0];

    public static SystemInfo getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SystemInfo();
                }
            }
        }
        return instance;
    }

    /**
     * Android操作系统版本
     */
    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Android API Level
     */
    public static String getOSApiLevel() {
        // The API level as text, so 28 becomes "28".
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * 系统语言
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 系统国家
     */
    public static String getSystemCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * 时区
     */
    public static String getTimeZone() {
        // Gives the long display name in the default locale, not a zone ID such as
        // "Asia/Shanghai".
        return TimeZone.getDefault().getDisplayName();
    }

    public void initSystemInfo(Context mContext) {
        SystemInfo.mContext = mContext;
    }

    /**
     * android_id
     */
    @SuppressLint({"HardwareIds"})
    public String getAndroidID() {
        String android_id = "";
        try {
            // Any exception, such as one from a context not yet set, is logged and gives "".
            android_id = Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            android_id = "";
            Logger.d("---getAndroidID--------Exception------" + e.getMessage());
        }
        return android_id;
    }

    private SystemInfo() {}
}
