/*
 * Reports the app's package name, version code, version name and label, each looked up for the
 * context's own package. Every getter is static and reads the context that initPackagesInfo
 * stores, so that call must come first. When the package can't be found, the version lookups give
 * "0" instead of throwing.
 */
package com.game.sdk.utils.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 包信息
 */
public class PackagesInfo {
    private static Context mContext;
    private static PackagesInfo instance;
    private static byte[] lock = new byte[0];

    public static PackagesInfo getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PackagesInfo();
                }
            }
        }
        return instance;
    }

    /**
     * 包名
     */
    public static String getPackageName() {
        return mContext.getPackageName();
    }

    /**
     * 应用版本号
     */
    public static String getVersionCode() {
        String versionCode = "";
        try {
            // The int versionCode is turned into text, so 42 becomes "42"; NameNotFoundException
            // gives "0".
            versionCode = String.valueOf(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionCode = "0";
        }
        return versionCode;
    }

    /**
     * 应用版本名称
     */
    public static String getVersionName() {
        String versionName = "";
        try {
            // String.valueOf turns a null versionName into the text "null", not null.
            versionName = String.valueOf(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "0";
        }
        return versionName;
    }

    /**
     * 应用名称
     */
    public static String getAppName() {
        PackageManager pm = null;
        ApplicationInfo info = null;
        try {
            pm = mContext.getApplicationContext()
                    .getPackageManager();
            info = pm.getApplicationInfo(mContext.getPackageName(), 0);
        } catch (Exception e) {
        }
        // Only a failure to get the package manager from the application context returns "" here.
        if (pm == null) {
            return "";
        }
        return (String) pm.getApplicationLabel(info);
    }

    public void initPackagesInfo(Context mContext) {
        PackagesInfo.mContext = mContext;
    }

    private PackagesInfo() {}

}
