package com.lorvorio.dogclient.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FileUtils {

    /**
     * An id made on the first call and kept in the app's preferences, so it stays the same for
     * this install.
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("device", Context.MODE_PRIVATE);
        String deviceId = pref.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            pref.edit().putString("deviceId", deviceId).apply();
        }
        return deviceId;
    }
}
