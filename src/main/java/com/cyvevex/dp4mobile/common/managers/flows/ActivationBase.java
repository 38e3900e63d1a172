/*
 * Static checks that throw an OperationException keyed by a configuration error name, whose text
 * comes from the given messages. It also keeps a finished activation's result. The password and
 * serial checks take their messages from the caller. The signature check looks them up through the
 * current handler, so it needs a session with a handler set. processResult stores the token data
 * first and then files the password under that now-current token's serial.
 */
package com.cyvevex.dp4mobile.common.managers.flows;

import app.integrity.client.common.config.model.action.ActivationActionConfig;
import app.integrity.client.common.config.model.messages.Messages;
import app.integrity.client.common.error.DigipassDataException;
import app.integrity.client.common.error.OperationException;
import app.integrity.client.common.support.Digipass;

import com.cyvevex.dp4mobile.common.managers.DigipassManager;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.managers.StorageManager;
import com.cyvevex.dp4mobile.common.managers.handlers.FlowHandler;

/** The checks and the result keeping that the activation and authentication flows share. */
public class ActivationBase {
    /** Length of a full serial number (3-character product prefix and 7 digits). */
    public static final int SERIAL_LENGTH = 10;

    /**
     * The new password: present, within the token's length rules, and equal to its confirmation.
     */
    public static void checkPasswords(Digipass digipass, String password, String confirmation, Messages messages)
            throws OperationException {
        // The rules are checked in this order, and only the first failure is reported. For
        // example, with limits 6 to 8, "abc" fails as too short even when its confirmation
        // differs.
        if (password == null || password.isEmpty()) {
            throw error(messages, "PasswordEmpty");
        }
        if (password.length() < digipass.getPasswordMinLength()) {
            throw error(messages, "PasswordTooShort");
        }
        if (password.length() > digipass.getPasswordMaxLength()) {
            throw error(messages, "PasswordTooLong");
        }
        if (!password.equals(confirmation)) {
            throw error(messages, "PasswordsDoNotMatch");
        }
    }

    /** A serial number, when given, has the full length (emptiness is checked by the flows). */
    public static void checkSerialNumberLength(String serialNumber, Messages messages) throws OperationException {
        // Null or empty passes here. For example, a 9-character serial fails and a 10-character
        // one passes.
        if (serialNumber != null && !serialNumber.isEmpty() && serialNumber.length() != SERIAL_LENGTH) {
            throw error(messages, "SerialNumberIncorrectLength");
        }
    }

    /** A server signature (or challenge), when given, must match the token's activation data. */
    public static void checkChallenge(Digipass digipass, String challenge) throws OperationException {
        if (challenge != null && !challenge.isEmpty() && !digipass.isSignatureValid(challenge)) {
            FlowHandler handler = SessionManager.getInstance().getCurrentHandler();
            // An activation config keeps its errors in its activation part and any other config in
            // its messages; this needs a current handler.
            Messages messages = handler.config instanceof ActivationActionConfig
                    ? ((ActivationActionConfig) handler.config).getActivation() : handler.config.getMessages();
            throw error(messages, "ServerSignatureInvalid");
        }
    }

    /** Whether the text is activation data of the right form and checksum. */
    public static boolean isActivationDataConsistent(String activationData) {
        try {
            // Only the token constructor's data exception counts as inconsistent; any other
            // exception propagates.
            new Digipass(activationData);
            return true;
        } catch (DigipassDataException e) {
            return false;
        }
    }

    /**
     * Keeps the token data a native call returned (an activation's) as the current token, and the
     * password the flow hands on, when it has one, for that token's biometric log-in.
     */
    protected static void processResult(String resultData, String password) {
        // Null or empty result data leaves the stored token as it was. A password is then still
        // filed under the current token's serial.
        if (resultData != null && !resultData.isEmpty()) {
            DigipassManager.getInstance().store(resultData);
        }
        if (password != null) {
            StorageManager.getInstance().storePassword(password, DigipassManager.getCurrentDigipass().getSerialNumber());
        }
    }

    private static OperationException error(Messages messages, String key) {
        // The same key names the exception and selects the message text.
        return new OperationException(key, messages.getError(key).getText());
    }
}
