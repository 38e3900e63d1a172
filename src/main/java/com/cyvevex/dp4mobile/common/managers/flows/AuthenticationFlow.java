package com.cyvevex.dp4mobile.common.managers.flows;

import app.integrity.client.common.config.digipass.DigipassEntry;
import app.integrity.client.common.config.model.action.ActionConfig;
import app.integrity.client.common.config.model.action.AuthenticationActionConfig;
import app.integrity.client.common.config.model.action.CryptoApplicationConfig;
import app.integrity.client.common.config.model.action.OtpActionConfig;
import app.integrity.client.common.config.model.messages.Messages;
import app.integrity.client.common.config.model.request.RequestTemplate;
import app.integrity.client.common.config.settings.AppSettings;
import app.integrity.client.common.error.OperationException;
import app.integrity.client.common.error.UserCancelledException;
import app.integrity.client.common.support.Digipass;
import app.integrity.client.common.support.TemplateUtils;
import app.integrity.core.api.NativeApi;
import app.integrity.core.api.command.NativeCommand;
import app.integrity.core.api.response.NativeResponse;
import app.integrity.core.api.response.OtpResponse;

import com.cyvevex.digipass.sdk.utils.utilities.ByteUtils;
import com.cyvevex.dp4mobile.common.managers.DeviceInfoManager;
import com.cyvevex.dp4mobile.common.managers.DialogManager;
import com.cyvevex.dp4mobile.common.managers.DigipassManager;
import com.cyvevex.dp4mobile.common.managers.ResponseHandler;
import com.cyvevex.dp4mobile.common.managers.SdkManager;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.managers.StorageManager;
import com.cyvevex.dp4mobile.common.managers.handlers.AuthenticationHandler;

import java.util.List;
import java.util.Map;

/**
 * Flows that generate an OTP, authenticate the user and fill request templates. Every method reads
 * its state from the SessionManager, DigipassManager and SdkManager singletons rather than from
 * its arguments alone.
 */
public class AuthenticationFlow extends ActivationBase {
    /**
     * Generates an OTP through the native API.
     *
     * @param action  the OTP action configuration
     * @param command the native command to run
     * @return the generated OTP
     * @throws OperationException If any error occurs
     */
    public static String generateOtp(OtpActionConfig action, NativeCommand command)
            throws OperationException {
        // The application index comes from the session, not from the action config. It goes to the
        // native OTP call together with the Digipass data serialized with false.
        byte appIndex = SessionManager.getInstance().getApplicationIndex();

        OtpResponse response = NativeApi.generateOtp(command, SdkManager.getInstance()
                .getGeneralConfig().getClientConfiguration(), DeviceInfoManager.getInstance().getDeviceInfo(), appIndex,
                DigipassManager.getInstance().getDigipassData().serialize(false));
        // The response goes through handleResponse before its result is processed and before the
        // OTP is returned. processResult gets null here because this flow involves no password.
        ResponseHandler.handleResponse(action, response, true, 0, (byte) 0);

        processResult(response.getResultData(), null);

        return response.getOtp();
    }

    /**
     * Authenticates an user, with biometrics when they are enabled.
     *
     * @param action  the authentication action configuration
     * @param command the native command to run
     */
    public static void authenticateUser(AuthenticationActionConfig action, NativeCommand command, String typedPassword, String typedConfirmation, String previousUser) {
        // Checked exceptions leave this method undeclared.
        try {
            Messages messages = action.getMessages();

            Digipass digipass = DigipassManager.getCurrentDigipass();
            String password;
            String passwordConfirmation;
            // On the biometric path the password never comes from the caller's arguments.
            // Otherwise typedPassword becomes the password and typedConfirmation its confirmation.
            if (AppSettings.isBiometricEnabled()) {
                String promptText;
                String fallbackText;
                String failedText;
                // Type 0 uses the fingerprint texts, any other type the face texts.
                if (AppSettings.getBiometricType() == 0) {
                    promptText = messages.getDescription("BiometricFingerprintRecognitionDescriptionMessage").getText();
                    fallbackText = messages.getDescription("BiometricFingerprintRecognitionFallbackDescriptionMessage").getText();
                    failedText = messages.getError("BiometricFingerprintRecognitionAuthenticationFailed").getText();
                } else {
                    promptText = messages.getDescription("BiometricFaceRecognitionDescriptionMessage").getText();
                    fallbackText = messages.getDescription("BiometricFaceRecognitionFallbackDescriptionMessage").getText();
                    failedText = messages.getError("BiometricFaceRecognitionAuthenticationFailed").getText();
                }

                String fallbackLabel = messages.getLabel("Fallback").getText();
                // The alternative action is offered only when the security config enables it and a
                // password is stored for the current serial number.
                boolean alternativeAction = SdkManager.getInstance().getSecurityConfig().isAlternativeActionEnabled() && !StorageManager.getInstance().getStoredPassword(digipass.getSerialNumber()).isEmpty();

                Map.Entry<Integer, String> result = StorageManager.getInstance().showBiometricPrompt(promptText, AppSettings.getBiometricType(), messages.getLabel("Cancel").getText(), failedText, fallbackLabel, alternativeAction);
                // The password stays null unless the fallback dialog supplies one. A prompt key
                // other than 1, 2 or 3 leaves it null, and it is then read from storage below.
                password = null;
                if (result.getKey() == 1) {
                    // throwAuthenticationError always throws, so the flow never goes past this
                    // branch.
                    throwAuthenticationError(failedText, result);
                } else if (result.getKey() == 2) {
                    throw new UserCancelledException();
                } else if (result.getKey() == 3) {
                    // Key 3 opens the fallback dialog. Its answer replaces result and uses the
                    // same meanings: 1 is an error, 2 is a cancel, anything else carries the typed
                    // password.
                    result = DialogManager.getInstance().showPasswordDialog(fallbackText, messages.getLabel("Cancel").getText(), messages.getLabel("OK").getText());
                    if (result.getKey() == 1) {
                        throwAuthenticationError(failedText, result);
                    } else if (result.getKey() == 2) {
                        throw new UserCancelledException();
                    } else {
                        // User chooses to input his password manually.
                        password = result.getValue();
                    }
                }
                if (AppSettings.isSharedPasswordEnabled()) {
                    // Use the password stored for the first Digipass that has one.
                    List<DigipassEntry> entries = DigipassManager.getInstance().getDigipassData().getEntries();
                    String sharedPasswordSerial = digipass.getSerialNumber();
                    // The first paired entry with a stored password wins. If none has one, the
                    // current Digipass serial number is kept.
                    for (DigipassEntry entry : entries) {
                        Digipass paired = DigipassManager.getDigipass(entry);
                        if (paired != null && paired.hasStoredPassword()) {
                            sharedPasswordSerial = paired.getSerialNumber();
                            break;
                        }
                    }
                    if (password == null) {
                        password = StorageManager.getInstance().getStoredPassword(sharedPasswordSerial);
                        // Store the shared password for the current Digipass. A typed one is
                        // stored by processResult, once the server has accepted it.
                        StorageManager.getInstance().storePassword(password, digipass.getSerialNumber());
                    }
                    SessionManager.getInstance().getSessionData().setBiometricEnabled(true);
                    SessionManager.getInstance().getSessionData().setBiometricUpdated(true);
                    // The session flags and the reinitialization happen before the password checks
                    // below, so they stay changed even when those checks fail.
                    DigipassManager.getInstance().reinitialize();
                } else if (password == null) {
                    password = StorageManager.getInstance().getStoredPassword(digipass.getSerialNumber());
                }
                // On the biometric path the confirmation is always the same value as the password.
                passwordConfirmation = password;
            } else {
                password = typedPassword;
                passwordConfirmation = typedConfirmation;
            }

            AuthenticationHandler handler = (AuthenticationHandler) SessionManager.getInstance().getCurrentHandler();
            // Reset on every attempt. It is set to true only by a failed password check or by one
            // of the four return codes below.
            handler.passwordError = false;

            try {
                ActivationBase.checkPasswords(digipass, password, passwordConfirmation, action.getSecurityMessages());

                if (AppSettings.isPasswordCheckEnabled()) {
                    ResponseHandler.checkPassword(password, messages, false);
                }
            } catch (OperationException error) {
                handler.passwordError = true;
                throw error;
            }

            NativeResponse response = NativeApi.authenticate(SessionManager.getInstance().getSessionData().getAuthenticationData(),
                    SessionManager.getInstance().getSessionData().getDeviceData(), command, password, DeviceInfoManager.getInstance().getDeviceInfo());

            // These four return codes mark the attempt as a password error. The flag is set before
            // handleResponse runs, so it holds whatever that call does.
            if (response.getReturnCode() == -4027
                    || response.getReturnCode() == -4026
                    || response.getReturnCode() == -4025
                    || response.getReturnCode() == -4028) {
                handler.passwordError = true;
            }

            ResponseHandler.handleResponse(messages, response, true, 0, (byte) 1);

            // The previous user is restored only once handleResponse has returned, and only when
            // previousUser is not empty.
            if (!ByteUtils.isNullOrEmpty(previousUser)) {
                SessionManager.getInstance().getSessionData().setUserIdentifier(previousUser);
            }

            processResult(response.getResultData(), password);
        } catch (Throwable undeclared) {
            // sneakyThrow always throws, and this throw only satisfies the compiler. Every
            // exception, UserCancelledException included, leaves this method as it was thrown,
            // without wrapping.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Throws an authentication error with the text returned by the prompt, or with the default text when the prompt returned none.
     *
     * @param defaultText default error text
     * @param result      result read from the answer to the dialog box
     * @throws OperationException always
     */
    private static void throwAuthenticationError(String defaultText, Map.Entry<Integer, String> result) throws OperationException {
        // Prompt returned an error text, we use it instead of default text.
        if (!ByteUtils.isNullOrEmpty(result.getValue())) {
            throw new OperationException(result.getValue());
        }
        // We use a default string.
        throw new OperationException(defaultText);
    }

    /**
     * Builds a request from the crypto application's template.
     *
     * @param config    the action configuration
     * @param otp       the OTP value, used if the template asks for one
     * @param challenge optional. The challenge value to use
     * @return the filled template
     */
    public static RequestTemplate buildRequest(ActionConfig config, String otp, String challenge) {

        // Retrieve the crypto application.
        CryptoApplicationConfig cryptoApplication = config.getCryptoApplication();
        // Placeholders are replaced in this template object, and the same object is returned.
        RequestTemplate template = cryptoApplication.getRequests().getChallengeRequest().getTemplate();

        // Add Registration Identifier.
        TemplateUtils.replace(template,
                "%_RegistrationIdentifier_%", SessionManager.getInstance().getSessionData()
                        .getRegistrationIdentifier());

        // Add Serial Number.
        TemplateUtils.replace(template, "%_SerialNumber_%", DigipassManager
                .getCurrentDigipass().getSerialNumber());

        // Add User Identifier if present
        String userIdentifier = SessionManager.getInstance().getSessionData().getUserIdentifier();
        // When the session's user identifier is empty, the %_UserIdentifier_% placeholder
        // is left in the template.
        if (!ByteUtils.isNullOrEmpty(userIdentifier)) {
            TemplateUtils.replace(template, "%_UserIdentifier_%", userIdentifier);
        }

        // Add OTP if necessary.
        if (TemplateUtils.contains(template, "%_OTP_%")) {
            TemplateUtils.replace(template, "%_OTP_%", otp);
        }

        // Add Application Index if necessary.
        if (TemplateUtils.contains(template, "%_CryptoAppIndex_%")) {
            TemplateUtils.replace(template, "%_CryptoAppIndex_%", Integer.toString(cryptoApplication.getIndex()));
        }

        // Add Challenge, empty when none is given.
        if (ByteUtils.isNullOrEmpty(challenge)) {
            // %_Challenge_% is always replaced, with an empty string when challenge is empty.
            TemplateUtils.replace(template, "%_Challenge_%", "");
        } else {
            TemplateUtils.replace(template, "%_Challenge_%", challenge);
        }

        TemplateUtils.replace(template,
                "%_SequenceNumber_%", Integer
                        .toString(DigipassManager.getCurrentDigipass().getSequenceNumber()));

        return template;
    }

    // Rethrows any exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so checked exceptions escape
        // undeclared. The cast is unchecked and never fails at runtime.
        throw (T) thrown;
    }
}
