/*
 * Forwards install, lifecycle, user, registration and purchase events to the ByteDance AppLog SDK.
 * The calls that reach AppLog or GameReportHelper are gated on UserInformation's isJrtt value
 * being "1". init must run first with a non-empty referer; it builds the AppLog config from the
 * app id held by UserInformation. setPurchase reads a local config file and, when its content is
 * "1", sends a purchase of 1 through reportPurchase.
 */
package com.game.h5.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.game.sdk.utils.FileUtils;
import com.game.sdk.utils.Logger;
import com.game.sdk.utils.UserInformation;

import java.util.HashMap;

/** 第三方数据上报管理 上报的内容：今日头条数据 */
public class ThirdDataReportManager {

  /**
   * Comes from the first getInstance call. setPurchase casts it to Activity, so that first context
   * must be an Activity for it to work.
   */
  private Context context;
  private static ThirdDataReportManager instance;
  private String jrttAppid;
  private String jrttAppName;

  private ThirdDataReportManager(Context ac) {
    context = ac;
  }

  public static ThirdDataReportManager getInstance(Context ac) {
    if (instance == null) {
      instance = new ThirdDataReportManager(ac);
    }
    return instance;
  }

  private boolean isReportData() {
    // Read on every call, so a change to the flag takes effect at once.
    return "1".equals(UserInformation.getInstance().getIsJrtt());
  }

  /** 初始化今日头条上报数据 */
  public void init(String referer) {
    // 数据来源ID为null，忽略
    if (TextUtils.isEmpty(referer)) {
      Logger.e("referer为空，忽略今日头条数据上报");
      return;
    }

    if (!isReportData()) {
      Logger.e("非JRTT，忽略数据上报");
      return;
    }
    // 今日头条app_name为null，忽略
    jrttAppName = UserInformation.getInstance().getJrttAppName();

    // The app name is only checked for emptiness and logged; the config uses the app id and the
    // referer.
    if (TextUtils.isEmpty(jrttAppName)) {
      Logger.e("jrttAppName 为空，忽略数据上报");
      return;
    }
    try {
      jrttAppid = UserInformation.getInstance().getJrttAppId();
    } catch (Exception ex) {
      Logger.e("今日头条appid获取失败");
      return;
    }
    Logger.i("今日头条appid：" + jrttAppid + ",jrttAppName:" + jrttAppName + ",referer:" + referer);
    InitConfig config = new InitConfig(jrttAppid, referer);
    config.setUriConfig(0);
    AppLog.setEnableLog(false);
    config.setEnablePlay(true);
    AppLog.init(context, config);
    AppLog.setHeaderInfo(new HashMap<String, Object>());
  }

  /** 在onResume调用 */
  public void onResume() {
    // 渠道不需要数据上报时
    if (!isReportData()) {
      return;
    }
    AppLog.onResume(context);
  }

  /** 在onPause调用 */
  public void onPause() {
    // 渠道不需要数据上报时
    if (!isReportData()) {
      return;
    }
    AppLog.onPause(context);
  }

  /**
   * 设置用户唯一标识
   *
   * @param uid 用户唯一标识
   */
  public void setUniqueUid(String uid) {
    // 渠道不需要数据上报时
    if (!isReportData()) {
      return;
    }
    AppLog.setUserUniqueID(uid);
  }

  /**
   * 上报注册账号
   *
   * @param registerType 注册类型，phonereg 为手机注册
   */
  public void setRegister(String registerType) {
    // 渠道不需要数据上报时
    if (!isReportData()) {
      return;
    }
    // registerType must be non-null; any value other than "phonereg" is reported as an account
    // registration.
    if (registerType.equals("phonereg")) {
      GameReportHelper.onEventRegister("mobile", true);
    } else {
      GameReportHelper.onEventRegister("account", true);
    }
  }

  /** 上报充值模拟数据 */
  public void setPurchase() {
    String jrttSimulate = "";
    try {
      jrttSimulate = FileUtils.readFile((Activity) context, "jrtt_simulate_file.cfg");
      Logger.i("JRTTSM, jrttSimulate:" + jrttSimulate);
      // Content must equal "1" exactly; the toast appears only when reportPurchase returns true.
      if (jrttSimulate.equals("1") && reportPurchase("1")) {
        Toast.makeText(context, "成功发送今日头条充值模拟数据！", Toast.LENGTH_LONG).show();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** 上报充值信息（判断渠道是否需要上报） */
  public boolean reportPurchase(String money) {
    // 渠道不需要数据上报时
    if (!isReportData()) {
      Logger.d("reportPurchase() jrtt ignore! gameDataType:");
      return false;
    }
    int mon = 0;
    try {

      try {
        // Decimals truncate toward zero, so "6.99" gives 6 and "0.5" gives 0. Unparsable or null
        // input falls back to 1.
        mon = (int) Float.parseFloat(money);
      } catch (Exception e) {
        mon = 1;
      }
      Logger.i("JRTTSM, money:" + mon);

      // The whole-unit amount from above is the last argument; an exception from this call makes
      // the method return false.
      GameReportHelper.onEventPurchase(
          null,
          null,
          null,
          1,
          null,
          "¥",
          true,
          mon);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }
}
