package com.game.h5;

import android.app.Application;

import com.game.h5.manager.PayManager;
import com.game.sdk.utils.Logger;
import com.game.sdk.utils.SDKUtil;
import com.game.sdk.utils.UserInformation;
import com.lanrato.gamessdk.modules.third.OAIDManager;
import com.tencent.smtt.sdk.QbSdk;

/**
 * Sets going what the activities and AppRegister rest on: the user information, the WeChat app
 * id, the OAID and the X5 core.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        UserInformation.getInstance().initUserInfo(this);
        // AppRegister may be started by WeChat before any activity has set the app id.
        PayManager.APP_ID = SDKUtil.readProperties(this, "game.cfg").getProperty("WX_PAY_APPID", "");
        OAIDManager.getInstance(this).init(this);
        OAIDManager.getInstance(this).getDeviceIds(new OAIDManager.AppIdsUpdater() {
            @Override
            public void onReturnOAID(String oaid) {
                UserInformation.getInstance().setOAID(oaid);
            }

            @Override
            public void onError(String msg) {
                Logger.w("OAID: " + msg);
            }
        });
        QbSdk.initX5Environment(this, null);
    }
}
