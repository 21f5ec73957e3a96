package com.game.h5;

import android.content.Context;
import android.net.Uri;

import com.game.sdk.utils.UserDeviceInfo;
import com.game.sdk.utils.UserInformation;

/**
 * The game's addresses: its start URL from channel.cfg, the Referer for pay pages, and the report
 * and pay servers, which a run or a test may point elsewhere.
 */
public class GameConfig {

    /** When set, it replaces the default Referer of the pay page. */
    public static String NEW_REQUEST_REFERER = "";

    /** 数据上报地址 */
    public static String REPORT_URL = "http://localhost:8080/sdk/report";

    /** 支付结果查询地址，%s 为订单号 */
    public static String PAY_QUERY_URL = "https://paysdk.37.com/paygate.php?c=query&a=order_pay&order_id=%s";

    /**
     * GAME_URL with the device info added as the query parameter device_info.
     */
    public static String getGameInURL(Context context) {
        return Uri.parse(UserInformation.getInstance().getGameUrl()).buildUpon()
                .appendQueryParameter("device_info", new UserDeviceInfo().getDeviceInfo())
                .build().toString();
    }

    /**
     * The scheme and host of the game URL, e.g. "https://h5.example.com".
     */
    public static String getNameDefaultRefererDomain() {
        Uri uri = Uri.parse(UserInformation.getInstance().getGameUrl());
        return uri.getScheme() + "://" + uri.getHost();
    }
}
