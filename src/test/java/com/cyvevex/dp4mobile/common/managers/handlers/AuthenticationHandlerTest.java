package com.cyvevex.dp4mobile.common.managers.handlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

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
    private final Phone phone = new Phone();
    private String token;

    /** A token activated with the password "Blue7Sky" (rules: 6 to 16 characters). */
    private static String activate(String serial) {
        String body = serial + "061601003" + "00112233445566778899AABBCCDDEEFF" + "01234567";
        String data = body + Digipass.checksum(body);
        String token = (String) NativeApi.activateFromData(data, NativeApi.activationCode(data), null, null, "Blue7Sky", null, null).getResultData();
        DigipassManager.getInstance().store(token);
        return token;
    }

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

    private String otp(int type, String challenge, String... fields) {
        NativeCommand command = new NativeCommand(type);
        command.challenge = challenge;
        command.dataFields = Arrays.asList(fields);
        return "text: " + NativeApi.generateOtp(command, null, null, (byte) 1, token).getOtp();
    }

    /** Runs the main thread until the biometric login's worker is done and the text shows. */
    private boolean shows(String text) throws Exception {
        for (int i = 0; i < 250 && (worker() || !phone.screen().contains(text)); i++) {
            Thread.sleep(20);
            phone.settle();
        }
        return phone.screen().contains(text);
    }

    private static boolean worker() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("authentication") && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    private static boolean passwordError() {
        return SessionManager.getInstance().getCurrentHandler().passwordError;
    }

    @Test
    public void loginShowsTheOtpWithItsBarAndANewOneWhenTheTimeRunsOut() throws Exception {
        phone.launch(null);
        run("type 7 Blue7Sky", "tap 17");
        assertTrue(shows(otp(NativeCommand.RESPONSE_ONLY, null)));
        assertFalse(passwordError());
        run("wait 31");
        assertTrue(shows(otp(NativeCommand.RESPONSE_ONLY, null)));
        assertTrue(phone.screen(), phone.screen().matches("(?s).*progress: (29\\d{3}|30000)/30000.*"));
    }

    @Test
    public void wrongOrEmptyPasswordShowsItsMessageAndSetsPasswordError() throws Exception {
        phone.launch(null);
        run("tap 17");
        assertTrue(shows("Please enter your password."));
        assertTrue(passwordError());
        run("ok", "type 7 Green8Sea", "tap 17");
        assertTrue(shows("The password is wrong."));
        assertTrue(passwordError());
    }

    @Test
    public void eachOtpActionGivesTheOtpOfItsInput() throws Exception {
        phone.launch(null);
        run("type 7 Blue7Sky", "tap 17", "tap 0", "tap 61");
        assertTrue(shows(otp(NativeCommand.RESPONSE_ONLY, null)));
        run("tap 0", "tap 62", "tap 17");
        assertTrue(shows("Please enter the challenge."));
        run("ok", "type 8 4711", "tap 17");
        assertTrue(shows(otp(NativeCommand.CHALLENGE, "4711")));
        run("wait 31");
        assertTrue(shows("row #63"));
        run("tap 63", "type 8 100", "tap 17", "type 8 BE01");
        this.<DatePicker>find(phone.activity().getWindow().getDecorView(), DatePicker.class).updateDate(2024, 0, 31);
        TimePicker time = find(phone.activity().getWindow().getDecorView(), TimePicker.class);
        time.setHour(10);
        time.setMinute(30);
        run("tap 17");
        assertTrue(shows(otp(NativeCommand.SIGNATURE, null, "100", "BE01", "202401311030")));
    }

    @Test
    public void optionsIconListsTheTokenActions() throws Exception {
        phone.launch(null);
        run("type 7 Blue7Sky", "tap 17", "tap 0", "tap header_settings");
        assertTrue(phone.screen(), phone.screen().contains("choice: Signature of a transaction\n  choice: Log out"));
        run("choose Log-on code");
        assertTrue(shows(otp(NativeCommand.RESPONSE_ONLY, null)));
    }

    @Test
    public void biometricLogin() throws Exception {
        AppSettings.setBiometric(true, 0);
        StorageManager.getInstance().storePassword("Blue7Sky", "VDS1234567");
        BiometricSensor.answer(BiometricSensor.AUTHENTICATED, null);
        phone.launch(null);
        run("tap 17");
        assertTrue(shows(otp(NativeCommand.RESPONSE_ONLY, null)));
        assertArrayEquals(new String[] {"fingerprint", "Touch the sensor to log in.", "Use the password",
                "Your fingerprint was not recognised."}, BiometricSensor.getShownPrompt());
        // Cancel: the login screen again, with no message.
        AppSettings.setBiometric(true, 1);
        BiometricSensor.answer(BiometricSensor.CANCELLED, null);
        run("tap 0", "tap 64", "tap 17");
        assertTrue(shows("button #17"));
        assertNull(phone.dialog());
        assertEquals("Look at the screen to log in.", BiometricSensor.getShownPrompt()[1]);
        // An error shows the sensor's text, or the prompt's own.
        BiometricSensor.answer(BiometricSensor.ERROR, "Sensor dirty");
        run("tap 17");
        assertTrue(shows("Sensor dirty"));
        BiometricSensor.answer(BiometricSensor.ERROR, null);
        run("ok", "tap 17");
        assertTrue(shows("Your face was not recognised."));
        // The prompt's button is the fallback: the password dialog.
        BiometricSensor.answer(BiometricSensor.BUTTON, null);
        run("ok", "tap 17");
        DialogFragment dialog = null;
        for (int i = 0; i < 250 && (dialog == null || dialog.getView() == null); i++) {
            Thread.sleep(20);
            phone.settle();
            dialog = (DialogFragment) phone.activity().getFragmentManager().findFragmentByTag("fallbackFragment");
        }
        this.<EditText>find(dialog.getView(), EditText.class).setText("Blue7Sky");
        this.<Button>find(dialog.getView(), Button.class).performClick();
        assertTrue(shows(otp(NativeCommand.RESPONSE_ONLY, null)));
    }

    @Test
    public void sharedPasswordComesFromTheTokenThatHasOne() throws Exception {
        AppSettings.setBiometric(true, 0);
        AppSettings.setSharedPasswordEnabled(true);
        StorageManager.getInstance().storePassword("Blue7Sky", "VDS1234567");
        token = activate("VDS7654321");
        BiometricSensor.answer(BiometricSensor.AUTHENTICATED, null);
        phone.launch(null);
        run("tap 17");
        assertTrue(shows(otp(NativeCommand.RESPONSE_ONLY, null)));
        assertEquals("Blue7Sky", StorageManager.getInstance().getStoredPassword("VDS7654321"));
        assertTrue(SessionManager.getInstance().getSessionData().isBiometricUpdated());
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return (V) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
