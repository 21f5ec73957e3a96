/*
 * Stand-in for the device OAID service (not served). The OAID comes from the system property
 * "oaid" of this machine (empty when unset); the listener hears it at once, and the call answers
 * the service's code for "processing, the result follows".
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.supplier.IdSupplier;

public class MdidSdkHelper {

    public static final int INIT_INFO_RESULT_DELAY = 1008614;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        final String oaid = System.getProperty("oaid", "");
        listener.OnSupport(!oaid.isEmpty(), new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }

            @Override
            public String getVAID() {
                return "";
            }

            @Override
            public String getAAID() {
                return "";
            }

            @Override
            public void shutDown() {
            }
        });
        return INIT_INFO_RESULT_DELAY;
    }
}
