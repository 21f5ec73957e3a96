/*
 * Starts an app payment by launching a WeChat mini program through the OpenSDK, then polls a
 * server for each recorded order's result. init registers the IWXAPI, and goAppPay checks that
 * state before posting the launch to the main thread. setPayInfo queues orders in a static list,
 * and getPayResult starts a Timer that calls getPayCallBackResult every 2 s. For each order whose
 * backoff interval has passed, it sends a query through callbackPayResult on a short-lived looper
 * thread. Replies update or remove list entries, and the timer cancels itself once the list is
 * empty. The list is guarded by the PayManager monitor in setPayInfo, getPayCallBackResult and the
 * reply handler.
 */
package com.game.h5.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.game.h5.GameActivity;
import com.game.h5.GameConfig;
import com.game.sdk.net.SDKNetworkApi;
import com.game.sdk.utils.CommonUtils;
import com.game.sdk.utils.Logger;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/** 支付管理器 (App支付：微信) */
public class PayManager {
  /**
   * Static and overwritten by every init call, including with an empty id.
   */
  public static String APP_ID = "";
  private IWXAPI api;
  /**
   * Becomes true only after init receives a non-empty app id.
   */
  private boolean isSupportAppPay = false;

  private static PayManager instance;

  /**
   * Entries leave the list on a code-1 reply, on any code other than 0 or 1, or after too many
   * pending replies.
   */
  private static List<PayInfo> listPayInfo = new ArrayList<>();
  private static int maxRequestCount = 6;

  private TimerTask timerTask;
  private Timer timer;
  /**
   * Static guard that stops startTimer from scheduling twice; only cancelTimer resets it.
   */
  private static boolean timerRun; // 查询时间轮询标志

  private PayManager() {}

  public static PayManager getInstance() {
    if (instance == null) {
      synchronized (PayManager.class) {
        if (instance == null) {
          instance = new PayManager();
        }
      }
    }
    return instance;
  }

  /**
   * SDK启动初始化
   *
   * @param appID
   */
  public void init(Context ac, String appID) {
    Logger.i("PayManager init(),appid:" + appID);
    APP_ID = appID;
    // An empty id disables app pay but leaves any api registered by an earlier init in place.
    if (TextUtils.isEmpty(appID)) {
      isSupportAppPay = false;
      return;
    }
    // 通过WXAPIFactory工厂，获取IWXAPI的实例
    api = WXAPIFactory.createWXAPI(ac, appID, false);
    // 将该app注册到微信
    api.registerApp(appID);
    isSupportAppPay = true;
  }

  public boolean isSupportAppPay() {
    return isSupportAppPay;
  }

  /**
   * App支付拉起小程序
   *
   * @param orderJson
   */
  public void goAppPay(final JSONObject orderJson) {
    Logger.i("goAppPay()");

    // This toast is posted before any check, so it appears even when the checks below reject the
    // payment.
    new Handler(Looper.getMainLooper())
        .post(
            new Runnable() {
              @Override
              public void run() {
                CommonUtils.showToast(GameActivity.getInstance(), "开始appPay");
              }
            });

    // The checks run in this order: support flag, then api instance, then order JSON; the first
    // one to fail shows its toast and stops.
    if (!isSupportAppPay()) {
      Logger.e("AppPay not support! goAppPay fail!");
      CommonUtils.showToast(GameActivity.getInstance(), "App支付环境异常，请联系客服处理~ ");
      return;
    }
    if (api == null) {
      Logger.e("wx api not init! goAppPay fail!");
      CommonUtils.showToast(GameActivity.getInstance(), "App支付尚未初始化，请联系客服处理~ ");
      return;
    }
    if (orderJson == null || TextUtils.isEmpty(orderJson.toString())) {
      CommonUtils.showToast(GameActivity.getInstance(), "App支付参数为空");
      return;
    }
    // The mini-program request is sent from the main thread.
    new Handler(Looper.getMainLooper())
        .post(
            new Runnable() {
              @Override
              public void run() {
                doAppRealPay(orderJson);
              }
            });
  }

  /** App支付-执行支付 */
  private void doAppRealPay(JSONObject orderJson) {

    String orderJsonStr = orderJson == null ? "" : orderJson.toString();
    Logger.i("goAppPay() doAppRealPay:" + orderJsonStr);

    if (orderJson == null || TextUtils.isEmpty(orderJson.toString())) {
      Logger.e("doAppRealPay() App支付参数为空");
      return;
    }
    String appId = orderJson.optString("app_id", "");
    String originId = orderJson.optString("original_id", "");
    String prepayId = orderJson.optString("prepay_id", "");

    // All three keys must be non-empty. For example, app_id "a1" and prepay_id "p9" give the path
    // "pages/index/index?appId=a1&prepayId=p9", and original_id becomes the userName.
    if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(prepayId) || TextUtils.isEmpty(originId)) {
      CommonUtils.showToast(GameActivity.getInstance(), "支付失败，缺少必要参数[-1]");
      return;
    }

    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();

    // 拉起的小程序的username
    String path = "pages/index/index?appId=" + appId + "&prepayId=" + prepayId;
    req.userName = originId;
    req.path = path;
    // 可选打开 开发版，体验版和正式版
    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;

    api.sendReq(req);
  }

  /**
   * A missing order_id stores an empty id. Duplicate ids are allowed, but reply matching only ever
   * finds the first one. New entries start with count 0 and time 0.
   */
  public synchronized void setPayInfo(JSONObject orderJson) {
    String mOrderId = orderJson.optString("order_id", "");
    String mMoney = orderJson.optString("money", "");

    PayInfo payInfo = new PayInfo();
    payInfo.setOrderId(mOrderId);
    payInfo.setMoney(mMoney);

    listPayInfo.add(payInfo);
  }

  /** 获取支付结果：开始轮询查询 */
  public void getPayResult() {
    // Both steps are guarded, so calling this again while polling reuses the running timer.
    initTimer();
    startTimer();
  }

  /** 暂停支付结果查询 */
  public void pausePayResult() {
    // Drops the timer objects entirely, because a cancelled java.util.Timer cannot be scheduled
    // again; the next getPayResult builds new ones.
    cancelTimer();
  }

  /**
   * 支付结果回调
   *
   * @param requestHashMap
   */
  public void callbackPayResult(final HashMap<String, Object> requestHashMap) {
    if (requestHashMap == null) {
      return;
    }
    // order_no must be a non-empty String or the cast fails. The runnable also calls toString on
    // money, so that key must be present.
    if (TextUtils.isEmpty((String) requestHashMap.get("order_no"))) {
      return;
    }

    Runnable r =
        new Runnable() {
          @Override
          public void run() {
            final String mOrderId = requestHashMap.get("order_no").toString();
            final String mMoney = requestHashMap.get("money").toString();
            // The order id is substituted into GameConfig.PAY_QUERY_URL with String.format.
            String urlAllPath = String.format(GameConfig.PAY_QUERY_URL, mOrderId);
            SDKNetworkApi request =
                new SDKNetworkApi(
                    new SDKNetworkApi.SDKNetworkCallback() {
                      @Override
                      public void onSDKSuccess(JSONObject callbackSuccess) {
                        // The list is also read by the timer and filled by setPayInfo.
                        synchronized (PayManager.this) {
                          Logger.i(
                              " getPayResult type: " + ",callbackSuccess:" + callbackSuccess.toString());

                          String mPayMsg = callbackSuccess.optString("msg");
                          // Matches the first entry with this order id; if none remains (for
                          // example, an earlier reply removed it), the reply is ignored.
                          int index = -1;
                          for (int i = 0; i < listPayInfo.size(); i++) {
                            if (listPayInfo.get(i).getOrderId().equals(mOrderId)) {
                              index = i;
                              break;
                            }
                          }
                          // 冗余检验
                          if (index == -1) {
                            return;
                          }
                          // Code 1 reports the payment and removes the entry; code 0 means
                          // pending; any other code removes the entry.
                          if (1 == callbackSuccess.optInt("code")) {
                            GDTReportManager.getInstance().reportGDTPayNumData();
                            GDTReportManager.getInstance().reportGDTPayData(mMoney);

                            // 移除元素
                            listPayInfo.get(index).setIsSuccess(true);
                            listPayInfo.remove(index);
                          } else if (callbackSuccess.optInt("code") == 0) {
                            // 如果支付不成功, 增加次数并记录时间
                            int requestCount = listPayInfo.get(index).getRequestCount();
                            if (requestCount == 1) { // 记录开始时间
                              listPayInfo
                                  .get(index)
                                  .setRequestTime((int) (System.currentTimeMillis() / 1000));
                            }
                            // 记录次数
                            listPayInfo.get(index).setRequestCount(requestCount + 1);
                            // 订单失败, 记录false
                            listPayInfo.get(index).setIsSuccess(false);

                            // 如果超过最大查询次数, 删除
                            if (requestCount >= maxRequestCount) {
                              listPayInfo.remove(index);
                            }
                          } else {
                            // 其他代码, 不再请求
                            listPayInfo.get(index).setIsSuccess(true);
                            listPayInfo.remove(index);
                          }
                        }
                      }

                      // Server and network errors leave the entry unchanged, so it is queried
                      // again once its interval elapses.
                      @Override
                      public void onServerError(String msg) {}

                      @Override
                      public void onNetworkError() {}
                    });

            HashMap<String, Object> map = new HashMap<>();
            map.put("timeStamp", "" + System.currentTimeMillis());
            request.postRequest(urlAllPath, map);
          }
        };

    // Looper.prepare lets a Handler be created on this new thread. Both messages are due after 100
    // ms, and equal-time messages run in posting order, so r runs before the quit.
    Thread thread =
        new Thread() {
          @Override
          public void run() {
            Looper.prepare();
            Handler handler = new Handler();
            handler.postDelayed(r, 100);
            // The looper ends once the query is sent; its answer comes back on NetworkUtils' handler.
            handler.postDelayed(
                new Runnable() {
                  @Override
                  public void run() {
                    Looper.myLooper().quit();
                  }
                },
                100);
            Looper.loop();
          }
        };
    thread.start();
  }

  /** 获取支付结果回调 */
  private synchronized void getPayCallBackResult() {
    // An empty list stops polling; the timer is rebuilt only by the next getPayResult.
    if (listPayInfo.size() == 0) {
      cancelTimer();
      return;
    }

    for (int i = 0; i < listPayInfo.size(); i++) {
      int requestCount = listPayInfo.get(i).getRequestCount();

      // 如果超过了最大查询次数, 不再查询
      if (requestCount > maxRequestCount) {
        listPayInfo.get(i).setIsSuccess(true);
        continue;
      }
      // 如果还没到达指定请求间隔, 不请求
      int startTime = listPayInfo.get(i).getRequestTime();
      int currentRequestTime = (int) (System.currentTimeMillis() / 1000);
      // The interval is 2^count seconds, for example 1 s at count 0 and 8 s at count 3. Because
      // the start time stays 0 until the second pending reply, the elapsed value is then the full
      // epoch seconds, so those early queries go out on every tick. The count changes only when a
      // reply arrives.
      int requestSpaceTime = (int) Math.pow(2, requestCount);

      // 如果间隔时间超过了(指数级), 请求回调查询
      if ((currentRequestTime - startTime) >= requestSpaceTime) {
        HashMap<String, Object> map = new HashMap<>();
        try {
          map.put("order_no", listPayInfo.get(i).getOrderId());
          map.put("money", listPayInfo.get(i).getMoney());
          // Each due order gets its own query thread on every tick that finds it due.
          callbackPayResult(map);
        } catch (Exception e) {
        }
      }
    }
  }

  /** 计时器初始化 */
  private void initTimer() {
    // Builds new objects only when both are null, that is, initially or after cancelTimer.
    if (null == timer && null == timerTask) {
      timer = new Timer();
      timerTask =
          new TimerTask() {

            @Override
            public void run() {
              try {

                Logger.i(" getPayResult type: " + ",timerTask :");
                getPayCallBackResult();

              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          };
    }
  }

  /** 计时器取消 */
  private void cancelTimer() {
    // Resetting timerRun lets startTimer schedule the next freshly built timer.
    if (timer != null && timerTask != null) {
      timerTask.cancel();
      timerTask = null;
      timer.cancel();
      timer = null;
      timerRun = false;
    }
  }

  /** 计时器开始 */
  private void startTimer() {
    if (!timerRun && timer != null && timerTask != null) {
      timerRun = true;
      // First run after 2 s and then every 2 s, on the Timer's own background thread.
      timer.schedule(timerTask, 2000, 2000);
    }
  }

  /** 支付实体类 */
  public class PayInfo {
    private String money;
    private String orderId;
    /**
     * Epoch seconds marking the start of the backoff window; 0 until a pending reply finds the
     * count at 1.
     */
    private int requestTime;
    private int requestCount = 0;
    // 订单查询成功或者失败(true 成功, false 失败)
    private boolean isSuccess = false;

    public String getMoney() {
      return money;
    }

    public void setMoney(String mMoney) {
      money = mMoney;
    }

    public String getOrderId() {
      return orderId;
    }

    public void setOrderId(String mOrderId) {
      orderId = mOrderId;
    }

    public int getRequestTime() {
      return requestTime;
    }

    public void setRequestTime(int mRequestTime) {
      requestTime = mRequestTime;
    }

    public int getRequestCount() {
      return requestCount;
    }

    public void setRequestCount(int mRequestCount) {
      requestCount = mRequestCount;
    }

    public boolean getIsSuccess() {
      return isSuccess;
    }

    public void setIsSuccess(boolean misSuccess) {
      isSuccess = misSuccess;
    }
  }
}
