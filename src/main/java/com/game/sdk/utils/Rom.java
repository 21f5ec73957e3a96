/*
 * Tells the phone's vendor by matching a name, ignoring case, against Build.MANUFACTURER or
 * Build.BRAND. A match on either field is enough, and HUAWEI or HONOR both count as EMUI.
 */
package com.game.sdk.utils;

import android.os.Build;

/**
 * 厂商系统判断
 */
public class Rom {

    public static boolean isEmui() {
        return is("HUAWEI") || is("HONOR");
    }

    public static boolean isVivo() {
        return is("VIVO");
    }

    public static boolean isOppo() {
        return is("OPPO");
    }

    public static boolean isMiui() {
        return is("XIAOMI");
    }

    private static boolean is(String vendor) {
        return vendor.equalsIgnoreCase(Build.MANUFACTURER) || vendor.equalsIgnoreCase(Build.BRAND);
    }
}
