/*
 * Sends event, activation and online-time reports to GameConfig.REPORT_URL. Each report method
 * fills a Bundle tagged with an action. post merges that Bundle with HttpEntity's common
 * parameters, flattens the JSON into a map and posts it as a form through SDKNetworkApi, whose
 * outcome is only logged.
 */
package com.game.h5.manager;

import android.content.Context;
import android.os.Bundle;

import com.game.h5.GameConfig;
import com.game.h5.model.TrackEventEnum;
import com.game.sdk.net.SDKNetworkApi;
import com.game.sdk.utils.HttpEntity;
import com.game.sdk.utils.Logger;
import com.game.sdk.utils.UserDeviceInfo;
import com.game.sdk.utils.UserInformation;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/** 数据上报管理：事件、激活、在线时长，发往 GameConfig.REPORT_URL */
public class DataReportManager {

  private static DataReportManager instance;

  private DataReportManager() {}

  /**
   * The context is not used; one shared instance is made on the first call.
   */
  public static DataReportManager getInstance(Context ac) {
    if (instance == null) {
      instance = new DataReportManager();
    }
    return instance;
  }

  /** 事件上报 */
  public void reportEvent(TrackEventEnum event, String data) {
    Bundle bundle = new Bundle();
    bundle.putString("action", "event");
    bundle.putString("event", event.name());
    bundle.putString("data", data);
    post(bundle);
  }

  /** 激活上报 */
  public void reportActiveData() {
    Bundle bundle = new Bundle();
    bundle.putString("action", "active");
    bundle.putString("device_info", new UserDeviceInfo().getDeviceInfo());
    bundle.putString("activation_time", UserInformation.getInstance().getActivationTime());
    post(bundle);
  }

  /** 在线时长上报：本次启动以来的秒数 */
  public void reportTimeOnline() {
    // Seconds since startup, e.g. now 1000 and a startup time of 940 give "60"; getTcStartupTime
    // is taken to be in seconds.
    long online = System.currentTimeMillis() / 1000 - UserInformation.getInstance().getTcStartupTime();
    Bundle bundle = new Bundle();
    bundle.putString("action", "online");
    bundle.putString("guid", UserInformation.getInstance().getGuidForOnline());
    bundle.putString("online_time", String.valueOf(online));
    post(bundle);
  }

  /** Posts HttpEntity's common parameters with the bundle's entries as a form. */
  private void post(Bundle bundle) {
    // Read up front so that the callbacks can name the report in the log.
    final String action = bundle.getString("action");
    HashMap<String, Object> params = new HashMap<>();
    try {
      // The JSON round trip merges the common fields and the bundle entries, with bundle entries
      // winning on a shared key.
      JSONObject json = new JSONObject(new HttpEntity(bundle).toString());
      Iterator<String> keys = json.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        params.put(key, json.get(key));
      }
    } catch (JSONException e) {
      // On a JSONException the form is still posted, with whatever keys were copied so far,
      // possibly none.
      e.printStackTrace();
    }
    // Each outcome is only logged; nothing is retried.
    new SDKNetworkApi(
            new SDKNetworkApi.SDKNetworkCallback() {
              @Override
              public void onSDKSuccess(JSONObject callbackSuccess) {
                Logger.i("report " + action + " => " + callbackSuccess);
              }

              @Override
              public void onServerError(String msg) {
                Logger.e("report " + action + " server error: " + msg);
              }

              @Override
              public void onNetworkError() {
                Logger.e("report " + action + " network error");
              }
            })
        .postRequest(GameConfig.REPORT_URL, params);
  }
}
