/*
 * Reports device facts: screen resolution, model, brand, manufacturer, the build serial and the
 * IMEI. Every getter is static; model, brand, manufacturer and serial come straight from Build
 * fields. getScreenResolution and getIMEI read the static context that initDeviceInfo sets, so
 * that call must come first. The singleton itself holds no state.
 */
package com.game.sdk.utils.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 设备信息
 */
public class DeviceInfo {
    private static Context mContext;
    private static DeviceInfo instance;
    private static byte[] lock = new byte[0];

    public static DeviceInfo getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    /**
     * 获取屏幕分辨率
     */
    public static String getScreenResolution() {
        // mContext is used here without a null check, so initDeviceInfo must have run.
        final WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        if (windowManager == null) {
            return "";
        }
        // From API 18 up (strictly above JELLY_BEAN_MR1) getRealMetrics counts the whole display
        // including system bars; older versions use getMetrics, the area left to the app. The
        // result reads like "1080x2340".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            windowManager.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * 手机型号
     */
    public static String getPhoneModel() {
        // Removes every space, so "Pixel 7" becomes "Pixel7"; a null or empty model gives "".
        return TextUtils.isEmpty(Build.MODEL) ?  "" : Build.MODEL.replaceAll(" ", "");
    }

    /**
     * 手机品牌
     */
    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static String getPhoneManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 设备序列号
     */
    @SuppressLint({"HardwareIds"})
    public static String getSimSerialNumber() {
        return Build.SERIAL;
    }


    /**
     * IMEI
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI() {

        // Catch exceptions, e.g. when the phone permission is missing
        String IMEI = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId is called twice; a null result leaves IMEI as "", and any exception also
            // ends in "".
            if(telephonyManager!=null && telephonyManager.getDeviceId() != null) {
                IMEI = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            IMEI = "";
        }
        return IMEI;
    }

    public void initDeviceInfo(Context mContext) {
        DeviceInfo.mContext = mContext;
    }

    private DeviceInfo() {}

}
