/*
 * Checks, under Robolectric, that a push message delivered to GcmIntentService becomes exactly one
 * posted notification, and that tapping it would open the app's activity with the payload
 * attached. It also checks that a message lacking any one of its three fields posts nothing. Both
 * tests read what was posted from the shadow of one NotificationManager, which each test instance
 * fetches once from the Robolectric application.
 */
package com.cyvevex.digipass.sdk.utils.notification.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GcmIntentServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService("notification");

    /**
     * A complete message has these three fields. The second test removes each of them in turn, so
     * a newly required field belongs in that test's list as well.
     */
    private static Bundle message() {
        Bundle data = new Bundle();
        data.putString("title", "Login request");
        data.putString("subject", "Approve the login?");
        data.putString("vascoPayload", "PAYLOAD");
        return data;
    }

    @Test
    public void aCompleteMessagePostsANotificationThatOpensTheApp() {
        GcmListenerService.deliver(app, GcmIntentService.class, "4711", message());
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Login request", notification.extras.getString(Notification.EXTRA_TITLE));
        // The saved intent of the content PendingIntent is the intent the notification would fire
        // when tapped.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("PAYLOAD", tap.getStringExtra("com.cyvevex.digipass.sdk.utils.notification.VASCO_PAYLOAD"));
        // resolveActivity confirms through the package manager that the intent actually resolves
        // to that activity class, rather than only carrying the right action.
        assertEquals("com.cyvevex.digipass.mobile.android.views.activities.DigipassActivity",
                app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
    }

    @Test
    public void aMessageMissingAFieldPostsNone() {
        // A fresh bundle is built each time, so every delivery lacks exactly one field. The single
        // check after the loop covers all three deliveries, because a notification from any of
        // them would stay in the manager.
        for (String field : new String[] {"title", "subject", "vascoPayload"}) {
            Bundle data = message();
            data.remove(field);
            GcmListenerService.deliver(app, GcmIntentService.class, "4711", data);
        }
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
