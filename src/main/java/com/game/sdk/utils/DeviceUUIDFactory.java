/*
 * Keeps one device UUID per install: it is generated once, stored in the APP_DATA preferences and
 * read back on later starts.
 */
package com.game.sdk.utils;

import android.content.Context;

import java.util.UUID;

/**
 * A UUID for this device, kept in the preferences so that it stays the same.
 */
public class DeviceUUIDFactory {

    private static final String PREFIX_DEVICE_UUID = "DEVICE_UUID";
    private static DeviceUUIDFactory instance;
    private final UUID uuid;

    private DeviceUUIDFactory(Context context) {
        String stored = ApplicationPrefUtils.getString(context, ApplicationPrefUtils.APP_DATA, PREFIX_DEVICE_UUID, "");
        // An empty value means the first run, so a random UUID is made and saved.
        if (stored.isEmpty()) {
            stored = UUID.randomUUID().toString();
            ApplicationPrefUtils.setString(context, ApplicationPrefUtils.APP_DATA, PREFIX_DEVICE_UUID, stored);
        }
        // A stored value that is not UUID text throws IllegalArgumentException.
        uuid = UUID.fromString(stored);
    }

    public static DeviceUUIDFactory getInstance(Context context) {
        if (instance == null) {
            // Only the first context is used; later ones are ignored.
            instance = new DeviceUUIDFactory(context);
        }
        return instance;
    }

    public UUID getDeviceUUID() {
        return uuid;
    }
}
