/*
 * Handles a notification opened through the Umeng click activity: once the superclass has
 * processed the intent, it logs and starts this app's launcher activity.
 */
package com.game.sdk.push;

import android.content.Intent;
import android.util.Log;

import com.umeng.message.UmengNotifyClickActivity;

public class MiPushActivity extends UmengNotifyClickActivity {
    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        Log.e("SDK", "MiPushActivity onMessage()");
        Intent mainIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (mainIntent != null) {
            startActivity(mainIntent);
        }
    }

}
