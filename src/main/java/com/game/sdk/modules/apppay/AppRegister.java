/*
 * Each time this receiver gets a broadcast, it creates an IWXAPI for the receiving context and
 * registers PayManager.APP_ID with it. It keeps no state between broadcasts.
 */
package com.game.sdk.modules.apppay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.game.h5.manager.PayManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(PayManager.APP_ID);
    }
}
