/*
 * Process-wide singleton that serves device, package, system, network and configuration data to
 * the rest of the SDK. initUserInfo has to run with a context before context-based getters are
 * used. It stores the context, creates a fresh online GUID, initialises the ConfigInfo,
 * PackagesInfo, DeviceInfo, SystemInfo and NetworksInfo singletons, and records the startup time.
 * Most getters then delegate straight to those classes. A few derive values, such as hashed device
 * codes, or combine persisted preferences with in-memory timestamps to track active time.
 */
package com.game.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.game.sdk.utils.info.ConfigInfo;
import com.game.sdk.utils.info.DeviceInfo;
import com.game.sdk.utils.info.NetworksInfo;
import com.game.sdk.utils.info.PackagesInfo;
import com.game.sdk.utils.info.SystemInfo;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserInformation {

    /**
     * Created lazily with double-checked locking on lock.
     */
    private static UserInformation instance = null;

    /**
     * Zero-length array used only as the monitor for instance creation.
     */
    private static byte[] lock = new byte[0];

    /**
     * Context stored by initUserInfo. Preference reads, the device UUID fallback and the push
     * registration lookup all use it.
     */
    private Context gameContext;

    private final String devicePlatform = "android";

    /**
     * Seconds since the epoch when the game was entered; 0 means not entered yet.
     */
    private long tcLoginTime;

    /**
     * Seconds since the epoch, recorded by initUserInfo or overwritten through setTcStartupTime.
     */
    private long tcStartupTime;

    /**
     * Cached push registration ID, filled lazily by getUmengDeviceToken or directly by its setter.
     */
    private String data_device_token;

    /**
     * In-memory GUID created on the first getActivityGUID call and then reused.
     */
    private String GUID;

    private String appid;

    /**
     * Regenerated on every initUserInfo call.
     */
    private String guidForOnline;

    /**
     * Static, so the value set by setOAID is shared at class level. It starts empty until
     * supplied.
     */
    private static String OAID = "";

    public static UserInformation getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UserInformation();
                }
            }
        }
        return instance;
    }

    private UserInformation() {}

    /**
     * Calling this again replaces the context, issues a new online GUID, re-initialises the info
     * singletons and resets both timestamps.
     */
    public void initUserInfo(Context context) {
        gameContext = context;
        guidForOnline = CommonUtils.getGUID();
        ConfigInfo.getInstance().initConfigInfo(gameContext);
        PackagesInfo.getInstance().initPackagesInfo(gameContext);
        DeviceInfo.getInstance().initDeviceInfo(gameContext);
        SystemInfo.getInstance().initSystemInfo(gameContext);
        NetworksInfo.getInstance().initNetworksInfo(gameContext);
        // Startup time is in seconds. tcLoginTime stays 0 until GameActivity.initGame enters the
        // game, and setActiveTime relies on that.
        tcStartupTime = System.currentTimeMillis() / 1000;
        tcLoginTime = 0;
    }

    /**
     * Always returns an empty string; the name argument is not read.
     */
    public static String reflectValueSDKConfigValue(String name) {
        return "";
    }

    public String getDevicePlatform() {
        return "android";
    }

    /**
     * These configuration getters read ConfigInfo on every call with no caching here, so they
     * reflect whatever initConfigInfo loaded.
     */
    public String getPublishPlatform() {
        return ConfigInfo.getInstance().getData_publish_platform();
    }

    public String getRefererType() {
        return ConfigInfo.getInstance().getData_referer_type();
    }

    public String getReferer() {
        return ConfigInfo.getInstance().getData_referer();
    }

    public String getRefererParam() {
        return ConfigInfo.getInstance().getData_referer_param();
    }

    public String getAdparam() {
        return ConfigInfo.getInstance().getData_adparam();
    }

    public String getAdtype() {
        return ConfigInfo.getInstance().getData_adtype();
    }

    public String getAdbid() {
        return ConfigInfo.getInstance().getData_adbid();
    }

    public String getAdlid() {
        return ConfigInfo.getInstance().getData_adlid();
    }

    public String getPlatform() {
        return ConfigInfo.getInstance().getData_platform();
    }

    public String getPTCode() {
        return ConfigInfo.getInstance().getData_ptcode();
    }

    public String getGameUrl() {
        return ConfigInfo.getInstance().getData_game_url();
    }

    public String getGameKey() {
        return ConfigInfo.getInstance().getData_game_key();
    }

    public String getGameId() {
        return ConfigInfo.getInstance().getData_game_id();
    }

    public String getCgameId() {
        return ConfigInfo.getInstance().getData_cgame_id();
    }

    public String getGameName() {
        return ConfigInfo.getInstance().getData_game_name();
    }

    public String getTransparent() {
        return ConfigInfo.getInstance().getData_transparent();
    }

    public String getVersionAlias() {
        return ConfigInfo.getInstance().getData_version_alias();
    }

    public String getIsJrtt() {
        return ConfigInfo.getInstance().getData_is_jrtt();
    }

    public String getJrttAppId() {
        return ConfigInfo.getInstance().getData_jrtt_appid();
    }

    public String getJrttAppName() {
        return ConfigInfo.getInstance().getData_jrtt_appname();
    }

    public String getGdtActionId() {
        return ConfigInfo.getInstance().getData_gdt_actionid();
    }

    public String getGdtSecretKey() {
        return ConfigInfo.getInstance().getData_gdt_secretkey();
    }

    public String getGdtInit() {
        return ConfigInfo.getInstance().getData_gdt_init();
    }

    public String getPushAppKey() {
        return ConfigInfo.getInstance().getData_push_appkey();
    }

    public String getPushSecret() {
        return ConfigInfo.getInstance().getData_push_secret();
    }

    public String getPushMiAppId() {
        return ConfigInfo.getInstance().getData_push_mi_appid();
    }

    public String getPushMiAppKey() {
        return ConfigInfo.getInstance().getData_push_mi_appkey();
    }
    // ------------------------------------以下是PackagesInfo-----------------------------------------------
    public String getPackageName() {
        return PackagesInfo.getPackageName();
    }

    public String getAppName() {
        return PackagesInfo.getAppName();
    }

    public String getVersionName() {
        return PackagesInfo.getVersionName();
    }

    public String getVersionCode() {
        return PackagesInfo.getVersionCode();
    }

    // ------------------------------------以下是DeviceInfo-----------------------------------------------
    public String getPhoneModel() {
        return DeviceInfo.getPhoneModel();
    }

    public String getPhoneBrand() {
        return DeviceInfo.getPhoneBrand();
    }

    public String getPhoneManufacturer() {
        return DeviceInfo.getPhoneManufacturer();
    }

    public String getSimSerialNumber() {
        return DeviceInfo.getSimSerialNumber();
    }

    public String getScreenResolution() {
        return DeviceInfo.getScreenResolution();
    }

    public String getImei() {
        return DeviceInfo.getIMEI();
    }
    // ------------------------------------以下是SystemInfo-----------------------------------------------
    /**
     * md5加密后获取AndroidId
     **/
    public String getAndroidID() {
        // Hashes the raw Android ID that getUeAndroidID returns. UserDeviceInfo sends this hash
        // under ADID and the raw value under UEADID.
        return MD5Util.getMd5(SystemInfo.getInstance().getAndroidID());
    }

    /**
     * 获取原Android_id的值
     */
    public String getUeAndroidID() {
        return SystemInfo.getInstance().getAndroidID();
    }

    public String getOSVersion() {
        return SystemInfo.getOSVersion();
    }

    public String getOSApiLevel() {
        return SystemInfo.getOSApiLevel();
    }

    public String getSystemLanguage() {
        return SystemInfo.getSystemLanguage();
    }

    public String getTimeZone() {
        return SystemInfo.getTimeZone();
    }

    // ------------------------------------以下是NetworksInfo-----------------------------------------------
    public String getNetWorkType() {
        return NetworksInfo.getNetWorkType();
    }

    public String getMacAddress() {
        return NetworksInfo.getMacAddress();
    }

    public String getIPAddress() {
        return NetworksInfo.getIPAddress();
    }

    public boolean hasNetwork() {
        return NetworksInfo.hasNetwork();
    }

    public String getOAID() {
        return OAID + "";
    }

    public void setOAID(String str) {
        OAID = str;
    }

    /**
     * 获取设备号
     *
     * @return 获取设备号，渠道设备号= MD5(Imei+ueAndroidId+SimSerialNumber)
     */
    public String getDeviceCode() {
        String ueAndroidId = getUeAndroidID();
        // Hashes IMEI, raw Android ID and SIM serial concatenated in that order. For example, an
        // empty IMEI, Android ID "a1b2" and an empty serial hash just "a1b2", so missing parts
        // simply drop out. If the MD5 helper yields an empty result, the persistent device UUID is
        // used instead.
        String deviceCode = MD5Util.getMd5(getImei() + ueAndroidId + getSimSerialNumber());
        if (TextUtils.isEmpty(deviceCode)) {
            deviceCode = String.valueOf(DeviceUUIDFactory.getInstance(gameContext).getDeviceUUID());
        }
        return deviceCode;
    }

    /**
     * 获取设备号
     *
     * @return 获取设备号，渠道设备号= MD5(oaid+ueAndroidId+"&GUEST&")
     */
    public String getDeviceCode2() {
        // Without an OAID the method returns an empty string rather than a fallback value.
        if (TextUtils.isEmpty(getOAID())) return "";
        String oaid = getOAID();
        String ueAndroidID = getUeAndroidID();
        // For example, OAID "x" and Android ID "y" give "xy&GUEST&" before hashing.
        String unEncryptStr = oaid + ueAndroidID + "&GUEST&";
        String deviceToken = MD5Util.getMd5(unEncryptStr);
        if (TextUtils.isEmpty(deviceToken)) {
            deviceToken = String.valueOf(DeviceUUIDFactory.getInstance(gameContext).getDeviceUUID());
        }
        Logger.d("\n unEncryptStr:" + unEncryptStr + ",\n oaid:" + getOAID() + ",\n androidId:" + ueAndroidID + "\n" + "final getUnionDeviceId2:" + deviceToken);
        return deviceToken;
    }

    public String getActivationTime() {
        // Read from the APP_DATA preferences through the context stored by initUserInfo.
        return ApplicationPrefUtils.getActivationTime(gameContext, ApplicationPrefUtils.APP_DATA);
    }

    public String getIsFirstLaunch() {
        // When this counts as the first launch of the day, today's date is written in yyyy-MM-dd
        // form under the last-launch key. The call is therefore not read-only.
        boolean isTodayFirst = ApplicationPrefUtils.getIsFirstLoginToday(gameContext);
        String isFirstLaunch = "0";
        if (isTodayFirst) {
            isFirstLaunch = "1";
            String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            ApplicationPrefUtils.setString(gameContext, ApplicationPrefUtils.APP_DATA, ApplicationPrefUtils.PREFIX_LASTLAUNCH, date);
        }
        return isFirstLaunch;
    }

    /**
     * 获取activity编码guid
     */
    public String getActivityGUID() {
        // Generated once and kept in memory; unlike getGuid it is not read from preferences.
        if (TextUtils.isEmpty(GUID)) {
            GUID = CommonUtils.getGUID();
        }
        return GUID;
    }

    /**
     * 获取guid
     */
    public String getGuid() {
        // Persisted GUID from preferences, which UserDeviceInfo sends as the activation code.
        return ApplicationPrefUtils.getGuid(gameContext);
    }

    /**
     * 获取guid
     */
    public String getGuidForOnline() {
        return guidForOnline;
    }

    /**
     * 将本次登录以来的时长累加到已保存的活跃时间
     */
    public void setActiveTime(Context context){
        // Example: a login at 1000 s, a current time of 1600 s and a saved total of "300" give 600
        // + 300 = 900 seconds stored. tcLoginTime is not changed here, so each call measures from
        // the same login time.
        long tcE = System.currentTimeMillis() / 1000;
        long tcS = UserInformation.getInstance().getTcLoginTime();
        String activeTime = ApplicationPrefUtils.getString(context,ApplicationPrefUtils.APP_DATA,ApplicationPrefUtils.PREFIX_ACTIVETIME,"0");
        // Before the game is entered tcLoginTime is 0, and the saved total is written back unchanged.
        if (tcS != 0) {
            activeTime = String.valueOf(tcE - tcS + Integer.valueOf(activeTime));
        }
        ApplicationPrefUtils.setActiveTime(context,activeTime);
    }

    /**
     * 获取启动时间
     */
    public long getTcStartupTime() {
        return tcStartupTime;
    }

    /**
     * 设置启动时间
     */
    public void setTcStartupTime(long tcStartupTime) {
        this.tcStartupTime = tcStartupTime;
    }

    /**
     * 获取开始游戏时间
     */
    public long getTcLoginTime() {
        return tcLoginTime;
    }

    /**
     * 设置开始游戏时间
     * @param tcLoginTime
     */
    public void setTcLoginTime(long tcLoginTime) {
        this.tcLoginTime = tcLoginTime;
    }

    public String getUmengDeviceToken(){
        // The registration ID is requested only while the cache is null. An exception leaves it
        // null, so the next call tries again, and the method can return null.
        if(this.data_device_token == null){
            try{
                this.data_device_token = PushAgent.getInstance(gameContext).getRegistrationId();
            }catch(Exception e){
            }
        }
        return this.data_device_token;
    }

    /**
     * A non-null value set here is returned afterwards without querying the push agent.
     */
    public void setUmengDeviceToken(String data_device_token){
        this.data_device_token = data_device_token;
    }

    public String getThirdPlatform(){
        // Always returns an empty string.
        return "";
    }
}
