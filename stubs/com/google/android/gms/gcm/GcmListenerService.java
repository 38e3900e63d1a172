// Stand-in for Google Play services' com.google.android.gms.gcm.GcmListenerService (GCM is not
// served). It delivers a message to the listener service as the push service would.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Base of a service that receives push messages through {@link #onMessageReceived}.
 */
public abstract class GcmListenerService extends Service {

    /**
     * Creates the listener service over the given context and hands it one message, as the push
     * service does when a message for the app arrives.
     */
    public static void deliver(Context context, Class<? extends GcmListenerService> serviceClass,
                               String from, Bundle data) {
        GcmListenerService service;
        try {
            service = serviceClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        service.attachBaseContext(context);
        service.onCreate();
        try {
            // Runs on the caller's thread with a new service per message, unlike Play services,
            // which calls onMessageReceived on a background thread.
            service.onMessageReceived(from, data);
        } finally {
            service.onDestroy();
        }
    }

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
