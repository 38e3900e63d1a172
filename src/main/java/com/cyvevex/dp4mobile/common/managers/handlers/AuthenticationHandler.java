/*
 * Drives the screens of an activated token, from login to OTP display. Event ids and the screen
 * field choose each step: a login leads to a first OTP, the token screen picks an OTP action, and
 * the input screens build a command. The last command and the OTP action in use are kept, so a
 * timeout can repeat the command, and errors return to the token screen with a message. When
 * biometrics are on, the login runs on a worker thread.
 */
package com.cyvevex.dp4mobile.common.managers.handlers;

import com.cyvevex.digipass.sdk.utils.utilities.ByteUtils;
import com.cyvevex.dp4mobile.common.managers.DigipassManager;
import com.cyvevex.dp4mobile.common.managers.SdkManager;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.managers.flows.AuthenticationFlow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.integrity.client.common.config.model.action.ActionConfig;
import app.integrity.client.common.config.model.action.AuthenticationActionConfig;
import app.integrity.client.common.config.model.action.OtpActionConfig;
import app.integrity.client.common.config.model.messages.Messages;
import app.integrity.client.common.config.settings.AppSettings;
import app.integrity.client.common.error.UserCancelledException;
import app.integrity.client.common.support.Digipass;
import app.integrity.core.api.command.NativeCommand;
import lib.app.common.base.spec.view.component.AlertSpec;
import lib.mobile.android.client.common.services.TimeServices;

/**
 * The activated token's screens: the login (mode 40) authenticates the user and shows the log-on
 * OTP; the token screen offers the OTP actions of the configuration (rows 61 response only,
 * 62 challenge, 63 signature of data fields and a date) and the log-out (64). When the OTP's
 * time runs out (29) the action's "timeout" says what follows: a new OTP, or the token screen.
 * The token screen's options icon (52) lists the same actions.
 */
public class AuthenticationHandler extends FlowHandler {
    /**
     * Input ids of the login, challenge and data-field views. DATE holds milliseconds as text; a
     * non-numeric value throws, and sendEvent reports it.
     */
    static final int PASSWORD = 7, CHALLENGE = 8, DATE = 9;
    static final int OPTIONS = 52, FIRST_OTP_ROW = 61, LOGOUT = 64;
    /** The OTP actions of the token screen's rows 61, 62 and 63. */
    static final String[] OTP_ACTIONS = {"ResponseOnly", "Challenge", "Signature"};

    private String screen;
    /**
     * The OTP action in use. Its timeout and error messages are read from it, so it is set before
     * any OTP is shown.
     */
    private OtpActionConfig otp;
    /**
     * The last command generated, repeated when the OTP times out, so the new OTP answers the same
     * challenge or fields.
     */
    private NativeCommand command;
    /**
     * Values typed so far, one per data field, with the formatted date last when enabled; cleared
     * by choose.
     */
    private final List<String> fields = new ArrayList<String>();

    public AuthenticationHandler(ActionConfig config) {
        super(config);
    }

    /** The login screen, for the current token. */
    @Override
    public void start() {
        // The serialized token data in the session is refreshed on every return to login, such as
        // after a log-out.
        SessionManager.getInstance().getSessionData()
                .setAuthenticationData(DigipassManager.getInstance().getDigipassData().serialize(false));
        show("Login", null);
    }

    @Override
    public void onEvent(int id) {
        SessionManager session = SessionManager.getInstance();
        // On the login screen only 17 logs in; every other event, 0 included, goes to the base
        // handler.
        if ("Login".equals(screen)) {
            if (id == 17) {
                login(session.getInput(PASSWORD));
            } else {
                super.onEvent(id);
            }
        } else if (id == 29 && "Otp".equals(screen)) {
            // Any timeout action other than "back" generates again with the same command.
            if ("back".equals(otp.getTimeoutAction())) {
                show("Token", null);
            } else {
                generate(command);
            }
        } else if ("Token".equals(screen) && (id == 0 || id == LOGOUT)) {
            // Back and log-out both return to the login through start.
            start();
        } else if ("Token".equals(screen) && id == OPTIONS) {
            // The header icon and menu item: the rows' actions as a list (the choice comes to onItem)
            Messages labels = config.getMessages();
            List<AlertSpec.Option> options = new ArrayList<AlertSpec.Option>();
            // The loop runs one past the array, so i from 0 to 3 gives rows 61, 62 and 63 and then
            // 64 with the "Logout" label. 64 is LOGOUT, so the choice reaches the log-out branch.
            for (int i = 0; i <= OTP_ACTIONS.length; i++) {
                options.add(new AlertSpec.Option(labels.getLabel(i < OTP_ACTIONS.length ? OTP_ACTIONS[i] : "Logout").getText(), FIRST_OTP_ROW + i));
            }
            session.getCallback().showPopulistModel(new AlertSpec(labels.getLabel("Options").getText(), options));
        } else if (id == 0) {
            show("Token", null);
        } else if (id >= FIRST_OTP_ROW && id < FIRST_OTP_ROW + OTP_ACTIONS.length) {
            // The row id minus 61 indexes the actions; for example, 62 picks "Challenge".
            choose((OtpActionConfig) SdkManager.getInstance().getActionConfig(OTP_ACTIONS[id - FIRST_OTP_ROW]));
        } else if (id == 17 && "Challenge".equals(screen)) {
            String challenge = session.getInput(CHALLENGE);
            // An empty challenge shows the action's error and stays on the challenge screen.
            if (ByteUtils.isNullOrEmpty(challenge)) {
                session.showMessage(otp.getMessages().getError("ChallengeEmpty").getText());
                return;
            }
            NativeCommand challengeCommand = new NativeCommand(NativeCommand.CHALLENGE);
            challengeCommand.challenge = challenge;
            generate(challengeCommand);
        } else if (id == 17 && "DataFields".equals(screen)) {
            // Each 17 adds the current field's value. For example, with two fields the first 17
            // shows the second field and the second 17 generates.
            fields.add(session.getInput(CHALLENGE));
            if (fields.size() < otp.getFields().size()) {
                showField();
                return;
            }
            if (otp.isDateTimeEnabled()) {
                String date = session.getInput(DATE);
                // The date is formatted as yyyyMMddHHmm with the root locale in the default time
                // zone; empty input uses the current time.
                fields.add(new SimpleDateFormat("yyyyMMddHHmm", Locale.ROOT)
                        .format(new Date(ByteUtils.isNullOrEmpty(date) ? TimeServices.now() : Long.parseLong(date))));
            }
            NativeCommand signature = new NativeCommand(NativeCommand.SIGNATURE);
            // A copy, so clearing the fields later does not change the command kept for a timeout.
            signature.dataFields = new ArrayList<String>(fields);
            generate(signature);
        }
    }

    /** A choice of the options list does what its row does. */
    @Override
    public void onItem(int value) {
        // The list values are the row ids 61 to 64, so the row branches handle them; the token
        // screen is still current when the list is used.
        onEvent(value);
    }

    /**
     * Authenticates with the typed password, or through the biometric prompt when the settings
     * turn it on (on a worker thread then: the fallback password dialog waits for the user).
     */
    private void login(final String password) {
        Runnable job = new Runnable() {
            @Override
            public void run() {
                try {
                    AuthenticationFlow.authenticateUser((AuthenticationActionConfig) config,
                            new NativeCommand(NativeCommand.RESPONSE_ONLY), password, password, null);
                    // A push's challenge (data) is answered once, at once
                    String challenge = data == null ? null : (String) data.remove("CHALLENGE");
                    otp = (OtpActionConfig) SdkManager.getInstance().getActionConfig(OTP_ACTIONS[challenge == null ? 0 : 1]);
                    NativeCommand first = new NativeCommand(challenge == null ? NativeCommand.RESPONSE_ONLY : NativeCommand.CHALLENGE);
                    first.challenge = challenge;
                    generate(first);
                } catch (Exception e) {
                    // Every failure returns to the login, but a cancel by the user shows no
                    // message.
                    show("Login", null);
                    if (!(e instanceof UserCancelledException)) {
                        SessionManager.getInstance().showMessage(e.getMessage());
                    }
                }
            }
        };
        // Without biometrics the job runs on the calling thread, so the event waits for the
        // authentication to finish.
        if (AppSettings.isBiometricEnabled()) {
            new Thread(job, "authentication").start();
        } else {
            job.run();
        }
    }

    /** Starts an OTP action: at once without input, else its input screen. */
    private void choose(OtpActionConfig action) {
        otp = action;
        fields.clear();
        // "challenge" asks for input first, and "signature" with fields asks them one by one.
        // Anything else, including a signature without fields, generates at once with a
        // response-only command.
        if ("challenge".equals(action.getCommand())) {
            show("Challenge", null);
        } else if ("signature".equals(action.getCommand()) && !action.getFields().isEmpty()) {
            showField();
        } else {
            generate(new NativeCommand(NativeCommand.RESPONSE_ONLY));
        }
    }

    private void showField() {
        Map<String, String> values = new HashMap<String, String>();
        // fields.size() indexes the next field to ask, so with none typed yet the first label
        // shows.
        values.put("FieldLabel", otp.getFields().get(fields.size()));
        // The date input appears with the last field only. For example, with 3 fields it shows
        // once 2 have been typed.
        values.put("DateTime", String.valueOf(otp.isDateTimeEnabled() && fields.size() == otp.getFields().size() - 1));
        show("DataFields", values);
    }

    /** The OTP for the command's input at this time, on the OTP screen; an error shows its message. */
    private void generate(NativeCommand input) {
        // Kept even if generation fails; a timeout only arrives on the OTP screen.
        command = input;
        try {
            Map<String, String> values = new HashMap<String, String>();
            values.put("Otp", AuthenticationFlow.generateOtp(otp, input));
            show("Otp", values);
        } catch (Exception e) {
            // The token screen is shown before the message, so the alert sits over it.
            show("Token", null);
            SessionManager.getInstance().showMessage(e.getMessage());
        }
    }

    /** Shows a view with the token's values (the activity builds it on the UI thread). */
    private void show(String name, Map<String, String> extra) {
        Map<String, String> values = new HashMap<String, String>();
        // Needs a current token. Every view gets the serial, sequence and user, and the extra
        // values are put last, so they can replace them.
        Digipass digipass = DigipassManager.getCurrentDigipass();
        values.put("Serial", digipass.getSerialNumber());
        values.put("Sequence", String.valueOf(digipass.getSequenceNumber()));
        String user = SessionManager.getInstance().getSessionData().getUserIdentifier();
        values.put("UserId", user == null ? "" : user);
        if (extra != null) {
            values.putAll(extra);
        }
        screen = name;
        SessionManager.getInstance().showView(name, values);
    }
}
