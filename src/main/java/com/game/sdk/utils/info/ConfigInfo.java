/*
 * Holds channel and game settings read from two properties files, channel.cfg and game.cfg,
 * through SDKUtil.readProperties, and hands them out through getters on a lazily created
 * singleton. initConfigInfo stores the context in a static field, then reads channel.cfg and after
 * it game.cfg. Every getter returns null until that call has run, since the fields start unset.
 * When a file can't be read, readProperties gives null and each field from that file gets a fixed
 * default, mostly an empty string. data_cgame_id is the only value built here rather than read,
 * from the version alias or the game id.
 */
package com.game.sdk.utils.info;

import android.content.Context;

import com.game.sdk.utils.SDKUtil;

import java.util.Properties;

/**
 * 配置信息
 */
public class ConfigInfo {
    /**
     * Static and set by initConfigInfo; both read methods use it, so it must be set before either
     * runs, and a later call replaces it.
     */
    private static Context mContext;
    private static ConfigInfo instance;
    /**
     * Zero-length array used only as the monitor while the singleton is first created.
     */
    private static byte[] lock = new byte[0];

    private String data_referer_type;
    private String data_referer;
    private String data_referer_param;
    private String data_adparam;
    private String data_adtype;
    private String data_adbid;
    private String data_adlid;
    //平台代码
    private String data_platform;
    private String data_ptcode;
    private String data_game_id;
    private String data_cgame_id;
    private String data_game_key;
    private String data_game_name;
    private String data_game_url;
    private String data_transparent;

    private String data_is_jrtt;
    private String data_jrtt_appid;
    private String data_jrtt_appname;

    //版本别名
    private String data_version_alias;

    private String data_gdt_actionid;
    //广点通渠道secretkey
    private String data_gdt_secretkey;

    //广点通渠道初始化标记
    private String data_gdt_init;

    private String data_publish_platform;


    //umengpush
    private String data_push_appkey;
    private String data_push_secret;
    private String data_push_mi_appid;
    private String data_push_mi_appkey;

    /**
     * The unlocked null check skips locking once the instance exists; the second check inside the
     * lock stops two threads that both saw null from each building an instance.
     */
    public static ConfigInfo getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ConfigInfo();
                }
            }
        }
        return instance;
    }

    /**
     * Calling this again re-reads both files and overwrites every field, so values change for all
     * holders of the singleton.
     */
    public void initConfigInfo(Context mContext) {
        ConfigInfo.mContext = mContext;
        readChannelConfig();
        readGameConfig();
    }

    private void readChannelConfig(){
        Properties properties = SDKUtil.readProperties(mContext, "channel.cfg");

        // Defaults differ by case: with no file the publish platform is "h5_test", but a file
        // lacking PUBLISH_PLATFORM gives ""; REFERER is "h5_test" in both cases.
        this.data_publish_platform = (properties == null) ? "h5_test" : properties.getProperty("PUBLISH_PLATFORM", "");

        this.data_referer_type = (properties == null) ? "" : properties.getProperty("REFERER_TYPE", "");

        this.data_referer = (properties == null) ? "h5_test" : properties.getProperty("REFERER", "h5_test");

        this.data_referer_param = (properties == null) ? "" : properties.getProperty("REFERER_PARAM", "");

        this.data_adparam = (properties == null) ? "" : properties.getProperty("AD_PARAM", "");

        this.data_adtype = (properties == null) ? "" : properties.getProperty("AD_TYPE", "");

        this.data_adbid = (properties == null) ? "" : properties.getProperty("BID", "");

        this.data_adlid = (properties == null) ? "" : properties.getProperty("LID", "");

        this.data_platform = (properties == null) ? "" : properties.getProperty("PLAT_FORM", "");
        this.data_ptcode = (properties == null) ? "" : properties.getProperty("PT_CODE", "");
        this.data_game_id = (properties == null) ? "" : properties.getProperty("GAME_ID", "");
        this.data_game_key = (properties == null) ? "" : properties.getProperty("GAME_KEY", "");
        this.data_game_name = (properties == null) ? "" : properties.getProperty("GAME_NAME", "");
        this.data_game_url = (properties == null) ? "" : properties.getProperty("GAME_URL", "");
        this.data_transparent = (properties == null) ? "" : properties.getProperty("TRANSPARENT", "");

        this.data_is_jrtt = (properties == null) ? "" : properties.getProperty("IS_JRTT", "");
        this.data_jrtt_appid = (properties == null) ? "" : properties.getProperty("JRTT_APPID", "");
        this.data_jrtt_appname = (properties == null) ? "" : properties.getProperty("JRTT_APPNAME", "");

        this.data_version_alias = (properties == null) ? "" : properties.getProperty("VERSION_ALIAS", "");

        // The alias can't be null here, as both branches above give a string. Example: GAME_ID=123
        // and no VERSION_ALIAS gives "android.game.123"; VERSION_ALIAS=abc gives
        // "android.game.abc" whatever the game id is.
        if (data_version_alias.equals("")){
            data_cgame_id = "android.game." + data_game_id;
        }else{
            data_cgame_id = "android.game." + data_version_alias;
        }
    }

    /**
     * Read apart from channel.cfg, so either file can be missing on its own and only its own
     * fields fall back to defaults.
     */
    private void readGameConfig(){
        Properties properties = SDKUtil.readProperties(mContext, "game.cfg");
        this.data_gdt_actionid = (properties == null) ? "" : properties.getProperty("GDT_ACTION_ID","");
        this.data_gdt_secretkey = (properties == null) ? "" : properties.getProperty("GDT_SECRET_KEY", "");

        // Kept as the string "0" by default rather than a boolean, whether the file or just the
        // key is missing.
        this.data_gdt_init = (properties == null) ? "0" : properties.getProperty("IS_INIT_GDT", "0");

        // These push keys use lower-case property names, unlike the upper-case keys elsewhere;
        // Properties lookups are case sensitive, so the file must spell them exactly this way.
        data_push_appkey = (properties == null) ? "" : properties.getProperty("umeng_push_appkey", "");
        data_push_secret = (properties == null) ? "" : properties.getProperty("umeng_push_secret", "");
        data_push_mi_appid = (properties == null) ? "" : properties.getProperty("mi_push_appid", "");

        data_push_mi_appkey = (properties == null) ? "" : properties.getProperty("mi_push_appkey", "");
    }

    public String getData_referer_type() {
        return data_referer_type;
    }

    public String getData_referer() {
        return data_referer;
    }

    public String getData_referer_param() {
        return data_referer_param;
    }

    public String getData_adparam() {
        return data_adparam;
    }

    public String getData_adtype() {
        return data_adtype;
    }

    public String getData_adbid() {
        return data_adbid;
    }

    public String getData_adlid() {
        return data_adlid;
    }

    public String getData_platform() {
        return data_platform;
    }

    public String getData_ptcode() {
        return data_ptcode;
    }

    public String getData_game_url() {
        return data_game_url;
    }

    public String getData_game_key() {
        return data_game_key;
    }

    public String getData_game_name() {
        return data_game_name;
    }

    public String getData_transparent() {
        return data_transparent;
    }

    public String getData_version_alias() {
        return data_version_alias;
    }

    public String getData_is_jrtt() {
        return data_is_jrtt;
    }

    public String getData_jrtt_appid() {
        return data_jrtt_appid;
    }

    public String getData_jrtt_appname() {
        return data_jrtt_appname;
    }

    public String getData_publish_platform() {
        return data_publish_platform;
    }

    public String getData_game_id() {
        return data_game_id;
    }

    /**
     * Returns the derived "android.game." value, which no file sets directly.
     */
    public String getData_cgame_id() {
        return data_cgame_id;
    }

    public String getData_gdt_actionid() {
        return data_gdt_actionid;
    }

    public String getData_gdt_secretkey() {
        return data_gdt_secretkey;
    }

    public String getData_gdt_init() {
        return data_gdt_init;
    }

    public String getData_push_appkey() {
        return data_push_appkey;
    }

    public String getData_push_secret() {
        return data_push_secret;
    }

    public String getData_push_mi_appid() {return data_push_mi_appid;}

    public String getData_push_mi_appkey() {return data_push_mi_appkey;}

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private ConfigInfo() {}

}
