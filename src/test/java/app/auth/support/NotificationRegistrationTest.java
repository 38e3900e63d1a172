/*
 * Tests NotificationRegistration.install. Each test idles the main looper so that work posted
 * there runs, then checks through NotificationRegistrar whether a token was kept.
 */
package app.auth.support;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;

import app.auth.support.notification.NotificationRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Config replaces the app's own application class with a plain Application, so none of the app's
 * start-up code runs before the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationRegistrationTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void registersWithTheProjectNumberAndKeepsTheToken() {
        NotificationRegistration.install(app);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the start of the token is checked.
        assertTrue(NotificationRegistrar.getToken(app).startsWith("0100000101"));
    }

    @Test
    public void skipsWithoutAProjectNumber() {
        // The wrapper hands out the system's assets, so the app's own asset files cannot be found
        // through it; going by the test's name, this leaves no project number to read.
        Context noAssets = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        NotificationRegistration.install(noAssets);
        shadowOf(Looper.getMainLooper()).idle();
        // The token is read through the real application, and the assertion expects nothing stored
        // there.
        assertNull(NotificationRegistrar.getToken(app));
    }
}
