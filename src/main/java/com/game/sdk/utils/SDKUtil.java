/*
 * Static Android helpers used across the SDK: short toasts, telephony lookups (SIM readiness, IMSI
 * and an operator label derived from it), guards that stop dialogs being shown or dismissed on a
 * finishing or destroyed Activity, asset property loading, Bundle-to-JSON conversion, and checks
 * and launchers for other installed packages. The class holds no state, and each method works only
 * on the Context, Dialog or Bundle it is given. openPackage runs a launch through checkPackInfo,
 * getPackageContext and getAppOpenIntentByPackageName in that order. openApp is a separate route
 * that relies on the package manager's own launch intent.
 */
package com.game.sdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKUtil {

    public static final String TAG = "SDKUtil";

    /**
     * Shows a short toast. A null context or a null or empty message is ignored rather than
     * raising.
     */
    public static void showToastByData(Context context, String data){
        if(context == null || TextUtils.isEmpty(data)) {
            return;
        }

        Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same as showToastByData but takes a string resource id. Only a null context is filtered out,
     * so the id is passed to the toast as given.
     */
    public static void showToastById(Context context,int id){
        if(context == null){
            return;
        }
        Toast.makeText(context,id,Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a four-digit numeric string, so results range from 1000 to 9999. The first digit is
     * drawn from 1 to 9 so it is never zero, and the other three come from 0 to 9. For example,
     * Math.random() returning 0.5 for the first digit gives (int)(0.5*9+1) = 5.
     */
    public static String getRandomNum(){
        String str = "";
        str += (int)(Math.random() * 9 + 1);
        for (int i = 0; i < 3; i++){
            str += (int)(Math.random() * 10);
        }
        return str;
    }



    /**
     * 检测sim卡的状态
     *
     * @return true 有卡，false 无卡
     */
    public static boolean getSIMState(Activity context) {
        // Only SIM_STATE_READY counts as having a card. Absent, PIN- or PUK-locked and unknown
        // states all return false.
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telManager.getSimState() == TelephonyManager.SIM_STATE_READY; // 获得SIM卡状态
    }
    /**
     * Matches the IMSI's leading five digits (mobile country code plus network code) against fixed
     * prefixes and returns one of three operator labels. The unknown label is returned when the
     * IMSI is empty or no prefix matches.
     */
    public static String getOperator(Context activity) {
        String tel = getTelImsi(activity);
        String strOperator = "未知";

        if (!TextUtils.isEmpty(tel)) {// 中国移动
            if (tel.startsWith("46000") || tel.startsWith("46002")
                    || tel.startsWith("46007")) {
                strOperator = "中国移动";
            }
            // 中国联通
            else if (tel.startsWith("46001") || tel.startsWith("46006")) {
                strOperator = "中国联通";
                // 中国电信
            } else if (tel.startsWith("46003") || tel.startsWith("46011")
                    || tel.startsWith("46005")) {
                strOperator = "中国电信";
            } else {
                strOperator = "未知";
            }
        }

        return strOperator;
    }

    /**
     * Returns the subscriber ID with null turned into an empty string, and anything longer than 15
     * characters (the IMSI maximum) cut to 15. getOperator relies on never receiving null here.
     */
    public static String getTelImsi(Context activity) {
        TelephonyManager tm = (TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE);
        String tel = tm.getSubscriberId();
        if (tel == null) {
            tel = "";
        }
        if (tel.length() > 15)
            tel = tel.substring(0, 15);
        return tel;
    }

    /***
     * 防止当acttivity finishing或者destroy时弹出dialog
     * @param activity
     * @return true:can show alertDialog 、alertDialog.Builder.show() and so on.
     */
    public static boolean isValidActivity(Activity activity){
        // A null activity is logged and reported as unusable instead of throwing.
        if (activity == null) {
            Logger.e("isValidActivity Activity is null!");
            return false;
        }

        // Activity.isDestroyed exists only from API 17, so older devices can only be checked with
        // isFinishing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return true;
            } else {
                Logger.e("isValidActivity Activity is invalid. " + activity + " isFinishing-->" + activity.isFinishing() + " isDestroyed-->" + activity.isDestroyed());
                return false;
            }
        }else {
            if (!activity.isFinishing()) {
                return true;
            } else {
                Logger.e("isValidActivity Activity is invalid. " + activity + " isFinishing-->" + activity.isFinishing());
                return false;
            }
        }
    }

    /**
     * Scans the installed packages for an exact package-name match and stops at the first hit.
     * Returns false when the list is null, empty or has no match.
     */
    public static boolean isWeixinInstalled(Context context){
        boolean bRet = false;
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);

        if (pinfo!=null){
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")){
                    bRet = true;
                    break;
                }
            }
        }
        return bRet;
    }

    /**
     * Dismisses only a dialog that is showing, and only while its host Activity is still alive,
     * since dismissing after the window is gone can throw.
     */
    public static void dismissWithCheck(Dialog dialog) {
        if (dialog == null || !dialog.isShowing())
            return;
        // The dialog's context is normally a wrapper around the Activity, so the base context is
        // unwrapped to reach it. A base context that is not an Activity skips the lifecycle check
        // and dismisses directly.
        Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
        if (context instanceof Activity) {
            // As in isValidActivity, isDestroyed is consulted only on API 17 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Activity activity = (Activity) context;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                } else{
                    dismissWithTryCatch(dialog);
                }
            }else {
                if (((Activity) context).isFinishing()) {
                    return;
                }else {
                    dismissWithTryCatch(dialog);
                }
            }
        } else {
            dismissWithTryCatch(dialog);
        }
    }
    /**
     * Any exception from dismiss is swallowed, so a late or repeated dismissal never reaches the
     * caller.
     */
    private static void dismissWithTryCatch(Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Loads a properties file from the app's assets at the given path. A missing or unreadable
     * file is only logged as a warning and yields an empty Properties, so lookups return null
     * unless the caller supplies a default.
     */
    public static Properties readProperties(Context context,String dir) {
        Properties fileProps = new Properties();
        try {
            // try-with-resources closes the asset stream even when load fails.
            try (InputStream in = context.getResources().getAssets().open(dir)) {
                fileProps.load(in);
            }
        }catch (IOException ignored){
            Logger.w(dir + " 未配置，使用默认值");
        }
        return fileProps;
    }

    /**
     * Copies each Bundle entry into a JSON object and returns its string form. A key whose value
     * put rejects is logged and skipped, while the rest are kept.
     */
    public static String bundle2Json(Bundle data){
        JSONObject json = new JSONObject();
        Set<String> keySet = data.keySet();
        for (String key : keySet){
            try {
                // JSONObject.wrap exists from API 19 and converts arrays, collections and maps
                // into JSON types so nested data serialises properly. Older devices put the raw
                // value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    json.put(key, JSONObject.wrap(data.get(key)));
                }else {
                    json.put(key, data.get(key));
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    /**
     * Returns true only when a running process whose name equals pkgName has foreground
     * importance. A null process list yields false. A package's default process carries the
     * package name, so this tests whether that app's main process is in the foreground.
     */
    public static boolean getRunningAppProcesses(Context context, String pkgName) {
        ActivityManager activityManager = (ActivityManager ) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(pkgName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the first launcher activity belonging to the given package and returns an explicit
     * intent for it. Returns null when the package has no launcher entry.
     */
    public static Intent getAppOpenIntentByPackageName(Context ctx, String packageName){
        PackageManager pm = ctx.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK lets the intent be started from a non-Activity context, as openPackage does
        // with a package context.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        String className = null;
        List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);
        for (int i=0; i<pkgAppsList.size(); i++) {
            ResolveInfo pkgAppInfo = pkgAppsList.get(i);
            if (pkgAppInfo.activityInfo.packageName.equals(packageName)) {
                className = pkgAppInfo.activityInfo.name;
                break;
            }
        }

        if (TextUtils.isEmpty(className)) {
            return null;
        }

        ComponentName cn = new ComponentName(packageName, className);
        mainIntent.setComponent(cn);

        return mainIntent;
    }

    /**
     * Returns the given context when pkg is the caller's own package. Otherwise it returns a
     * context for the other package created with that package's code included, or null when the
     * package is not installed.
     */
    public static Context getPackageContext(Context activity, String pkg) {
        Context pkgContext = null;
        if (activity.getPackageName().equals(pkg)) {
            pkgContext = activity;
        } else {
            // 创建第三方应用的上下文环境
            try {
                pkgContext = activity.createPackageContext(pkg,
                        Context.CONTEXT_IGNORE_SECURITY |
                                Context.CONTEXT_INCLUDE_CODE);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return pkgContext;
    }

    /**
     * Launches another app in three steps: confirm it is installed, obtain a context for it, then
     * build its launcher intent. A toast appears only when the package is missing. If either later
     * lookup returns null, the method returns false without a message.
     */
    public static boolean openPackage(Context context, String pckName) {
        if (!checkPackInfo(context, pckName)) {
            CommonUtils.showToast(context, "启动应用失败[" + pckName + "]");
            return false;
        }
        Context pkgContext = SDKUtil.getPackageContext(context, pckName);
        Intent intent = getAppOpenIntentByPackageName(context, pckName);
        if (pkgContext != null && intent != null) {
            // The activity is started through the target package's context. The intent carries
            // NEW_TASK, so a non-Activity context works.
            pkgContext.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * True when the package manager knows the package. A NameNotFoundException is logged and means
     * false.
     */
    private static boolean checkPackInfo(Context context, String packname){
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packname, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo !=null;
    }

    /**
     * Alternative launcher using getLaunchIntentForPackage. flag becomes true only after
     * getPackageInfo succeeds, and each later failure returns false explicitly, so a true result
     * means startActivity was called.
     */
    public static boolean openApp(Context context, String pckName) {
        boolean flag = false;
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(pckName, 0);
            flag = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            CommonUtils.showToast(context, "应用不存在[" + pckName + "]");
        }

        if (packageInfo == null) {
            return false;
        }

        // 通过包名获取要跳转的app的入口activity
        PackageManager packageManager = context.getPackageManager();
        Intent resolveIntent = packageManager
                .getLaunchIntentForPackage(pckName);

        // A package with no launcher activity has no launch intent, and this is reported by toast.
        if (resolveIntent == null) {
            CommonUtils.showToast(context, "启动应用失败[" + pckName + "]");
            return false;
        }

        context.startActivity(resolveIntent);
        return flag;
    }
}
