/*
 * Drives the app's log-in and code screens through Phone script lines and checks each screen
 * against codes that NativeApi computes directly for the same token. activatedToken gives every
 * test a new token with a known password. A test then launches the app, types and taps by view id,
 * and looks in screen() for the line that otp builds. passwordError reads state from the session's
 * current handler, so it means something only after a log-in attempt has run. The biometric tests
 * set AppSettings before the tap that logs in, and a "sensor" line can give the sensor's answer
 * before the prompt appears.
 */
package com.cyvevex.dp4mobile.common.managers.handlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvevex.dp4mobile.common.managers.BiometricSensor;
import com.cyvevex.dp4mobile.common.managers.DigipassManager;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.managers.StorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import app.integrity.client.common.config.settings.AppSettings;
import app.integrity.client.common.support.Digipass;
import app.integrity.core.api.NativeApi;
import app.integrity.core.api.command.NativeCommand;
import start.Phone;

/**
 * The activated token's login, OTP actions and biometric login, driven as a user would. The
 * progress bar's clock (app.auth.support.Timeout) runs on Robolectric's clock once instrumented.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.auth.support")
public class AuthenticationHandlerTest {
    /**
     * A new Phone for each test, because JUnit builds a new test object for every test method.
     */
    private final Phone phone = new Phone();
    /**
     * Set by activatedToken and replaced by the shared-password test. otp derives the expected
     * codes from it, so it must be the token the app is using.
     */
    private String token;

    /** A token activated with the password "Blue7Sky" (rules: 6 to 16 characters). */
    public static String activate(String serial) {
        // The activation body joins the serial with fixed fields. Its checksum is then appended,
        // so the same data also yields the activation code on the next line.
        String body = serial + "061601003" + "00112233445566778899AABBCCDDEEFF" + "01234567";
        String data = body + Digipass.checksum(body);
        // The activation code is computed from the same data, so the activation takes "Blue7Sky"
        // as the password. The result's data is the token string that both the app (through store)
        // and otp work from.
        String token = (String) NativeApi.activateFromData(data, NativeApi.activationCode(data), null, null, "Blue7Sky", null, null).getResultData();
        // Stored so that the app finds this token when it launches.
        DigipassManager.getInstance().store(token);
        return token;
    }

    /**
     * Permissions and EULA are settled first, so the launch starts from a user who already
     * accepted them. reinitialize runs before activate, so store adds to a freshly reset manager.
     */
    @Before
    public void activatedToken() {
        Phone.grantAll();
        Phone.eulaAccepted();
        DigipassManager.getInstance().reinitialize();
        token = activate("VDS1234567");
    }

    private void run(String... lines) throws Exception {
        for (String line : lines) {
            phone.run(line);
        }
    }

    /**
     * Builds the expected screen line. The "text: " prefix is 6 characters long, which is why
     * callers take substring(6) to get the bare code.
     */
    private String otp(int type, String challenge, String... fields) {
        NativeCommand command = new NativeCommand(type);
        command.challenge = challenge;
        command.dataFields = Arrays.asList(fields);
        return "text: " + NativeApi.generateOtp(command, null, null, (byte) 1, token).getOtp();
    }

    /**
     * A plain substring test on the whole screen text, so an expected line also matches inside a
     * longer one.
     */
    private boolean shows(String text) {
        return phone.screen().contains(text);
    }

    private static boolean passwordError() {
        return SessionManager.getInstance().getCurrentHandler().passwordError;
    }

    @Test
    public void loginShowsTheOtpWithItsBarAndANewOneWhenTheTimeRunsOut() throws Exception {
        phone.launch(null);
        // Field 7 is the password field and button 17 the log-in button.
        run("type 7 Blue7Sky", "tap 17");
        String first = otp(NativeCommand.RESPONSE_ONLY, null);
        assertTrue(shows(first));
        assertFalse(passwordError());
        // A long tap on the view that shows the bare code, with the prefix stripped, puts the code
        // on the clipboard, and screen() reports that as "clipboard: ...".
        run("longtap " + first.substring(6));
        assertTrue(shows("clipboard: " + first.substring(6)));
        // Phone's clock starts 1 s into a time step, so waiting 31 s passes the step boundary and
        // a new code replaces the first.
        run("wait 31");
        assertTrue(shows(otp(NativeCommand.RESPONSE_ONLY, null)));
        assertFalse(shows(first));
        // About 2 s into the next step, roughly 28000 of the bar's 30000 ms remain. The pattern
        // accepts 28000 to 29999 to allow for slack, and the screen text is the failure message.
        assertTrue(phone.screen(), phone.screen().matches("(?s).*progress: 2[89]\\d{3}/30000.*"));
    }

    @Test
    public void wrongOrEmptyPasswordShowsItsMessageAndSetsPasswordError() throws Exception {
        phone.launch(null);
        // A tap on log-in with the field empty gives the empty-password message. "back" then
        // closes that message before the next try.
        run("tap 17");
        assertTrue(shows("Please enter your password."));
        assertTrue(passwordError());
        run("back", "type 7 Green8Sea", "tap 17");
        assertTrue(shows("The password is wrong."));
        assertTrue(passwordError());
    }

    @Test
    public void eachOtpActionGivesTheOtpOfItsInput() throws Exception {
        phone.launch(null);
        // Each action is reached by tapping 0 and then the action's row id (61 to 64).
        run("type 7 Blue7Sky", "tap 17", "tap 0", "tap 61");
        assertTrue(shows(otp(NativeCommand.RESPONSE_ONLY, null)));
        run("tap 0", "tap 62", "tap 17");
        assertTrue(shows("Please enter the challenge."));
        // The first try had no challenge and showed the prompt. Typing "4711" into field 8 gives
        // the code computed for CHALLENGE with that challenge.
        run("back", "type 8 4711", "tap 17");
        assertTrue(shows(otp(NativeCommand.CHALLENGE, "4711")));
        run("wait 31");
        // Once the code's time has passed, the action list with row #63 is back, so no "tap 0" is
        // needed before the next action.
        assertTrue(shows("row #63"));
        // The signature asks for its fields in turn. Field 9 is a date-time picker, and Phone
        // splits the typed value into its numbers. The expected code's third field holds the same
        // date and time as digits only.
        run("tap 63", "type 8 100", "tap 17", "type 8 BE01", "type 9 2024-01-31 10:30", "tap 17");
        assertTrue(shows(otp(NativeCommand.SIGNATURE, null, "100", "BE01", "202401311030")));
    }

    @Test
    public void optionsIconListsTheTokenActions() throws Exception {
        phone.launch(null);
        // header_settings is a layout id name, which Phone.find resolves through the resources.
        run("type 7 Blue7Sky", "tap 17", "tap 0", "tap header_settings");
        // Requires Signature to be the last action listed directly before Log out.
        assertTrue(phone.screen(), phone.screen().contains("choice: Signature of a transaction\n  choice: Log out"));
        run("choose Log-on code");
        assertTrue(shows(otp(NativeCommand.RESPONSE_ONLY, null)));
    }

    @Test
    public void biometricLogin() throws Exception {
        phone.launch(null);
        // The typed log-in keeps the password for the biometric one.
        run("type 7 Blue7Sky", "tap 17", "tap 0", "tap 64");
        // The second argument chooses the kind of biometric: 0 gives the fingerprint texts and 1
        // the face texts asserted below.
        AppSettings.setBiometric(true, 0);
        run("tap 17");
        assertTrue(shows("biometric prompt (fingerprint)"));
        run("sensor ok");
        assertTrue(shows(otp(NativeCommand.RESPONSE_ONLY, null)));
        // The prompt array holds the kind, the message, the button label and the failure text, in
        // that order.
        assertArrayEquals(new String[] {"fingerprint", "Touch the sensor to log in.", "Use the password",
                "Your fingerprint was not recognised."}, BiometricSensor.getShownPrompt());
        // Cancel: the login screen again, with no message.
        AppSettings.setBiometric(true, 1);
        // The cancel answer is given before the tap that shows the prompt.
        run("tap 0", "tap 64", "sensor cancel", "tap 17");
        // Button #17 still showing means the log-in screen is back.
        assertTrue(shows("button #17"));
        assertNull(phone.dialog());
        assertEquals("Look at the screen to log in.", BiometricSensor.getShownPrompt()[1]);
        // An error shows the sensor's text, or the prompt's own.
        run("sensor error Sensor dirty", "tap 17");
        assertTrue(shows("Sensor dirty"));
        // With no text after "error", the sensor passes null, and the prompt's own failure text
        // (index 3) is shown.
        run("back", "sensor error", "tap 17");
        assertTrue(shows("Your face was not recognised."));
        // The prompt's button is the fallback: the password dialog.
        run("back", "sensor button", "tap 17", "type -1 Blue7Sky", "tap OK");
        assertTrue(shows(otp(NativeCommand.RESPONSE_ONLY, null)));
    }

    @Test
    public void sharedPasswordComesFromTheTokenThatHasOne() throws Exception {
        AppSettings.setBiometric(true, 0);
        AppSettings.setSharedPasswordEnabled(true);
        // The first serial gets a stored password. The second token, activated next, has none of
        // its own.
        StorageManager.getInstance().storePassword("Blue7Sky", "VDS1234567");
        token = activate("VDS7654321");
        phone.launch(null);
        // The biometric log-in of the second token succeeds with the first token's password, then
        // stores that password under the second serial and marks the biometric data as updated.
        run("sensor ok", "tap 17");
        assertTrue(shows(otp(NativeCommand.RESPONSE_ONLY, null)));
        assertEquals("Blue7Sky", StorageManager.getInstance().getStoredPassword("VDS7654321"));
        assertTrue(SessionManager.getInstance().getSessionData().isBiometricUpdated());
        // A wrong password typed through the fallback fails and leaves the stored shared password
        // as it was.
        run("tap 0", "tap 64", "sensor button", "tap 17", "type -1 Green8Sea", "tap OK");
        assertTrue(shows("The password is wrong."));
        assertEquals("Blue7Sky", StorageManager.getInstance().getStoredPassword("VDS7654321"));
    }
}
