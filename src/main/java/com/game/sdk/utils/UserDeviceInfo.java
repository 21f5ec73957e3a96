/*
 * Collects device, app and referral values read from the UserInformation singleton into an ordered
 * map under short keys, then renders them as one Base64 string. Because the class extends
 * LinkedHashMap, entries keep the order of the constructor's put calls, and that order fixes the
 * order of fields in the encoded string. Values are snapshotted at construction, so a later change
 * in UserInformation, such as a new OAID, needs a new instance to appear.
 */
package com.game.sdk.utils;

import android.util.Base64;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 实现功能：相关设备信息组
 *
 */
public class UserDeviceInfo extends LinkedHashMap<String, Object> implements Serializable {

    public static final long serialVersionUID = 1L;

    /**
     *是否是手机端提交的信息
     */
    public static final String  KEY_IS_CLIENT           = "IC";
    /**
     * 设备平台(android )
     */
    public static final String  KEY_DEVICEFORM          = "DF";
    /**
     * 系统版本
     */
    public static final String  KEY_OS_VERSION          = "OS";
    /**
     * SDK 激活时间
     */
    public static final String  KEY_ACTIVATION_TIME     = "AT";
    /**
     * 设备号
     */
    public static final String  KEY_DEVICE_CODE         = "DC";
    /**
     * The constructor does not fill this key, so getDeviceInfo includes it only when a caller adds
     * it.
     */
    public static final String  KEY_DEVICE_CODE2        = "DC2";
    /**
     * 设备型号
     */
    public static final String  KEY_PHONE_MODEL         = "PM";
    /**
     * 设备浏览器
     */
    public static final String  KEY_BROWSER             = "BW";
    /**
     * 设备激活码
     */
    public static final String  KEY_ACTIVATION_CODE     = "AC";
    /**
     * 设备分辨率
     */
    public static final String  KEY_RESOLUTION          = "RL";
    /**
     * 应用包名
     */
    public static final String  KEY_PACKAGE_NAME        = "PN";
    /**
     * 应用版本
     */
    public static final String  KEY_PACKAGE_VERSION     = "PV";
    /**
     * 应用版本名
     */
    public static final String  KEY_SDK_VERSION      = "SDKV";
    /**
     * 应用 iso idfa 苹果广告ID
     */
    public static final String  KEY_IDFA = "IDFA";
    /**
     * md5后的AndroidId
     */
    public static final String  KEY_ANDROIDID = "ADID";
    /**
     * 原始AndroidId
     */
    public static final String  KEY_UEANDROIDID = "UEADID";
    /**
     * IMEI
     */
    public static final String  KEY_IMEI = "IMEI";
    /**
     * OAID
     */
    public static final String  KEY_OAID = "OAID";
    /**
     * SDK 初始化传参
     */
    public static final String  KEY_SDK_RF = "SDK_RF";
    /**
     * SDK 初始化传参
     */
    public static final String  KEY_SDK_RFP = "SDK_RFP";
    /**
     * SDK 初始化传参
     */
    public static final String  KEY_SDK_ADP = "SDK_ADP";

    /**
     * Fills every other key in a fixed order. Browser and IDFA are always empty strings, and IC is
     * always "1" to mark client-submitted data. The remaining values come from UserInformation,
     * whose activation time and GUID lookups read through the context stored by its initUserInfo.
     */
    public UserDeviceInfo() {

        put(KEY_IS_CLIENT, "1");
        put(KEY_DEVICEFORM, "android");
        put(KEY_OS_VERSION, UserInformation.getInstance().getOSVersion());
        put(KEY_ACTIVATION_TIME, UserInformation.getInstance().getActivationTime());
        put(KEY_DEVICE_CODE, UserInformation.getInstance().getDeviceCode());
        put(KEY_PHONE_MODEL, UserInformation.getInstance().getPhoneModel());
        put(KEY_BROWSER, "");
        put(KEY_ACTIVATION_CODE, UserInformation.getInstance().getGuid());
        put(KEY_RESOLUTION, UserInformation.getInstance().getScreenResolution());
        put(KEY_PACKAGE_NAME, UserInformation.getInstance().getPackageName());
        put(KEY_PACKAGE_VERSION, UserInformation.getInstance().getVersionCode());
        put(KEY_SDK_VERSION, UserInformation.getInstance().getVersionName());
        put(KEY_IDFA, "");
        put(KEY_ANDROIDID, UserInformation.getInstance().getAndroidID());
        put(KEY_UEANDROIDID, UserInformation.getInstance().getUeAndroidID());
        put(KEY_IMEI, UserInformation.getInstance().getImei());
        put(KEY_OAID, UserInformation.getInstance().getOAID());
        put(KEY_SDK_RF, UserInformation.getInstance().getReferer());
        put(KEY_SDK_RFP, UserInformation.getInstance().getRefererParam());
        put(KEY_SDK_ADP, UserInformation.getInstance().getAdparam());
    }

    /**
     * 设备信息，key=value以|连接后Base64编码
     */
    public String getDeviceInfo() {
        // Builds key=value pairs each followed by "|", e.g. "IC=1|DF=android|OS=...", with null
        // values written as empty strings.
        StringBuilder deviceInfo = new StringBuilder();
        Set<Map.Entry<String, Object>> entries = entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            String key = entry.getKey();
            Object value = entry.getValue();
            value = value != null ? value : "";
            deviceInfo.append(key).append("=").append(value).append("|");
        }
        // Drops the separator left after the last pair.
        String plainInfo = deviceInfo.toString().substring(0, deviceInfo.toString().length() - 1);
        // NO_WRAP keeps the Base64 output on one line with no newline characters. getBytes uses
        // the platform default charset, which is UTF-8 on Android.
        return Base64.encodeToString(plainInfo.getBytes(), Base64.NO_WRAP);
    }
}
