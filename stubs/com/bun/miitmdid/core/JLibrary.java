/*
 * Stand-in for the device OAID service's library loader (not served): there is nothing to load.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
