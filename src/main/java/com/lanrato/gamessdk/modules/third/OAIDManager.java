/*
 * Fetches the device OAID through the MSA identifier library and keeps the last value in
 * SharedPreferences. Callers create the singleton with a context, call init to set up the library,
 * then call getDeviceIds with a listener. That call first replays any cached OAID, then starts the
 * library, whose result arrives later in OnSupport. OnSupport stores and reports the OAID only
 * when it differs from the cached one, so an unchanged id reaches the listener once, from the
 * cache. Below Android 9 init and getDeviceIds return at once.
 */
package com.lanrato.gamessdk.modules.third;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

/**
 * 获取OAID的工具类
 */
public class OAIDManager implements IIdentifierListener {

    private static final String NAME_SP_OAID = "SP_PHONE_DEVICE_INFO";
    private static final String NAME_FILE_OAID = "FILE_PHONE_DEVICE_INFO";
    private static final String KEY_SP_OAID = "KEY_DEVICE_OAID";
    private static final String TAG = "OAIDManager";

    /**
     * Replaced on each getDeviceIds call; OnSupport reports to whichever listener is current when
     * it fires.
     */
    private AppIdsUpdater _listener = null;
    private Context mContext = null;
    /**
     * Last OAID seen from the cache or the library; the text "null" is turned into "" before it is
     * kept.
     */
    private String mCachedOAID = "";
    private static OAIDManager instance = null;

    private OAIDManager(Context context) {
        mContext = context;
    }

    /**
     * Only the context from the first call is kept; later calls ignore their argument.
     */
    public static OAIDManager getInstance(Context application) {
        if (OAIDManager.instance == null) {
            synchronized (OAIDManager.class) {
                if (OAIDManager.instance == null) {
                    OAIDManager.instance = new OAIDManager(application);
                }
            }
        }
        return OAIDManager.instance;
    }

    /**
     * Uses its own argument, not the stored context, and only prints any exception.
     */
    public void init(Context context) {
        try {
            if (!isAndroidVersionSupport()) {
                return;
            }
            // OAID相关的初始化
            JLibrary.InitEntry(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否Android版本支持OAID
     * 目前只支持Android版本>=28 android9
     */
    private boolean isAndroidVersionSupport() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Log.w(TAG, "当前机型 < 9.0 ，暂不获取OAID");
            return false;
        }
        return true;
    }

    /**
     * The listener is replaced on every call, so callbacks go to the latest caller. A non-empty
     * cached OAID is delivered first. The SDK result code is then reported through onError,
     * except for the asynchronous-processing code.
     */
    public void getDeviceIds(AppIdsUpdater listener) {
        _listener = listener;
        // 是否Android版本支持OAID
        if (!isAndroidVersionSupport()) {
            return;
        }

        // 返回上次的OAID，先回调
        mCachedOAID = getCachedOAID();
        if (!TextUtils.isEmpty(mCachedOAID) && _listener != null) {
            _listener.onReturnOAID(mCachedOAID);
        }

        if (mContext == null) {
            if (_listener != null) {
                _listener.onError("context is NULL!");
            }
            return;
        }

        // InitSdk returns a code at once and, with this object as listener, may call OnSupport
        // later.
        int nres = callFromReflect(mContext);
        String msg;
        // Each known code maps to a fixed message; any other code is reported with its number
        // appended, so 5 gives the unknown-code message ending in "5".
        switch (nres) {
            case 1008611:
                msg = "不支持的设备厂商";
                break;

            case 1008613:
                msg = "加载配置文件出错";
                break;

            case 1008612:
                msg = "不支持的设备";
                break;

            case 1008614:
                msg = "异步处理中，等待结果返回";
                break;

            case 1008615:
                msg = "反射调用出错";
                break;

            default:
                msg = "未知错误码: " + nres;
                break;
        }
        Log.e(TAG, "[MSA] getDeviceIds result code" + nres +",msg: " + msg);

        // The asynchronous-processing code is no error: the OAID follows through OnSupport.
        if (_listener != null && nres != 1008614) {
            _listener.onError(msg);
        }
    }

    private int callFromReflect(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // A null supplier is ignored, leaving the cache and the listener untouched.
        if (_supplier == null) {
            return;
        }

        mCachedOAID = _supplier.getOAID();
        String vaid = _supplier.getVAID();
        String aaid = _supplier.getAAID();

        String ids = "support: " + isSupport + "\n"
                + "OAID: " + mCachedOAID + "\n"
                + "VAID: " + vaid + "\n"
                + "AAID: " + aaid + "\n";
        Log.d(TAG, getClass().getSimpleName() + ", ids:" + ids);

        // Shut down once the three ids have been read, so the supplier is not used after this.
        _supplier.shutDown();

        // null, "" or "null" in any case all count as no OAID; isEmpty covers null, so toLowerCase
        // never sees it.
        if (TextUtils.isEmpty(mCachedOAID) || "null".equals(mCachedOAID.toLowerCase())) {
            mCachedOAID = "";
        }
        if (_listener != null) {
            // Example: cached "abc" and new "abc" give no callback, since getDeviceIds already
            // sent it; new "xyz" is saved and then reported. With no listener nothing is saved.
            if (!getCachedOAID().equals(mCachedOAID)) {
                Log.w(TAG, "发现OAID有更新，缓存的OAID：" + getCachedOAID() + ",新的OAID：" + mCachedOAID);
                OAIDManager.setString(mContext, KEY_SP_OAID, mCachedOAID);
                _listener.onReturnOAID(mCachedOAID);
            }
        }


    }

    /**
     * A stored "null" in any case reads back as "".
     */
    private String getCachedOAID() {
        String ret = OAIDManager.getString(mContext, KEY_SP_OAID, "");
        if (ret.toLowerCase().equals("null")) {
            ret = "";
        }
        return ret;
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(NAME_SP_OAID, Context.MODE_PRIVATE);
    }

    /**
     * apply writes to disk in the background, but later reads in this process already see the new
     * value.
     */
    public static void setString(Context context, String key, String value) {
        SharedPreferences pref = OAIDManager.getSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return OAIDManager.getSharedPreferences(context).getString(key, defValue);
    }

    /**
     * onReturnOAID can fire twice for one getDeviceIds call: once from the cache and once after
     * OnSupport finds a change.
     */
    public interface AppIdsUpdater {

        // 返回OAID
        void onReturnOAID(String oaid);

        void onError(String msg);
    }
}
