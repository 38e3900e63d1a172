/*
 * Decides success or failure from a native return code and, on failure, picks the text to show: an
 * error configured under the code itself, else the session's InternalError text with the code
 * filled in. The shorter handleResponse overloads pass no activation data, so only the full form
 * ever clears FULL_ACTIVATION_DATA. checkPassword runs separately, before the native call.
 */
package com.cyvevex.dp4mobile.common.managers;

import app.integrity.client.common.config.model.action.ActionConfig;
import app.integrity.client.common.config.model.messages.Message;
import app.integrity.client.common.config.model.messages.Messages;
import app.integrity.client.common.error.OperationException;
import app.integrity.client.common.error.ResponseException;
import app.integrity.client.common.support.PasswordValidator;
import app.integrity.core.api.response.NativeResponse;
import lib.app.common.base.util.Substitutor;

/**
 * Turns the native return codes into the configured messages. A failed call ends the flow with a
 * ResponseException (unchecked) carrying the message; the handler shows it.
 */
public final class ResponseHandler {
    private ResponseHandler() {
    }

    /** handleResponse with the action's messages. */
    public static void handleResponse(ActionConfig config, NativeResponse response, boolean passwordEntered,
                                      int successCode, byte kind) {
        handleResponse(config.getMessages(), response, passwordEntered, null, successCode, kind);
    }

    public static void handleResponse(Messages messages, NativeResponse response, boolean passwordEntered,
                                      int successCode, byte kind) {
        handleResponse(messages, response, passwordEntered, null, successCode, kind);
    }

    /**
     * Returns when the response has the success code; after an activation from activationData
     * the imported data is then used up. Otherwise throws a ResponseException with the message of
     * the code. kind is 0 for a token operation, 1 for a user authentication.
     */
    public static void handleResponse(Messages messages, NativeResponse response, boolean passwordEntered,
                                      String activationData, int successCode, byte kind) {
        int code = response.getReturnCode();
        if (code == successCode) {
            // Removal happens only on success; after a failure the FULL_ACTIVATION_DATA value is
            // still there.
            if (activationData != null && !activationData.isEmpty()) {
                ContextDataManager.remove(ContextDataManager.Type.FULL_ACTIVATION_DATA);
            }
            return;
        }
        // The exception carries both the message text and the raw code.
        throw new ResponseException(getErrorMessage(messages, response, successCode), code);
    }

    /**
     * The configured error for the response's code (the error named by the code, e.g. "-4023"),
     * else the session's InternalError with the code; null for the success code.
     */
    public static String getErrorMessage(Messages messages, NativeResponse response, int successCode) {
        int code = response.getReturnCode();
        if (code == successCode) {
            return null;
        }
        // The code is looked up as text, so -4023 finds an error configured under the name
        // "-4023".
        if (messages != null && messages.hasError(String.valueOf(code))) {
            return messages.getError(String.valueOf(code)).getText();
        }
        SdkManager sdk = SdkManager.getInstance();
        // Before the configuration is loaded SdkManager.getInstance() is null and the built-in
        // text is used; e.g. code -4023 then gives "Internal error -4023".
        Message internal = sdk == null ? null : sdk.getSession().getMessage("InternalError");
        return Substitutor.replace(internal == null ? "Internal error %_ErrorCode_%" : internal.getText(),
                "%_ErrorCode_%", String.valueOf(code));
    }

    /** The app's own check of a password before the native call: present and not too simple. */
    public static void checkPassword(String password, Messages messages, boolean allowEmpty) throws OperationException {
        // With allowEmpty true a missing password passes; only a non-empty password reaches
        // PasswordValidator.
        if (password == null || password.isEmpty()) {
            if (!allowEmpty) {
                // Both failures carry a name and its configured text, so the messages must hold
                // PasswordEmpty and PasswordInvalid errors.
                throw new OperationException("PasswordEmpty", messages.getError("PasswordEmpty").getText());
            }
        } else if (!PasswordValidator.isValid(password)) {
            throw new OperationException("PasswordInvalid", messages.getError("PasswordInvalid").getText());
        }
    }
}
