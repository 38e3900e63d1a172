/*
 * Drives the whole app through Phone. A link activates the token, then a push message is delivered
 * and its notification tapped, and the test checks which screen results. The payload is wrapped
 * with PayloadBuilder the way the sending side wraps it, then passed to Phone's "push" command
 * together with a title and subject, all separated by " | ". Permissions and the licence
 * acceptance are set through Phone before each test.
 */
package com.cyvevex.dp4mobile.common.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.cyvevex.digipass.mobile.android.views.activities.DigipassActivity;
import com.cyvevex.digipass.sdk.utils.notification.client.PayloadBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import app.auth.support.notification.NotificationRegistrar;
import app.integrity.core.api.NativeApi;
import app.integrity.core.api.command.NativeCommand;
import start.Phone;

/** A push message from the push service to the screen it asks for, and the refused ones. */
@RunWith(RobolectricTestRunner.class)
public class PushHandlerTest {
    private static final String LINK = "digipass:?XFAD=VDS12345670616120013F6A9C0E5B7D2148A1C4E7F0926B3D5876B9579A93FF"
            + "&XERC=54071962003590161930&CHALLENGE=A1B2C3D4";
    private final Context app = RuntimeEnvironment.getApplication();
    private final Phone phone = new Phone();

    @Before
    public void installed() {
        Phone.grantAll();
        Phone.eulaAccepted();
    }

    /** The payload a server sends: the request wrapped the way PayloadBuilder wraps. */
    private static String payload(String request) throws Exception {
        PayloadBuilder builder = new PayloadBuilder() {
        };
        builder.setPayload(request);
        return builder.build();
    }

    /** The push service delivers the message (start command "push"); the user taps its notification. */
    private void push(String payload) throws Exception {
        // "push" posts the message, and "notification" then taps it, so the tap always follows the
        // delivery.
        phone.run("push Log-in request | Confirm your log-in | " + payload);
        phone.run("notification");
    }

    @Test
    public void aChallengePushShowsTheTokensResponseAfterTheLogin() throws Exception {
        // Opening the link and then typing the same password into fields 5 and 6 and tapping 17
        // completes the activation. After that, the registration token must be stored and copied
        // into the session's registration identifier.
        phone.launch(LINK);
        phone.run("type 5 Secret42");
        phone.run("type 6 Secret42");
        phone.run("tap 17");
        // The stored token carries the same prefix that PushClient.buildToken writes.
        assertTrue(NotificationRegistrar.getToken(app).startsWith("0100000101"));
        assertEquals(NotificationRegistrar.getToken(app), SessionManager.getInstance().getSessionData().getRegistrationIdentifier());

        push(payload("CHALLENGE=12345678"));
        assertTrue(phone.screen().contains("title: Log in"));
        phone.run("type 7 Secret42");
        phone.run("tap 17");
        // The expected code is computed with NativeApi from the same challenge and the token's
        // serialized data, so it stays right for any token state. The screen text doubles as the
        // failure message.
        NativeCommand challenge = new NativeCommand(NativeCommand.CHALLENGE);
        challenge.challenge = "12345678";
        String token = DigipassManager.getInstance().getDigipassData().serialize(false);
        assertTrue(phone.screen(), phone.screen().contains("text: " + NativeApi.generateOtp(challenge, null, null, (byte) 1, token).getOtp()));
    }

    @Test
    public void aMalformedPayloadIsRefusedOnTheFirstScreen() throws Exception {
        phone.launch(null);
        // Keeping only 20 characters leaves the 10-character prefix, "02" and a length field of
        // 0012 for the 18-character request. That length asks for 36 hex digits, but only 4
        // follow, and the app must answer with -5451 on the activation screen.
        push(payload("CHALLENGE=12345678").substring(0, 20));
        String screen = phone.screen();
        assertTrue(screen, screen.contains("title: Activate your token"));
        assertTrue(screen, screen.contains("An internal error occurred (error code -5451)."));
    }

    @Test
    public void anIntentWithoutPayloadTakesTheOrdinaryPath() {
        phone.launch(null);
        // Reaches Phone's private controller field by reflection, so the activity gets a new
        // intent directly instead of through a notification. The pause, newIntent, resume order
        // matches how Android delivers onNewIntent.
        ActivityController<DigipassActivity> controller = ReflectionHelpers.getField(phone, "controller");
        // An intent with the push MIME type but no payload extra must leave the activation screen
        // in place with no dialog.
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW).setType("application/vnd.digipass.push")).resume();
        phone.settle();
        String screen = phone.screen();
        assertTrue(screen, screen.contains("title: Activate your token"));
        assertFalse(screen, screen.contains("dialog"));
    }
}
