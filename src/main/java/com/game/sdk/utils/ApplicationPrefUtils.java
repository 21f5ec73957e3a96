/*
 * Static helpers that keep SDK state in Android SharedPreferences: device identifiers, launch and
 * login flags, the server code, the remembered account and password, and arbitrary values in named
 * files. Most fixed-key methods use the app's default preferences file. setString, getString,
 * setBoolean, both getBoolean forms and the payment-status pair open a named file through
 * getSharedPreferences(context, spname). Most fixed-key getters fall back to null, false or 0 when
 * the key is absent, while getFirstLoginFlag falls back to 1. The remembered account and password
 * pass through EncryptUtils with KEY before they are stored and after they are read.
 */
package com.game.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 用户本地信息存储工具类
 */
public class ApplicationPrefUtils {


    public final static String TAG = ApplicationPrefUtils.class.getSimpleName();
    /**
     * App info
     */
    public final static String KEY_ACCOUNTS = "accounts";
    public final static int LIMIT_ACCOUNTS = 10;

    //app数据存储
    public static final String APP_DATA = "37DATA";

    private static final String APP_DATA_63YX = "63DATA";

    public static final String TUIA_OID = "TUIA_OID";

    public static final String FIRST_LAUNCH_TIME = "first_launch_time";

    /**
     * EncryptUtils receives this key both to encrypt and to decrypt the remembered credentials, so
     * changing it makes values already stored unreadable.
     */
    private static final String KEY = "CHANGEME";

    /**
     * Names a separate preferences file for payment flags, keyed directly by pay code.
     */
    private static final String UPGRADE_APPBILLING_CACHE = "UpgradeAppBillingCache";

    /**
     * Opens the default preferences file. The platform check below does not apply to it.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getSharedPreferences(Context context, String spname) {
        // When the platform is "63yx", every requested file name is replaced by APP_DATA_63YX. All
        // named files, UPGRADE_APPBILLING_CACHE and APP_DATA included, then share one file, and
        // keys written under different spKey values can collide.
        if (UserInformation.getInstance().getPlatform().equals("63yx")) {
            spname = APP_DATA_63YX;
        }
        return context.getSharedPreferences(spname, Context.MODE_PRIVATE);
    }

    private static final String PREFIX_UNENCRYPTION_ANDROIDID = "UEANDROIDID";
    private static final String PREFIX_ANDROIDID = "ANDROIDID";
    private static final String PREFIX_USERNAME = "USERNAME";
    private static final String PREFIX_PASSWORD = "PASSWORD";
    private static final String PREFIX_IMEI = "IMEI";
    private static final String PREFIX_VERSIONCODE = "VERSION_CODE";
    private static final String PREFIX_FIRSTSTART = "FIRST_START";
    private static final String PREFIX_FIRSTSTART_TIME = "FIRST_START_TIME";
    private static final String PREFIX_FIRSTLOGIN = "FIRST_LOGIN";
    private static final String PREFIX_RETENTION_1 = "RATE1DAY_FLAG";
    private static final String PREFIX_AGREEMENT = "AGREEMENT_STATUS";
    private static final String PREFIX_SERVERCODE = "SERVER_CODE";
    private static final String PREFIX_USERLEVEL = "USER_LEVEL";
    private static final String PREFIX_AUTOLOGINFLAG = "AUTOLOGIN";
    public static final String PREFIX_USERTYPE = "USERTYPE";
    private static final String PREFIX_REMEMBER_ACCOUNT = "remember_account";
    public final static String SQW_UID = "sqw_uid";
    public final static String LOGIN_ACCOUNT = "account";
    public final static String LOGIN_UID = "uid";
    private static final String PREFIX_LOCALE = "LOCALE";
    public static final String APP_PST = "token";
    private static final String PREFIX_PUBLISH_PLATFORM = "PUBLISH_PLATFORM";
    public static final String PREFIX_ACTIVETIME = "ACTIVE_TIME";
    private static final String PREFIX_DEVICE_TYPE = "DEVICE_TYPE";
    private static final String PREFIX_GOOGLE_ID = "ADID";
    public static final String ACTIVATION_TIME = "ACTIVETIME";
    public final static String PREFIX_LASTLAUNCH = "LASTLAUNCH";//留存
    private final static String PREFIX_GUID = "GUID";//GUID


    /**
     * Appends the username to the key, e.g. ("u1", "USERNAME") gives "USERNAMEu1", so each account
     * gets its own entry in the same file.
     */
    private static String makeAccountSpecificPrefKey(String username, String key) {
        return key + username;
    }

    /*
     * @param device
     *            type
     */
    public static void setDeviceType(Context context, String data) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putString(PREFIX_DEVICE_TYPE, data).apply();
    }

    /*
     * get device type
     */
    public static String getDeviceType(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        // The identifier getters return null, not an empty string, when no value was saved, so
        // callers must check for null.
        return sp.getString(PREFIX_DEVICE_TYPE, null);
    }

    /*
     * @param google_id
     */
    public static void setGoogleAdvertiseId(Context context, String data) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putString(PREFIX_GOOGLE_ID, data).apply();
    }

    /*
     * get google_id
     */
    public static String getGoogleAdvertiseId(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getString(PREFIX_GOOGLE_ID, null);
    }


    /*
     * @param device
     *            UEID
     */
    public static void setUEAndroidId(Context context, String data) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putString(PREFIX_UNENCRYPTION_ANDROIDID, data).apply();
    }

    /*
     * get device UEID
     */
    public static String getUEAndroidId(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getString(PREFIX_UNENCRYPTION_ANDROIDID, null);
    }

    /**
     * set AndroidId
     */
    public static void setAndroidId(Context context, String data) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putString(PREFIX_ANDROIDID, data).apply();
    }

    /*
     * get AndroidId
     */
    public static String getAndroidId(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getString(PREFIX_ANDROIDID, null);
    }

    /*
     * set Device IMEI
     */
    public static void setDeviceIMEI(Context context, String data) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putString(PREFIX_IMEI, data).apply();//apply将修改数据提交到内存 而后异步真正提交进硬盘
    }

    /*
     * get Device IMEI
     */
    public static String getDeviceIMEI(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getString(PREFIX_IMEI, null);
    }

    /*
     * @param first start flag
     */
    public static void setFirstStartFlag(Context context, boolean data) {
        SharedPreferences sp = getSharedPreferences(context);
        // Each flag setter overwrites one fixed key, and nothing in this class removes it, so the
        // value stays until the setter is called again or app data is cleared.
        sp.edit().putBoolean(PREFIX_FIRSTSTART, data).apply();
    }

    /*
     * get first start flag
     */
    public static boolean getFirstStartFlag(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getBoolean(PREFIX_FIRSTSTART, false);
    }

    /*
     * @param first start time
     */
    public static void setFirstStartTime(Context context, String data) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putString(PREFIX_FIRSTSTART_TIME, data).apply();
    }

    /*
     * get first start time
     */
    public static String getFirstStartTime(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getString(PREFIX_FIRSTSTART_TIME, null);
    }

    public static void setFirstLoginFlag(Context context, int flag) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putInt(PREFIX_FIRSTLOGIN, flag).apply();
    }

    /**
     * Returns 1 whenever isUpdate reports a newer version code, ignoring the stored flag.
     * Otherwise it returns the stored flag, or 1 if none was ever set.
     */
    public static int getFirstLoginFlag(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        // isUpdate also records the new version code, so only the first call after an upgrade
        // takes this branch. Example: a cached 0 with version "12" stores 12 and returns 1. On the
        // next call 12 > 12 fails, and the stored flag is read instead.
        if (isUpdate(context)) {
            return 1;
        }
        return sp.getInt(PREFIX_FIRSTLOGIN, 1);
    }

    /**
     * 判断是否是新版本
     *
     * @param context
     * @return
     */
    private static boolean isUpdate(Context context) {
        int cache = getVersionCode(context);
        String userInformationVersionCode = UserInformation.getInstance().getVersionCode();
        // Integer.valueOf throws NumberFormatException for a non-numeric version string, and that
        // exception escapes through getFirstLoginFlag.
        int current = Integer.valueOf(userInformationVersionCode);
        // Only a strictly greater version counts. An equal or lower one leaves the cache unchanged
        // and returns false.
        if (current > cache) {
            setVersionCode(context, current);
            return true;
        }
        return false;
    }


    /**
     * Only isUpdate calls this, which keeps the stored code equal to the highest version seen.
     */
    private static void setVersionCode(Context context, int version) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putInt(PREFIX_VERSIONCODE, version).apply();
    }

    private static int getVersionCode(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        // Returns 0 when no version was ever saved, so any positive current version counts as an
        // update on the first run.
        return sp.getInt(PREFIX_VERSIONCODE, 0);
    }

    /**
     * 一天内留存
     *
     * @param context
     * @param isLoginSuccess
     */
    public static void setRATE1DAY_FLAG(Context context, boolean isLoginSuccess) {
        // isLoginSuccess is stored as given, and getRATE1DAY_FLAG reads false until it is set.
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putBoolean(PREFIX_RETENTION_1, isLoginSuccess).apply();
    }


    public static boolean getRATE1DAY_FLAG(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getBoolean(PREFIX_RETENTION_1, false);
    }

    /**
     * Agreement
     */
    public static void setAgreementStatus(Context context, boolean data) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putBoolean(PREFIX_AGREEMENT, data).apply();
    }

    public static boolean getAgreementStatus(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getBoolean(PREFIX_AGREEMENT, false);
    }

    /*
     * @param last access server code
     */
    public static void setServerCode(Context context, String data) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putString(PREFIX_SERVERCODE, data).apply();
    }

    /**
     * 唯一标识
     *
     * @param context
     * @param sid
     */
    public static void setSID(Context context, String sid) {
        SharedPreferences sp = getSharedPreferences(context);
        // setSID writes PREFIX_SERVERCODE, the same key as setServerCode, so getSID and
        // getServerCode both return whichever value was written last.
        sp.edit().putString(PREFIX_SERVERCODE, sid).apply();

    }

    public static String getSID(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getString(PREFIX_SERVERCODE, null);
    }

    /**
     * @param last access server code
     */
    public static String getServerCode(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getString(PREFIX_SERVERCODE, null);
    }

    /**
     * @param user level
     */
    public static void setUserLevel(Context context, int data) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putInt(PREFIX_USERLEVEL, data).apply();
    }

    /**
     * @param user level
     */
    public static int getUserLevel(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getInt(PREFIX_USERLEVEL, 0);
    }


    /**
     * 加密保存记住的密码
     */
    public static void setRememberPwdData(Context context, String data) {
        SharedPreferences sp = getSharedPreferences(context);
        try {
            // Encrypted with KEY, which getRememberPwdData uses to reverse it.
            data = EncryptUtils.encryptDES(data, KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        sp.edit().putString(PREFIX_PASSWORD, data).apply();
    }

    /**
     * 获取解密后的记住的密码
     *
     * @return
     */
    public static String getRememberPwdData(Context context, String username) {
        SharedPreferences sp = getSharedPreferences(context);
        // The password is stored under one fixed key, so the username argument does not select an
        // entry. If decryption throws, the method returns null.
        String ret = sp.getString(PREFIX_PASSWORD, "");
        String temp = null;
        try {
            temp = EncryptUtils.decryptDES(ret, KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }


    /**
     * 加密保存记住的账号
     */
    public static void setRememberUserData(Context context, String data) {
        SharedPreferences sp = getSharedPreferences(context);
        try {
            // Encrypted with the same KEY that getRememberUserData uses, so the value can be read
            // back only while KEY stays unchanged.
            data = EncryptUtils.encryptDES(data, KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sp.edit().putString(PREFIX_USERNAME, data).apply();
    }

    /**
     * 获取解密后的记住的账号
     *
     * @return
     */
    public static String getRememberUserData(Context context, String username) {
        String temp = null;
        SharedPreferences sp = getSharedPreferences(context);
        // Reads the same single fixed key as the setter, whatever the username. Returns null if
        // decryption throws.
        String ret = sp.getString(PREFIX_USERNAME, "");
        try {
            temp = EncryptUtils.decryptDES(ret, KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

    /*
     * @param autologin flag
     */
    public static void setAutoLoginFlag(Context context, boolean data) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putBoolean(PREFIX_AUTOLOGINFLAG, data).apply();
    }

    /*
     * get autologin flag
     */
    public static boolean getAutoLoginFlag(Context context, String username) {
        SharedPreferences sp = getSharedPreferences(context);
        // Reads one global flag; the username argument is not part of the key.
        return sp.getBoolean(PREFIX_AUTOLOGINFLAG, false);
    }

    /***
     * 设置是否记住账号登录
     *
     * @param context
     * @param rememberAccount true 记住账号   false 清除之前记录的账号
     */
    public static void setRememberAccount(Context context, Boolean rememberAccount) {
        SharedPreferences sp = getSharedPreferences(context);
        // putBoolean takes a primitive, so rememberAccount is unboxed and passing null throws
        // NullPointerException.
        sp.edit().putBoolean(PREFIX_REMEMBER_ACCOUNT, rememberAccount).apply();
    }

    /**
     * 是否记住账号进行登录  true 记住账号   false 清除之前记录的账号
     *
     * @param context
     * @return
     */
    public static boolean getRememberAccount(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getBoolean(PREFIX_REMEMBER_ACCOUNT, false);
    }

    public static String getPublishPlatform(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getString(PREFIX_PUBLISH_PLATFORM, null);
    }

    public static void setPublishPlatform(Context context, String platform) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putString(PREFIX_PUBLISH_PLATFORM, platform).apply();
    }

    public static void setSDKLocale(Context context, int locale) {
        SharedPreferences sp = getSharedPreferences(context);
        sp.edit().putInt(PREFIX_LOCALE, locale).apply();
    }

    public static int getSDKLocale(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        // The locale is stored as an int code, and 0 is returned when it is unset.
        return sp.getInt(PREFIX_LOCALE, 0);
    }

    /**
     * 保存[第三方]计费信息标志
     *
     * @param payCode 计费编码
     * @param show    是否展示
     */
    public static void setThirdPaymentStatus(Context context, String payCode, boolean show) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, UPGRADE_APPBILLING_CACHE);
        // payCode is used as the key itself, so each billing code keeps its own flag.
        // getThirdPaymentStatus reads false for any code never saved.
        sharedPreferences.edit().putBoolean(payCode, show).apply();
    }

    /**
     * 获取[第三方]是否计费
     *
     * @param context     context
     * @param billingCode 计费编码
     * @return true or false
     */
    public static boolean getThirdPaymentStatus(Context context, String billingCode) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, UPGRADE_APPBILLING_CACHE);
        return sharedPreferences.getBoolean(billingCode, false);
    }

    /**
     * 存储布尔值
     *
     * @param ctx   上下文
     * @param spKey sp键
     * @param key   键
     * @param value 键值
     */
    public static void setBoolean(Context ctx, String spKey, String key, boolean value) {
        // spKey names the preferences file, not a key inside it.
        SharedPreferences readerSharedPref = getSharedPreferences(ctx, spKey);
        readerSharedPref.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context ctx, String spKey, String key, boolean defaultValue) {
        SharedPreferences readerSharedPref = getSharedPreferences(ctx, spKey);
        // Sees what setBoolean wrote only when spKey matches, or when the platform override maps
        // both names to the same file.
        return readerSharedPref.getBoolean(key, defaultValue);
    }

    public static void setString(Context context, String spKey, String key, String value) {
        SharedPreferences readerSharedPref = getSharedPreferences(context, spKey);
        readerSharedPref.edit().putString(key, value).apply();
    }

    public static String getString(Context context, String spKey, String key, String defaultValue) {
        SharedPreferences readerSharedPref = getSharedPreferences(context, spKey);
        return readerSharedPref.getString(key, defaultValue);
    }

    /**
     * Reads a string value. Overload resolution picks this method when the default value is a
     * String.
     */
    public static String getBoolean(Context ctx, String spKey, String key, String defaultValue) {
        SharedPreferences readerSharedPref = getSharedPreferences(ctx, spKey);
        return readerSharedPref.getString(key, defaultValue);
    }

    public static String getActivationTime(Context context, String pageName) {
        // The first call for a pageName file stores CommonUtils.getTimeSecond(), and every later
        // call returns that stored value, so each file records its first activation.
        String tmp = getString(context, pageName, ACTIVATION_TIME, "");
        // TextUtils.isEmpty treats an absent value and an empty one alike as unset.
        if (TextUtils.isEmpty(tmp)) {
            tmp = CommonUtils.getTimeSecond();
            setString(context, pageName, ACTIVATION_TIME, tmp);
        }
        return tmp;
    }

    public static boolean getIsFirstLoginToday(Context context){
        // Only compares. Nothing in this method writes PREFIX_LASTLAUNCH, so it keeps returning
        // true until some caller stores today's formatted date under that key in APP_DATA.
        String lastLaunch=getString(context,APP_DATA, PREFIX_LASTLAUNCH,"");
        // Compares by day in the device's default time zone. A stored value in any other format
        // never matches, so the method returns true.
        SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd");
        // The current date is formatted on every call, so the answer changes after midnight.
        String today = dateFormat.format(new Date());
        return !lastLaunch.equals(today);//新的一天，返回true
    }

    //guid
    public static String getGuid(Context context){
        // The GUID is generated once from a random UUID and then reused for as long as APP_DATA
        // keeps it.
        String strGuid = ApplicationPrefUtils.getString(context, APP_DATA, PREFIX_GUID, "");//存储到本地
        if(strGuid.isEmpty()){
            strGuid = UUID.randomUUID().toString();
            ApplicationPrefUtils.setString(context, APP_DATA, PREFIX_GUID, strGuid);
        }
        return strGuid;
    }

    public static void setActiveTime(Context context, String activetime) {
        // Written to APP_DATA through the named-file path, so the platform override applies.
        ApplicationPrefUtils.setString(context, APP_DATA, PREFIX_ACTIVETIME, activetime);
    }

}
