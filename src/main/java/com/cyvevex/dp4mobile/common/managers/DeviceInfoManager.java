/*
 * Builds a fresh read-only map of six device properties on each call, in a fixed insertion order.
 * The OS version comes from the installed OsVersion when one is set, else from Build. The Android
 * id is looked up through the app context that ResourceServices gives.
 */
package com.cyvevex.dp4mobile.common.managers;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import lib.mobile.android.client.common.services.ActivationServices;
import lib.mobile.android.client.common.services.ResourceServices;

/**
 * The description of this device that the token's library binds to: OS name and version
 * (from OsVersion), maker and model, the Android id and the app's installation id.
 */
public final class DeviceInfoManager {
    private static final DeviceInfoManager INSTANCE = new DeviceInfoManager();

    public static DeviceInfoManager getInstance() {
        return INSTANCE;
    }

    public Map<String, String> getDeviceInfo() {
        Map<String, String> info = new LinkedHashMap<>();
        info.put("osName", "Android");
        info.put("osVersion", OsVersion.instance != null ? OsVersion.instance.getRelease() : Build.VERSION.RELEASE);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        Context context = ResourceServices.getContext();
        // With no context yet the key is still present, with a null value, so callers always see
        // all six keys.
        info.put("androidId", context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        info.put("installationId", ActivationServices.getInstallationId());
        return Collections.unmodifiableMap(info);
    }
}
