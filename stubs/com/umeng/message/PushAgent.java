/*
 * Stand-in for the Umeng push SDK's PushAgent (its AAR cannot run here). Only the members the app
 * calls. It never registers with a push server, so the registration id stays "", as the real one
 * answers on a device without a registration.
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {

    private static PushAgent instance;
    private String registrationId = "";

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
        Log.i("PushAgent", "onAppStart");
    }

    public String getRegistrationId() {
        return registrationId;
    }
}
