/*
 * Forwards app start, order count and purchase amount to GDTAction, only when UserInformation's
 * GDT init flag is exactly "1"; otherwise each method returns at once. initGdtInOncreate must run
 * first so that GDTAction has its action id and secret key.
 */
package com.game.h5.manager;

import android.app.Activity;

import com.game.sdk.utils.Logger;
import com.game.sdk.utils.UserInformation;
import com.qq.gdt.action.ActionParam;
import com.qq.gdt.action.ActionType;
import com.qq.gdt.action.GDTAction;

import org.json.JSONObject;

/** 广点通数据上报：只在 game.cfg 的 IS_INIT_GDT 为 1 时 */
public class GDTReportManager {

  private static GDTReportManager instance;

  private GDTReportManager() {}

  public static GDTReportManager getInstance() {
    if (instance == null) {
      instance = new GDTReportManager();
    }
    return instance;
  }

  private boolean isReportData() {
    // A null flag or any value other than "1" turns reporting off.
    return "1".equals(UserInformation.getInstance().getGdtInit());
  }

  /** 在 onCreate 初始化 */
  public void initGdtInOncreate(Activity activity) {
    if (!isReportData()) {
      return;
    }
    GDTAction.init(
        activity.getApplicationContext(),
        UserInformation.getInstance().getGdtActionId(),
        UserInformation.getInstance().getGdtSecretKey());
  }

  /** 上报启动 */
  public void reportAppStart(Activity activity) {
    if (!isReportData()) {
      return;
    }
    GDTAction.logAction(ActionType.START_APP);
  }

  /** 上报支付次数 */
  public void reportGDTPayNumData() {
    if (!isReportData()) {
      return;
    }
    GDTAction.logAction(ActionType.COMPLETE_ORDER);
  }

  /** 上报支付金额（元），以分上报 */
  public void reportGDTPayData(String money) {
    if (!isReportData()) {
      return;
    }
    try {
      JSONObject params = new JSONObject();
      // Converts yuan to fen: "6.48" becomes 648, and rounding absorbs the float error of the
      // multiplication.
      params.put(ActionParam.Key.PURCHASE_PRICE, Math.round(Float.parseFloat(money) * 100));
      GDTAction.logAction(ActionType.PURCHASE, params);
    } catch (Exception e) {
      // A null or non-numeric amount is logged here, and nothing is sent.
      Logger.e("reportGDTPayData money:" + money + " " + e);
    }
  }
}
