/*
 * Checks the effects of the application start that Robolectric runs before each test. It loads the
 * properties and installs the splash asset, the preferences, the prompt, OS-version and
 * legacy-store singletons, and an installation identifier in the secure storage. The other two
 * tests call ErrorReporter.showError with and without a current activity.
 * DPMobileApplication.setCurrentActivity sets that shared state, which decides whether the error
 * goes to the log or to a dialog.
 */
package com.cyvevex.digipass.mobile.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.cyvevex.dp4mobile.common.managers.AppStorage;
import com.cyvevex.dp4mobile.common.managers.LegacyStore;
import com.cyvevex.dp4mobile.common.managers.OsVersion;
import com.cyvevex.dp4mobile.common.managers.PasswordPrompt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import lib.mobile.android.client.common.services.ActivationServices;
import lib.mobile.android.client.common.services.LogServices;
import lib.mobile.android.client.common.services.PreferenceServices;
import lib.mobile.android.client.common.services.ResourceServices;
import lib.mobile.core.base.config.StaticProperties;
import lib.mobile.core.base.errors.ApplicationException;

/** The application start (DPMobileApplication.onCreate, run by Robolectric) and the error dialog. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startInstallsEveryPartWithoutErrorDialog() throws Exception {
        // No dialog of any kind has been shown since start.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("splash.png", StaticProperties.getProperty("splashscreenImage"));
        // The configured splash name must resolve to an asset under images/.
        assertNotNull(ResourceServices.openAsset("images/" + StaticProperties.getProperty("splashscreenImage")));
        assertNotNull(PreferenceServices.getPreferences());
        assertNotNull(PasswordPrompt.instance);
        assertNotNull(OsVersion.instance);
        assertNotNull(LegacyStore.instance);
        // The start opened the secure storage and gave the installation its identifier.
        assertEquals(32, AppStorage.getInstance().getString(ActivationServices.INSTALLATION_ID).length());
    }

    @Test
    public void anErrorBeforeAnyScreenGoesToTheLog() {
        // With no current activity there is no screen for a dialog, so the message must appear in
        // the log under LogServices.TAG.
        DPMobileApplication.setCurrentActivity(null);
        ErrorReporter.showError(new ApplicationException("Unable to read static properties file", null));
        assertTrue(ShadowLog.getLogsForTag(LogServices.TAG).stream().anyMatch(log -> log.msg.contains("Unable to read static properties")));
    }

    @Test
    public void errorDialogShowsTheDescriptionAndCancellingThrows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DPMobileApplication.setCurrentActivity(activity);
        ErrorReporter.showError(new ApplicationException("Unable to read static properties file", null));
        // Runs the main looper so any posted dialog work is done before the latest dialog is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unable to read static properties file", shadowOf(dialog).getMessage().toString());
        // Cancelling ends in an Error, raised either by cancel itself or while the looper runs,
        // and assertThrows catches it from the block.
        assertThrows(Error.class, () -> {
            dialog.cancel();
            shadowOf(Looper.getMainLooper()).idle();
        });
    }
}
