/*
 * Builds the common request parameters as one JSON object from UserInformation and the current
 * time, then copies each Bundle entry on top. toString gives the JSON text that DataReportManager
 * turns into a form.
 */
package com.game.sdk.utils;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 请求公共参数：渠道、游戏、应用与设备信息，加上 Bundle 中的每一项
 */
public class HttpEntity {

    private final JSONObject json = new JSONObject();

    public HttpEntity(Bundle bundle) {
        UserInformation info = UserInformation.getInstance();
        try {
            // org.json removes a key whose value is null, so a getter that returns null leaves
            // that field out.
            json.put("platform", info.getPlatform());
            json.put("pt_code", info.getPTCode());
            json.put("referer", info.getReferer());
            json.put("referer_param", info.getRefererParam());
            json.put("ad_param", info.getAdparam());
            json.put("game_id", info.getGameId());
            json.put("cgame_id", info.getCgameId());
            json.put("package_name", info.getPackageName());
            json.put("version_code", info.getVersionCode());
            json.put("version_name", info.getVersionName());
            json.put("device_code", info.getDeviceCode());
            json.put("oaid", info.getOAID());
            json.put("os", info.getDevicePlatform());
            json.put("os_version", info.getOSVersion());
            json.put("model", info.getPhoneModel());
            json.put("network", info.getNetWorkType());
            json.put("time", CommonUtils.getTimeSecond());
            // Bundle entries go after the common fields, so a bundle key such as "time" replaces
            // the common value.
            JSONObject extra = new JSONObject(SDKUtil.bundle2Json(bundle));
            Iterator<String> keys = extra.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                json.put(key, extra.get(key));
            }
        } catch (JSONException e) {
            // A failure stops the filling at that point, and the object keeps the fields put so
            // far.
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
