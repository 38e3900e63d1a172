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
     * @param map       the OTP action configuration
     * @param nativeApi the native command to run
     * @return the generated OTP
     * @throws OperationException If any error occurs
     */
    public static String generateOtp(OtpActionConfig map, NativeCommand nativeApi)
            throws OperationException {
        // The application index comes from the session, not from the action config. It goes to the
        // native OTP call together with the Digipass data serialized with false.
        byte appIndex = SessionManager.getInstance().getApplicationIndex();

        OtpResponse response = NativeApi.generateOtp(nativeApi, SdkManager.getInstance()
                .getGeneralConfig().getClientConfiguration(), DeviceInfoManager.getInstance().getDeviceInfo(), appIndex,
                DigipassManager.getInstance().getDigipassData().serialize(false));
        // The response goes through handleResponse before its result is processed and before the
        // OTP is returned. processResult gets null here because this flow involves no password.
        ResponseHandler.handleResponse(map, response, true, 0, (byte) 0);

        processResult(response.getResultData(), null);

        return response.getOtp();
    }

    /**
     * Authenticates an user, with biometrics when they are enabled.
     *
     * @param map       the authentication action configuration
     * @param nativeApi the native command to run
     */
    public static void authenticateUser(AuthenticationActionConfig map, NativeCommand nativeApi, String userIdentifier, String securityString, final String previousUser) {
        // Checked exceptions leave this method undeclared.
        try {
            Messages messages = map.getMessages();

            Digipass digipass = DigipassManager.getCurrentDigipass();
            String password;
            String passwordConfirmation;
            // On the biometric path the password never comes from the caller's arguments.
            // Otherwise userIdentifier becomes the password and securityString its confirmation.
            if (AppSettings.isBiometricEnabled()) {
                String promptText;
                String onFailureText;
                String cancelParam;
                // Type 0 uses the fingerprint texts, any other type the face texts.
                if (AppSettings.getBiometricType() == 0) {
                    promptText = messages.getDescription("BiometricFingerprintRecognitionDescriptionMessage").getText();
                    onFailureText = messages.getDescription("BiometricFingerprintRecognitionFallbackDescriptionMessage").getText();
                    cancelParam = messages.getError("BiometricFingerprintRecognitionAuthenticationFailed").getText();
                } else {
                    promptText = messages.getDescription("BiometricFaceRecognitionDescriptionMessage").getText();
                    onFailureText = messages.getDescription("BiometricFaceRecognitionFallbackDescriptionMessage").getText();
                    cancelParam = messages.getError("BiometricFaceRecognitionAuthenticationFailed").getText();
                }

                String onFailureCancelParam = messages.getLabel("Fallback").getText();
                // The alternative action is offered only when the security config enables it and a
                // password is stored for the current serial number.
                boolean alternativeAction = SdkManager.getInstance().getSecurityConfig().isAlternativeActionEnabled() && !StorageManager.getInstance().getStoredPassword(digipass.getSerialNumber()).isEmpty();

                Map.Entry<Integer, String> result = StorageManager.getInstance().showBiometricPrompt(promptText, AppSettings.getBiometricType(), messages.getLabel("Cancel").getText(), cancelParam, onFailureCancelParam, alternativeAction);
                // The password stays null unless the fallback dialog supplies one. A prompt key
                // other than 1, 2 or 3 leaves it null, and it is then read from storage below.
                password = null;
                if (result.getKey() == 1) {
                    // throwAuthenticationError always throws, so the flow never goes past this
                    // branch.
                    throwAuthenticationError(cancelParam, result);
                } else if (result.getKey() == 2) {
                    throw new UserCancelledException();
                } else if (result.getKey() == 3) {
                    // Key 3 opens the fallback dialog. Its answer replaces result and uses the
                    // same meanings: 1 is an error, 2 is a cancel, anything else carries the typed
                    // password.
                    result = DialogManager.getInstance().showPasswordDialog(onFailureText, messages.getLabel("Cancel").getText(), messages.getLabel("OK").getText());
                    if (result.getKey() == 1) {
                        throwAuthenticationError(cancelParam, result);
                    } else if (result.getKey() == 2) {
                        throw new UserCancelledException();
                    } else {
                        // User chooses to input his password manually.
                        password = result.getValue();
                    }
                }
                if (AppSettings.isSharedPasswordEnabled()) {
                    // Use the password stored for the first Digipass that has one.
                    List<DigipassEntry> pairedDigipasses = DigipassManager.getInstance().getDigipassData().getEntries();
                    String installedDigipassAddress = digipass.getSerialNumber();
                    // The first paired entry with a stored password wins. If none has one, the
                    // current Digipass serial number is kept.
                    for (DigipassEntry pairedDigipass : pairedDigipasses) {
                        Digipass newDigipass = DigipassManager.getDigipass(pairedDigipass);
                        if (newDigipass != null && newDigipass.hasStoredPassword()) {
                            installedDigipassAddress = newDigipass.getSerialNumber();
                            break;
                        }
                    }
                    if (password == null) {
                        password = StorageManager.getInstance().getStoredPassword(installedDigipassAddress);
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
                password = userIdentifier;
                passwordConfirmation = securityString;
            }

            NativeResponse response;

            AuthenticationHandler handler = (AuthenticationHandler) SessionManager.getInstance().getCurrentHandler();
            // Reset on every attempt. It is set to true only by a failed password check or by one
            // of the four return codes below.
            handler.passwordError = false;

            try {
                ActivationBase.checkPasswords(digipass, password, passwordConfirmation, map.getSecurityMessages());

                if (AppSettings.isPasswordCheckEnabled()) {
                    ResponseHandler.checkPassword(password, messages, false);
                }
            } catch (OperationException error) {
                handler.passwordError = true;
                throw error;
            }

            response = NativeApi.authenticate(SessionManager.getInstance().getSessionData().getAuthenticationData(),
                    SessionManager.getInstance().getSessionData().getDeviceData(), nativeApi, password, DeviceInfoManager.getInstance().getDeviceInfo());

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
            // ByteUtils.isNullOrEmpty is false for previousUser.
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
     * @param cancelText default error text
     * @param result     result read from the answer to the dialog box
     * @throws OperationException always
     */
    private static void throwAuthenticationError(String cancelText, Map.Entry<Integer, String> result) throws OperationException {
        // Prompt returned an error text, we use it instead of default text.
        if (!ByteUtils.isNullOrEmpty(result.getValue())) {
            throw new OperationException(result.getValue());
        }
        // We use a default string.
        throw new OperationException(cancelText);
    }

    /**
     * Builds a request from the crypto application's template.
     *
     * @param map       the action configuration
     * @param challenge the OTP value, used if the template asks for one
     * @param nonce     optional. The challenge value to use
     * @return the filled template
     */
    public static RequestTemplate buildRequest(ActionConfig map, String challenge, String nonce) {

        // Retrieve the crypto application.
        CryptoApplicationConfig nativeApp = map.getCryptoApplication();
        // Placeholders are replaced in this template object, and the same object is returned.
        RequestTemplate template = nativeApp.getRequests().getChallengeRequest().getTemplate();

        // Add Registration Identifier.
        TemplateUtils.replace(template,
                "%_RegistrationIdentifier_%", SessionManager.getInstance().getSessionData()
                        .getRegistrationIdentifier());

        // Add Serial Number.
        TemplateUtils.replace(template, "%_SerialNumber_%", DigipassManager
                .getCurrentDigipass().getSerialNumber());

        // Add User Identifier if present
        String userIdentifier = SessionManager.getInstance().getSessionData().getUserIdentifier();
        // When ByteUtils.isNullOrEmpty is true for the session's user identifier, the %_UserIdentifier_% placeholder
        // is left in the template.
        if (!ByteUtils.isNullOrEmpty(userIdentifier)) {
            TemplateUtils.replace(template, "%_UserIdentifier_%", userIdentifier);
        }

        // Add OTP if necessary.
        if (TemplateUtils.contains(template, "%_OTP_%")) {
            // The challenge argument fills %_OTP_%, while the nonce argument fills %_Challenge_%.
            TemplateUtils.replace(template, "%_OTP_%", challenge);
        }

        // Add Application Index if necessary.
        if (TemplateUtils.contains(template, "%_CryptoAppIndex_%")) {
            TemplateUtils.replace(template, "%_CryptoAppIndex_%", Integer.toString(nativeApp.getIndex()));
        }

        // Add Challenge, empty when none is given.
        if (ByteUtils.isNullOrEmpty(nonce)) {
            // %_Challenge_% is always replaced, with an empty string when ByteUtils.isNullOrEmpty is true for nonce.
            TemplateUtils.replace(template, "%_Challenge_%", "");
        } else {
            TemplateUtils.replace(template, "%_Challenge_%", nonce);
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
