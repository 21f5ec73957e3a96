/*
 * Detects whether the screen has a display cutout and keeps the answer in a flag that isNotch()
 * returns. initCheckNotchScreen picks the method by API level. On API 28 and up it reads the
 * cutout from the decor view's root insets in a posted task, so the flag changes only after that
 * task runs. On API 26 and 27 it chains vendor-specific probes that use reflection or a
 * package-manager feature. The probes use the static Context held by the singleton; below API 26
 * the flag is left as it was.
 */
package com.game.h5.manager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.game.sdk.utils.Logger;
import com.game.sdk.utils.Rom;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/** 刘海屏检测 */
public class NotchScreenManager {

  private static Context context;
  private static NotchScreenManager instance;

  /**
   * Only the context from the first call is stored; arguments to later calls are ignored.
   */
  public static NotchScreenManager getInstance(Context ac) {
    if (instance == null) {
      instance = new NotchScreenManager(ac);
    }
    return instance;
  }

  /** Vivo标识刘海常量1 */
  public static final int VIVO_FILLET = 0x00000008;

  /** Vivo标识刘海常量2 */
  public static final int VIVO_NOTCH = 0x00000020;

  private NotchScreenManager(final Context mcontext) {
    context = mcontext;
  }

  /**
   * Stays false until a check sets it; on API 28+ it is written from the posted task, so reading
   * it right after initCheckNotchScreen can still give false.
   */
  private boolean isNotch = false;

  public boolean isNotch() {
    return isNotch;
  }

  /**
   * 获取设备是否有刘海屏
   *
   * @param activity 当前界面
   */
  public void initCheckNotchScreen(final Activity activity) {
    if (activity == null) {
      return;
    }
    // The vendor label is only logged and has no effect on detection.
    String romType = "当前设备是：";

    if (Rom.isEmui()) {
      romType += "华为";
    } else if (Rom.isVivo()) {
      romType += "Vivo";
    } else if (Rom.isOppo()) {
      romType += "Oppo";
    } else if (Rom.isMiui()) {
      romType += "小米";
    }
    Logger.i(romType);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      final View decorView = activity.getWindow().getDecorView();
      // Posting defers the read until the decor view has been attached, because
      // getRootWindowInsets returns null before that; a null there is treated as no notch.
      decorView.post(
          new Runnable() {
            @Override
            public void run() {
              WindowInsets windowInsets = decorView.getRootWindowInsets();
              if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout == null) {
                  isNotch = false;
                  return;
                }
                List<Rect> rectList = displayCutout.getBoundingRects();
                // Any bounding rect counts as a notch, so an empty list gives false.
                isNotch = rectList.size() != 0;
              } else {
                isNotch = false;
              }
              Logger.i("Android > 9.0 检测结果：是否刘海屏：" + isNotch);
            }
          });
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.x 需要按厂商分别判断
      try {
        // The probes short-circuit left to right, so a later probe runs only if the earlier ones
        // return false. The reflective probes swallow their own failures and return false.
        // hasNotchAtOPPO does not, and an exception from it is caught below, which leaves isNotch
        // at its previous value.
        isNotch = hasNotchAtHuawei() || hasNotchAtOPPO() || hasNotchAtVivo() || hasNotchAtMIUI();

        Logger.i("Android 8.x 检测结果：是否刘海屏：" + isNotch);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * The activity must be non-null because getWindow is called before any check; the result is null
   * below API 28 or before the insets are attached.
   */
  @TargetApi(Build.VERSION_CODES.P)
  public static DisplayCutout getDisplayCutout(Activity activity) {
    final View decorView = activity.getWindow().getDecorView();
    if (decorView != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        WindowInsets windowInsets = decorView.getRootWindowInsets();
        if (windowInsets == null) {
          return null;
        }
        return windowInsets.getDisplayCutout();
      }
    }
    return null;
  }

  // 小米手机上读取整型系统属性，其他机型返回0
  public static int getInt(String key, Activity activity) {
    // Returns 0 on non-MIUI ROMs, on any reflection failure, and when the property is absent,
    // because the default passed to the reflective call is also 0.
    int result = 0;
    if (Rom.isMiui()) {
      try {
        ClassLoader classLoader = activity.getClassLoader();
        @SuppressWarnings("rawtypes")
        Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
        // 参数类型
        @SuppressWarnings("rawtypes")
        Class[] paramTypes = new Class[2];
        paramTypes[0] = String.class;
        paramTypes[1] = int.class;
        @SuppressWarnings("unchecked")
        Method getInt = SystemProperties.getMethod("getInt", paramTypes);
        // 参数
        Object[] params = new Object[2];
        params[0] = key;
        params[1] = 0;
        // getInt is static, so the receiver passed to invoke is ignored; the Integer result is
        // unboxed into result.
        result = (Integer) getInt.invoke(SystemProperties, params);
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  /** 华为刘海屏判断 */
  public boolean hasNotchAtHuawei() {
    // The inner catches log the expected reflection failures, and the outer catch absorbs Errors
    // such as a missing class at link time; both paths fall through to false.
    try {
      try {
        ClassLoader cl = context.getClassLoader();
        @SuppressWarnings("rawtypes")
        Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
        // 获取hasNotchInScreen ，判断是否有刘海
        @SuppressWarnings("unchecked")
        Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
        return (boolean) get.invoke(HwNotchSizeUtil);
      } catch (ClassNotFoundException e) {
        Logger.e("hasNotchAtHuawei ClassNotFoundException");
      } catch (NoSuchMethodException e) {
        Logger.e("hasNotchAtHuawei NoSuchMethodException");
      } catch (Exception e) {
        Logger.e("hasNotchAtHuawei Exception");
      }
    } catch (Throwable t) {

    }
    return false;
  }

  /** vivo刘海屏判断 */
  public boolean hasNotchAtVivo() {
    try {
      try {
        ClassLoader cl = context.getClassLoader();
        @SuppressWarnings("rawtypes")
        Class FtFeature = cl.loadClass("android.util.FtFeature");
        // 获取isFeatureSupport方法
        @SuppressWarnings("unchecked")
        Method get = FtFeature.getMethod("isFeatureSupport", int.class);
        // Calls the static isFeatureSupport with VIVO_NOTCH and returns its boolean as the result.
        return (boolean) get.invoke(FtFeature, VIVO_NOTCH);
      } catch (ClassNotFoundException e) {
        Logger.e("hasNotchAtVivo ClassNotFoundException");
      } catch (NoSuchMethodException e) {
        Logger.e("hasNotchAtVivo NoSuchMethodException");
      } catch (Exception e) {
        Logger.e("hasNotchAtVivo Exception");
      }
    } catch (Throwable t) {

    }
    return false;
  }

  /** oppo刘海屏判断 */
  public boolean hasNotchAtOPPO() {
    // Unlike the other probes this has no try block, so any exception from the package manager
    // reaches the caller.
    return context
        .getPackageManager()
        .hasSystemFeature("com.oppo.feature.screen.heteromorphism");
  }

  /** 小米刘海屏判断. */
  @SuppressWarnings({"rawtypes", "unchecked"})
  public boolean hasNotchAtMIUI() {
    try {
      boolean ret = false;
      try {
        ClassLoader classLoader = context.getClassLoader();
        Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
        // 参数类型
        Class[] paramTypes = new Class[2];
        paramTypes[0] = String.class;
        paramTypes[1] = int.class;
        Method getInt = SystemProperties.getMethod("getInt", paramTypes);
        // 参数
        Object[] params = new Object[2];
        params[0] = "ro.miui.notch";
        params[1] = 0;
        // True only when the property reads exactly 1; an absent property yields the default 0 and
        // so false.
        ret = (Integer) getInt.invoke(SystemProperties, params) == 1;
      } catch (Exception e) {
        e.printStackTrace();
      }
      return ret;
    } catch (Throwable e) {

    }
    return false;
  }
}
