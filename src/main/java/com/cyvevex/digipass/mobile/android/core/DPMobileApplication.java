/*
 * Application subclass whose onCreate loads configuration from the bundled assets and starts the
 * library and app services in a fixed order. Static fields expose the asset manager, the current
 * activity and the screen density to the rest of the app. The current activity is set from outside
 * through setCurrentActivity. getAndroidId and getTelephonyDeviceId both read device identifiers
 * through that activity, so an activity must be registered before either is called. Any exception
 * during start-up is printed and handed to ErrorReporter.showError.
 */
package com.cyvevex.digipass.mobile.android.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import lib.mobile.android.client.common.services.ActivationServices;
import lib.mobile.android.client.common.services.CryptoServices;
import lib.mobile.android.client.common.services.DisplayServices;
import app.auth.support.FallbackDialogPrompt;
import app.auth.support.FileCredentialStore;
import lib.mobile.android.client.common.services.LogServices;
import app.auth.support.NotificationRegistration;
import app.auth.support.OsVersionProvider;
import lib.mobile.android.client.common.services.PreferenceServices;
import lib.mobile.android.client.common.services.ResourceServices;
import app.auth.support.SecureStorage;
import lib.mobile.android.client.common.services.TimeServices;
import lib.mobile.core.base.config.StaticProperties;

import com.cyvevex.dp4mobile.common.managers.ContextDataManager;

public class DPMobileApplication extends Application {
    private static AssetManager assetManager;
    private static Activity currentActivity;
    /**
     * Stays -1 until updateDensity has been called with a display.
     */
    private static int densityDpi = -1;

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static String getAndroidId(){
        // With no activity registered, getCurrentActivity returns null and this call throws
        // NullPointerException.
        return Settings.Secure.getString(getCurrentActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static AssetManager getAssetManager() {
        return assetManager;
    }

    public static  String getTelephonyDeviceId(){
        TelephonyManager telephonyManager = (TelephonyManager)getCurrentActivity()
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    public static int getDensityDpi() {
        return DPMobileApplication.densityDpi;
    }

    /**
     * Order matters here. The asset manager is stored before PropertiesLoader is installed and the
     * properties are loaded, because its openStream reads through getAssetManager. Installing the
     * loader must also come before load so the right instance is used.
     */
    public void onCreate() {
        super.onCreate();
        try {
            assetManager = getAssets();
            PropertiesLoader.install();
            StaticProperties.getInstance().load();
            // The services start in the listed order inside one try block, so once any call
            // throws, none of the later ones run.
            CryptoServices.init();
            ContextDataManager.initialize();
            SecureStorage.install(this);
            FileCredentialStore.install(this);
            TimeServices.init();
            ActivationServices.init();
            DisplayServices.init();
            ResourceServices.init(this);
            OsVersionProvider.install();
            LogServices.init();
            PreferenceServices.init(this);
            FallbackDialogPrompt.install();
            NotificationRegistration.install(this);
        }
        catch (Exception e) {
            e.printStackTrace();
            // fillInStackTrace records the current stack on the same exception and returns it. If
            // no activity has been registered yet, showError only logs the description.
            ErrorReporter.showError(e.fillInStackTrace());
        }
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void updateDensity(Display display) {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        densityDpi = metrics.densityDpi;
    }
}
