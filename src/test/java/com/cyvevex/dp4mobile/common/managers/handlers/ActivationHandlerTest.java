/*
 * Runs activation the way a user does it through Phone: by typing, by scanning an image, and by
 * opening a link, asserting on screen text. Phone addresses fields and buttons by number.
 * typeActivation fills serial 1, code 2, and password plus confirmation 5 and 6, then taps 17.
 * Native graphics mode and the instrumented qrcodescanner package are set for the scanning test.
 */
package com.cyvevex.dp4mobile.common.managers.handlers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.cyvevex.dp4mobile.common.managers.DigipassManager;
import com.cyvevex.dp4mobile.common.managers.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import start.Phone;

/**
 * Activation as a new user does it, on the README's example data: by typing, by scanning, by a
 * link, with the checks' messages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.cyvevex.digipass.sdk.utils.qrcodescanner")
public class ActivationHandlerTest {
    public static final String LINK = "digipass:?XFAD=VDS12345670616120013F6A9C0E5B7D2148A1C4E7F0926B3D5876B9579A93FF"
            + "&XERC=54071962003590161930&CHALLENGE=A1B2C3D4";
    private final Phone phone = new Phone();

    @Before
    public void newUser() {
        Phone.grantAll();
        Phone.eulaAccepted();
    }

    private void assertShows(String expected) {
        String screen = phone.screen();
        assertTrue(screen, screen.contains(expected));
    }

    private void typeActivation(String code, String password) throws Exception {
        // The serial is always the same seven digits, so only the code and the password vary
        // between calls.
        phone.run("type 1 7654321", "type 2 " + code, "type 5 " + password, "type 6 " + password, "tap 17");
    }

    @Test
    public void typedActivationOpensTheTokenAlsoAfterARestart() throws Exception {
        phone.launch(null);
        typeActivation("66788975604596953329", "Secret42");
        assertShows("title: Log in");
        assertShows("VDS7654321");
        // getLatestDialog returns the last dialog created. It must be a ProgressDialog that is no
        // longer showing.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue("the progress alert was shown, then dismissed", progress instanceof ProgressDialog && !progress.isShowing());
        // A second launch still lands on the login, which shows the activation survived a restart.
        phone.launch(null);
        assertShows("title: Log in");
    }

    @Test
    public void refusedActivationShowsItsMessageOnTheScreen() throws Exception {
        phone.launch(null);
        typeActivation("11111111111111111111", "Secret42");
        assertShows("The activation code is wrong.");
        phone.run("back");
        // After "back" the serial is not typed again, so the form keeps it. The password pair
        // differs only in its last character.
        phone.run("type 2 66788975604596953329", "type 5 Secret42", "type 6 Secret43", "tap 17");
        assertShows("The password and its confirmation do not match.");
        phone.run("back", "type 5 111111", "type 6 111111", "tap 17");
        assertShows("The password is too weak: do not repeat one character.");
        // Only the weak password sets passwordError. The user stays on the activation screen and
        // the token remains inactive.
        assertTrue(SessionManager.getInstance().getCurrentHandler().passwordError);
        assertShows("title: Activate your token");
        assertFalse(DigipassManager.isActivated());
    }

    @Test
    public void scannedActivationAsksThePasswordThenOpensTheToken() throws Exception {
        phone.launch(null);
        phone.run("tap 51", "choose QR code", "scan examples/activation-qr.png");
        assertShows("title: Choose your password");
        phone.run("type 5 Secret42", "type 6 Secret42", "tap 17");
        assertShows("VDS1234567");
    }

    @Test
    public void linkActivationAsksThePasswordThenOpensTheToken() throws Exception {
        phone.launch(LINK);
        assertShows("title: Choose your password");
        phone.run("type 5 Secret42", "type 6 Secret42", "tap 17");
        assertShows("title: Log in");
    }

    @Test
    public void damagedLinkIsRefusedOnTheActivationScreen() throws Exception {
        // Changing one character of the activation data makes the link fail its consistency check
        // before any password is asked.
        phone.launch(LINK.replace("VDS1", "VDS2"));
        assertShows("The activation data is damaged or incomplete.");
        assertShows("title: Activate your token");
    }
}
