/*
 * Drives the main activity through Phone, a harness that launches it, runs text commands and
 * renders the current screen as text. The commands include taps, typing, back, screen-off and
 * permission answers. The tests follow a fresh install in order: splash, two permission requests,
 * the licence agreement, the activation screen and the ways the app closes. Phone.grantAll and
 * Phone.eulaAccepted skip the earlier steps, so each later test starts where it needs to.
 */
package com.cyvevex.digipass.mobile.android.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.DIGIPASS.R;
import com.cyvevex.dp4mobile.common.managers.handlers.ActivationHandlerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import lib.mobile.core.base.config.StaticProperties;
import start.Phone;

/**
 * A new user's first minutes in the app: splash, permissions, EULA, the first screen, leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class DigipassActivityTest {
    private final Phone phone = new Phone();

    /**
     * Reads strings from the launched activity's resources, so the checks follow the app's own
     * text rather than fixed copies.
     */
    private String text(int id) {
        return phone.activity().getString(id);
    }

    private void assertShows(String expected) {
        String screen = phone.screen();
        // The rendered screen is the failure message, so a failed match prints what was shown.
        assertTrue(screen, screen.contains(expected));
    }

    @Test
    public void splashShowsTheConfiguredImageOnItsColour() {
        phone.launch(null);
        LinearLayout root = phone.activity().findViewById(R.id.root_layout);
        assertNotNull(((ImageView) root.findViewById(R.id.splash_screen_image)).getDrawable());
        assertEquals(Color.parseColor(StaticProperties.getProperty("splashscreenBackgroundColor")),
                ((ColorDrawable) root.getBackground()).getColor());
    }

    @Test
    public void permissionsComeInOrderAndCameraDeniedForGoodClosesTheApp() throws Exception {
        phone.launch(null);
        // Phone state is asked for first; once it is allowed the camera request follows, and
        // denying that for good leads to the missing-permissions notice whose OK closes the
        // activity.
        assertShows(text(R.string.ReadPhoneStateUsageDescription));
        phone.run("ok");
        phone.run("allow");
        assertShows(text(R.string.CameraUsageDescription));
        phone.run("ok");
        phone.run("deny-forever");
        assertShows(text(R.string.MandatoryPermissionsMissing));
        phone.run("ok");
        assertTrue(phone.activity().isFinishing());
    }

    @Test
    public void eulaAcceptedLeadsToTheActivationScreenAndIsNotAskedAgain() throws Exception {
        Phone.grantAll();
        phone.launch(null);
        assertShows("title: Licence agreement");
        phone.run("tap command_ok");
        // Accepting moves to the activation screen, listed by id: field 1, button 51 Scan, button
        // 17 Activate.
        assertShows("field #1 ");
        assertShows("button #51 Scan");
        assertShows("button #17 Activate");
        phone.run("type 5 Secret42");
        assertFalse("a password field is masked", phone.screen().contains("Secret42"));
        // Relaunching shows the activation title directly, so the acceptance was kept across
        // launches.
        phone.launch(null);
        assertShows("title: Activate your token");
    }

    @Test
    public void eulaDeclinedClosesTheApp() throws Exception {
        Phone.grantAll();
        phone.launch(null);
        phone.run("tap command_cancel");
        assertTrue(phone.activity().isFinishing());
    }

    @Test
    public void backOnTheFirstScreenClosesTheApp() throws Exception {
        Phone.grantAll();
        Phone.eulaAccepted();
        phone.launch(null);
        phone.run("back");
        assertTrue(phone.activity().isFinishing());
    }

    @Test
    public void screenOffAndLeavingEndTheRunningSession() throws Exception {
        Phone.grantAll();
        Phone.eulaAccepted();
        phone.launch(null);
        // Screen-off and leaving both finish the activity; the second case needs a fresh launch
        // because the first one is finishing.
        phone.run("screen-off");
        assertTrue(phone.activity().isFinishing());
        phone.launch(null);
        phone.run("leave");
        assertTrue(phone.activity().isFinishing());
    }

    @Test
    public void screenOffWhileTheLinkTaskWaitsForItsAlertEndsTheSessionAfterTheTask() throws Exception {
        Phone.grantAll();
        Phone.eulaAccepted();
        phone.launch(null);
        // pendingIntent and startIntentTask are reached by reflection to run the link task
        // directly; the link is ActivationHandlerTest.LINK with VDS1 replaced by VDS2.
        ReflectionHelpers.setField(phone.activity(), "pendingIntent",
                new Intent(Intent.ACTION_VIEW, Uri.parse(ActivationHandlerTest.LINK.replace("VDS1", "VDS2"))));
        // Screen-off arrives before the task starts, so finishing has to wait until settle runs
        // the task's pending work.
        phone.activity().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ReflectionHelpers.callInstanceMethod(phone.activity(), "startIntentTask");
        phone.settle();
        assertTrue(phone.activity().isFinishing());
    }

    @Test
    public void listDialogChoiceGoesBackToTheSessionAndAlertLeavesTheScreen() throws Exception {
        Phone.grantAll();
        Phone.eulaAccepted();
        phone.launch(null);
        // Tapping 51 offers a choice list; choosing QR code opens the scanner and back returns to
        // the session.
        phone.run("tap 51");
        assertShows("choice: QR code");
        phone.run("choose QR code");
        assertShows("the scanner is open");
        phone.run("back");
        // Tapping 17 raises an alert; back dismisses it and leaves the activation screen showing.
        phone.run("tap 17");
        assertShows("dialog:");
        phone.run("back");
        assertFalse(phone.screen().contains("dialog"));
        assertShows("title: Activate your token");
    }
}
