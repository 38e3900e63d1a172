package com.cyvevex.dp4mobile.common.managers.flows;

import app.integrity.client.common.config.model.action.ActivationActionConfig;
import app.integrity.client.common.config.model.action.ActivationConfig;
import app.integrity.client.common.config.model.action.CryptoApplicationConfig;
import app.integrity.client.common.config.model.action.GeneralConfig;
import app.integrity.client.common.config.model.action.UserIdentifierConfig;
import app.integrity.client.common.config.model.messages.Messages;
import app.integrity.client.common.config.model.request.RequestTemplate;
import app.integrity.client.common.config.settings.AppSettings;
import app.integrity.client.common.error.DigipassDataException;
import app.integrity.client.common.error.OperationException;
import app.integrity.client.common.support.Digipass;
import app.integrity.client.common.support.PasswordValidator;
import app.integrity.client.common.support.RandomUtils;
import app.integrity.client.common.support.TemplateUtils;
import app.integrity.core.api.NativeApi;
import app.integrity.core.api.response.ErrorCodeResponse;
import app.integrity.core.api.response.NativeResponse;

import com.cyvevex.digipass.sdk.utils.utilities.ByteUtils;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.DeviceInfoManager;
import com.cyvevex.dp4mobile.common.managers.DigipassManager;
import com.cyvevex.dp4mobile.common.managers.ResponseHandler;
import com.cyvevex.dp4mobile.common.managers.SdkManager;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.managers.handlers.FlowHandler;

import java.util.Hashtable;

/**
 * Activation flows. The current session handler must be a FlowHandler whose config is an
 * ActivationActionConfig; otherwise the casts below throw ClassCastException.
 */
public final class ActivationFlow extends ActivationBase {
    /**
     * Activates the Digipass through the native API.
     *
     * @param serialNumber           the Digipass Serial Number
     * @param activationCode         the Activation code
     * @param userIdentifier         the userid
     * @param activationType         the activation type
     * @param activationData         the activation data
     */
    public static void activateDevice(String serialNumber,
                                      String activationCode, String activationPassword,
                                      String userIdentifier, String activationType,
                                      String activationData, String authenticationPassword) {
        FlowHandler handler = SessionManager.getInstance().getCurrentHandler();

        ActivationConfig activation = ((ActivationActionConfig) handler.config).getActivation();

        // The serial number is upper-cased before the native call, so a null serial fails here.
        NativeResponse response = NativeApi.activate(SdkManager.getInstance().getGeneralConfig()
                        .getClientConfiguration(), serialNumber.toUpperCase(), activationType,
                activationData, null, activationCode,
                DeviceInfoManager.getInstance().getDeviceInfo(), SessionManager.getInstance()
                        .getSessionData().getDeviceData());

        // Same four password return codes as the other flows. The flag is set before
        // handleResponse.
        if (response.getReturnCode() == -4027
                || response.getReturnCode() == -4026
                || response.getReturnCode() == -4025
                || response.getReturnCode() == -4028) {
            handler.passwordError = true;
        }

        // Return code -4023 removes the activation code and the serial number from the context data manager.
        if (response.getReturnCode() == -4023) {
            ContextDataManager.remove(ContextDataManager.Type.ACTIVATION_CODE);
            ContextDataManager.remove(ContextDataManager.Type.SERIAL_NUMBER);
        }

        // The context cleanup for -4023 happens before handleResponse, so it takes effect whatever
        // that call does.
        ResponseHandler.handleResponse(activation, response, false, 0,
                (byte) 0);

        if (!ByteUtils.isNullOrEmpty(userIdentifier)) {
            SessionManager.getInstance().getSessionData().setUserIdentifier(userIdentifier);
        }

        // The activation code is what processResult receives as the password in this flow.
        processResult(response.getResultData(), activationCode);
    }

    /**
     * Activates the Digipass from its activation data.
     *
     * @param password             the password
     * @param passwordConfirmation the password confirmation
     * @param userIdentifier       the userid
     * @param activationData       the activation data
     * @throws OperationException If any error occurs
     */
    public static void activateFromActivationData(String password, String passwordConfirmation,
                                                  String userIdentifier, String activationData,
                                                  String activationCode, String activationPassword,
                                                  String signature)
            throws OperationException {
        FlowHandler handler = SessionManager.getInstance().getCurrentHandler();

        ActivationConfig activation = ((ActivationActionConfig) handler.config).getActivation();

        Messages messages = ((ActivationActionConfig) handler.config).getMessages();

        Digipass digipass;
        try {
            // A parse failure is reported through the error message mapped from its error code.
            // The original exception is kept as the cause.
            digipass = new Digipass(activationData);
        } catch (DigipassDataException exception) {
            throw new OperationException(ResponseHandler.getErrorMessage(activation,
                    new ErrorCodeResponse(exception.errorCode), 0), exception);
        }

        // Reset before the checks so that a previous failure does not carry over.
        handler.passwordError = false;

        try {
            ActivationBase.checkPasswords(digipass, password, passwordConfirmation, messages);
        } catch (OperationException error) {
            handler.passwordError = true;
            throw error;
        }

        // Is user identifier mandatory? Yes => we verify that the user identifier is not empty.
        if (SdkManager.getInstance().getGeneralConfig().isUserIdentifierMandatory()
                && ByteUtils.isNullOrEmpty(userIdentifier)) {
            throw new OperationException("UserIdentifierEmpty", messages
                    .getError("UserIdentifierEmpty").getText());
        }

        // The Digipass built above is used only for the checks; the native call gets the raw
        // activation data string.
        NativeResponse response = NativeApi.activateFromData(activationData, activationCode,
                activationPassword, signature, password,
                DeviceInfoManager.getInstance().getDeviceInfo(), SessionManager.getInstance()
                        .getSessionData().getDeviceData());

        if (response.getReturnCode() == -4027
                || response.getReturnCode() == -4026
                || response.getReturnCode() == -4025
                || response.getReturnCode() == -4028) {
            handler.passwordError = true;
        }

        // This handleResponse overload also receives the activation data.
        ResponseHandler.handleResponse(activation, response, true, activationData, 0, (byte) 0);

        if (!ByteUtils.isNullOrEmpty(userIdentifier)) {
            SessionManager.getInstance().getSessionData().setUserIdentifier(userIdentifier);
        }

        processResult(response.getResultData(), password);
    }

    /**
     * Activates an user.
     *
     * @param serialNumber The Digipass Serial Number.
     * @param activationCode The Activation code.
     * @param activationPassword The Activation password.
     * @param userIdentifier The userid.
     * @param authenticationPassword the authentication password, sent only when the activation configuration enables it.
     * @param serverSignature checked against the Digipass before the activation.
     * @param password the password to check and to use.
     * @param passwordConfirmation the password confirmation.
     * @throws OperationException If any error occurs
     */
    public static void activateWithPassword(String serialNumber,
                                            String activationCode, String activationPassword,
                                            String userIdentifier, String authenticationPassword,
                                            String serverSignature, String password, String passwordConfirmation)
            throws OperationException {
        GeneralConfig generalConfig = SdkManager.getInstance()
                .getGeneralConfig();

        FlowHandler handler = SessionManager
                .getInstance().getCurrentHandler();

        ActivationConfig activation = ((ActivationActionConfig) handler.config)
                .getActivation();

        Messages messages = ((ActivationActionConfig) handler.config).getMessages();

        Digipass digipass = DigipassManager.getCurrentDigipass();

        // The authentication password is sent only when the activation configuration enables it.
        String sentAuthenticationPassword = !activation.getAuthenticationPasswordConfig().isEnabled() ? null : authenticationPassword;

        // Reset before the checks so that a previous failure does not carry over.
        handler.passwordError = false;

        try {
            ActivationBase.checkPasswords(digipass, password, passwordConfirmation,
                    messages);
        } catch (OperationException error) {
            handler.passwordError = true;
            throw error;
        }

        // Check if there is a Serial Number, when the digipass requires one.
        if (digipass.requiresSerialNumber() && ByteUtils.isNullOrEmpty(serialNumber)) {
            throw new OperationException("SerialNumberEmpty", activation
                    .getError("SerialNumberEmpty").getText());
        }

        // A 7-character serial gets the first 3 characters of the current Digipass serial in front
        // of it. For example, "1234567" with a current serial starting "ABC" becomes "ABC1234567",
        // 10 characters, before the length check. A token that needs no serial may get none (null).
        if (serialNumber != null && serialNumber.length() == 7) {
            serialNumber = digipass.getSerialNumber().substring(0, 3) + serialNumber;
        }

        // Check the Serial Number length.
        ActivationBase.checkSerialNumberLength(serialNumber, activation);

        // Only emptiness is checked here. checkActivationCode also checks the length, but it is
        // not called in this flow.
        if (ByteUtils.isNullOrEmpty(activationCode)) {
            throw new OperationException("ActivationCodeEmpty", activation
                    .getError("ActivationCodeEmpty").getText());
        }

        // If an Activation password is required, verify that it is not empty and, when asked for, valid.
        if (activation.isActivationPasswordRequired()) {
            if (ByteUtils.isNullOrEmpty(activationPassword)) {
                throw new OperationException("ActivationPasswordEmpty", activation
                        .getError("ActivationPasswordEmpty").getText());
            } else if (activation.isActivationPasswordValidated()) {
                // The password is validated only when it is required, not empty, and the config
                // asks for validation.
                if (!PasswordValidator.isValid(activationPassword)) {
                    throw new OperationException("ActivationPasswordInvalid", activation
                            .getError("ActivationPasswordInvalid").getText());
                }
            }
        }

        // Is user identifier mandatory? Yes => we verify that the user identifier is not empty.
        if (generalConfig.isUserIdentifierMandatory()
                && ByteUtils.isNullOrEmpty(userIdentifier)) {
            throw new OperationException("UserIdentifierEmpty", messages
                    .getError("UserIdentifierEmpty").getText());
        }

        // The server signature is checked only after every input check has passed, and before the
        // native call.
        ActivationBase.checkChallenge(digipass, serverSignature);

        // Call the native activation.
        NativeResponse response = NativeApi.activate(
                SdkManager.getInstance().getGeneralConfig().getClientConfiguration(), serialNumber.toUpperCase(),
                activationCode, sentAuthenticationPassword,
                activationPassword, password,
                DeviceInfoManager.getInstance().getDeviceInfo(), SessionManager.getInstance()
                        .getSessionData().getDeviceData());

        // Flag set before handleResponse, as in the other flows.
        if (response.getReturnCode() == -4027
                || response.getReturnCode() == -4026
                || response.getReturnCode() == -4025
                || response.getReturnCode() == -4028) {
            handler.passwordError = true;
        }

        // The third argument follows whether the activation password is required.
        ResponseHandler.handleResponse(activation, response,
                activation.isActivationPasswordRequired(), 0, (byte) 0);

        // Unlike the other activation flows, the user identifier is stored only when it is also
        // mandatory.
        if (!ByteUtils.isNullOrEmpty(userIdentifier)
                && generalConfig.isUserIdentifierMandatory()) {
            SessionManager.getInstance().getSessionData().setUserIdentifier(userIdentifier);
        }

        processResult(response.getResultData(), password);
    }

    /**
     * Builds a Get Nonce request.
     *
     * @param registrationIdentifier The registration identifier.
     * @param authorizationCode      optional. The authorization code value to use
     * @return the filled template
     */
    public static RequestTemplate buildNonceRequest(String registrationIdentifier, String authorizationCode, String userIdentifier) {

        ActivationConfig activation = ((ActivationActionConfig) SessionManager.getInstance().getCurrentHandler().config)
                .getActivation();

        // Retrieve the nonce request template.
        RequestTemplate template = activation.getRequests().getNonceRequest()
                .getTemplate();

        // Add Registration Identifier.
        TemplateUtils.replace(template,
                "%_RegistrationIdentifier_%", registrationIdentifier);

        // Add Nonce.
        if (TemplateUtils.contains(template, "%_Nonce_%")) {
            // ByteUtils.toHexString is applied to 32 random bytes to produce the nonce.
            String nonce = ByteUtils.toHexString(RandomUtils.generateBytes(32));
            // The nonce is stored in the context only when it is non-null, but it is put into the
            // template either way.
            if (nonce != null)
                ContextDataManager.store(nonce, ContextDataManager.Type.CLIENT_NONCE, ContextDataManager.Origin.SERVER);
            TemplateUtils.replace(template, "%_Nonce_%", nonce);
        }

        // Add Authorization Code.
        if (activation.getRequests().isAuthorizationCodeRequired()) {
            // Filled only when the config requires it; otherwise %_AuthorizationCode_% stays in
            // the template.
            TemplateUtils.replace(template,
                    "%_AuthorizationCode_%", authorizationCode);
        }

        return template;
    }

    /**
     * Get the data from the map, initializes the activation and stores the activation data.
     *
     * @param map      The map containing the Data. Supported parameters:
     *                 <ul><li>XFAD: Mandatory. The Activation Data.</li>
     *                 <li>CHALLENGE: Optional: The Activation Challenge.</li>
     *                 <li>XERC: Optional.</li>
     *                 <li>USERID: Optional: User Identifier.</li></ul>
     * @param location The file location
     * @throws OperationException If any error occurs
     */
    public static void importActivationData(
            Hashtable<String, Object> map, String location)
            throws OperationException {
        Messages messages = ((ActivationActionConfig) SessionManager.getInstance().getCurrentHandler()
                .config).getActivation();
        // The map values are cast to String, so a non-String XFAD, CHALLENGE, XERC or USERID
        // throws ClassCastException.
        String activationData = (String) map.get("XFAD");

        if (ByteUtils.isNullOrEmpty(activationData)) {
            throw new OperationException("ActivationDataMissing", messages.getError(
                    "ActivationDataMissing").getText());
        }
        // Every check that can throw runs before the session, the Digipass manager or the context
        // data are touched. A rejected import therefore changes no state.
        if (!ActivationBase.isActivationDataConsistent(activationData)) {
            throw new OperationException(
                    "ActivationDataInconsistent",
                    messages.getError("ActivationDataInconsistent").getText());
        }

        // Get the activation data to create the DIGIPASS object.
        String serialNumber;
        Digipass digipass;

        try {
            digipass = new Digipass(activationData);
            // The serial is built from the first 3 characters of the parsed Digipass serial plus
            // the suffix read from the activation data.
            serialNumber = digipass.getSerialNumber().substring(0, 3) + Digipass.getSerialSuffix(activationData);

            // Check the Serial Number length.
            checkSerialNumberLength(serialNumber, messages);
        } catch (DigipassDataException exception) {
            throw new OperationException(ResponseHandler.getErrorMessage(messages,
                    new ErrorCodeResponse(exception.errorCode), 0), exception);
        }

        // Get the challenge from the map and check it.
        String challenge = (String) map.get("CHALLENGE");
        ActivationBase.checkChallenge(digipass, challenge);

        // The data location is set before reinitialize, so the reinitialized manager sees it.
        SessionManager.getInstance().getSessionData()
                .setDataLocation(location);

        // Re-initializing the Digipass manager and saving data to context data manager.
        DigipassManager.getInstance().reinitialize();

        String erc = (String) map.get("XERC");
        String userIdentifier = (String) map.get("USERID");

        // The activation data is always stored. ERC, user ID and challenge are stored only when
        // not empty.
        ContextDataManager.store(activationData,
                ContextDataManager.Type.FULL_ACTIVATION_DATA, ContextDataManager.Origin.SERVER);

        if (!ByteUtils.isNullOrEmpty(erc)) {
            ContextDataManager.store(erc, ContextDataManager.Type.ERC,
                    ContextDataManager.Origin.SERVER);
        }

        if (!ByteUtils.isNullOrEmpty(userIdentifier)) {
            ContextDataManager.store(userIdentifier, ContextDataManager.Type.USER_ID,
                    ContextDataManager.Origin.SERVER);
        }

        if (!ByteUtils.isNullOrEmpty(challenge)) {
            ContextDataManager.store(challenge,
                    ContextDataManager.Type.CHALLENGE,
                    ContextDataManager.Origin.SERVER);
        }
    }

    /**
     * Builds a challenge request.
     *
     * @param userIdentifier the value for the derivation parameters
     * @param otp            optional. The challenge value to use
     * @param isAlertRequest true to fill the template for an alert request
     * @return the filled template
     */
    public static RequestTemplate buildChallengeRequest(String userIdentifier, String otp, String derivationCode, String nonce, boolean isAlertRequest) {
        FlowHandler handler = SessionManager.getInstance().getCurrentHandler();

        // Retrieve the crypto application's template.
        RequestTemplate template = handler.config
                .getCryptoApplication().getRequests().getChallengeRequest().getTemplate();

        // Alert requests always use AlertRequestBuilder. Other requests use it only when reference
        // challenges are enabled and derivationCode is non-null; otherwise the derivation
        // parameters are used.
        if (isAlertRequest) {
            AlertRequestBuilder.fillTemplate(template, userIdentifier, derivationCode, nonce, true);
        } else if (AppSettings.isReferenceChallengeEnabled() && derivationCode != null) {
            AlertRequestBuilder.fillTemplate(template, userIdentifier, derivationCode, nonce, false);
        } else {
            addDerivationParams(template, userIdentifier);
        }

        // Add Challenge, empty when none is given.
        if (ByteUtils.isNullOrEmpty(otp)) {
            // %_Challenge_% is always replaced, with an empty string when otp is empty.
            TemplateUtils.replace(template, "%_Challenge_%", "");
        } else {
            TemplateUtils.replace(template, "%_Challenge_%", otp);
        }

        return template;
    }

    /**
     * Adds the derivation parameters into the template.
     *
     * @param template       the template to fill.
     * @param derivationCode the derivation code.
     */
    private static void addDerivationParams(RequestTemplate template, String derivationCode) {
        FlowHandler handler = SessionManager
                .getInstance().getCurrentHandler();
        CryptoApplicationConfig cryptoApplication = handler.config.getCryptoApplication();

        // Add Registration Identifier.
        TemplateUtils.replace(template,
                "%_RegistrationIdentifier_%", SessionManager.getInstance()
                        .getSessionData().getRegistrationIdentifier());

        TemplateUtils.replace(
                template, "%_SerialNumber_%", DigipassManager
                        .getCurrentDigipass().getSerialNumber());

        // Add the User Identifier if we have one.
        String sessionUserIdentifier = SessionManager.getInstance().getSessionData().getUserIdentifier();
        if (!ByteUtils.isNullOrEmpty(sessionUserIdentifier)) {
            TemplateUtils.replace(
                    template, "%_UserIdentifier_%",
                    sessionUserIdentifier);
        }

        // The derivation code fills %_DerivationCode_% only when derivation is
        // enabled, and also fills %_OTP_% below. The session's user identifier fills
        // %_UserIdentifier_%.
        if (cryptoApplication.isDerivationEnabled()) {
            TemplateUtils.replace(
                    template, "%_DerivationCode_%", derivationCode);
        }

        // If OTP, use the derivation code as input.
        if (TemplateUtils.contains(template, "%_OTP_%")) {
            TemplateUtils.replace(template, "%_OTP_%", derivationCode);
        }
    }

    /**
     * Checks that the User Identifier is not empty.
     *
     * @param messages           contains all the message strings
     * @param userIdentifier     String containing the User Identifier
     * @throws OperationException If the User Identifier is required and empty
     */
    public static void checkUserIdentifier(UserIdentifierConfig messages, String userIdentifier) throws OperationException {
        // Is user identifier mandatory?. Yes => we verify that the user identifier is not empty.
        if (AppSettings.isUserIdentifierRequired() && ByteUtils.isNullOrEmpty(userIdentifier)) {
            throw new OperationException("UserIdentifierEmpty", messages.getError(
                    "UserIdentifierEmpty").getText());
        }
    }

    /**
     * Checks the Activation code. If there is no code, or if the code length is not correct, an exception is thrown.
     *
     * @param messages       contains all the message strings
     * @param digipass       DIGIPASS object
     * @param activationCode activation code to be checked
     * @throws OperationException If there is no Activation Code, or if the code length is not correct
     */
    public static void checkActivationCode(ActivationConfig messages, Digipass digipass, String activationCode) throws OperationException {
        // The length must exactly equal AppSettings.getActivationCodeLength for this Digipass.
        if (ByteUtils.isNullOrEmpty(activationCode)) {
            throw new OperationException("ActivationCodeEmpty", messages.getError(
                    "ActivationCodeEmpty").getText());
        } else if (activationCode.length() !=
                AppSettings.getActivationCodeLength(digipass)) {
            throw new OperationException("ActivationCodeIncorrectLength", messages
                    .getError("ActivationCodeIncorrectLength").getText());
        }
    }

    /**
     * Checks that the Serial Number is not empty.
     *
     * @param digipass     the DIGIPASS object
     * @param messages     contains all the message strings
     * @param serialNumber String containing the serial number
     * @throws OperationException If the Serial Number is required and empty
     */
    public static void checkSerialNumber(Digipass digipass, Messages messages, String serialNumber) throws OperationException {
        // Check if there is a Serial Number, when the digipass requires one.
        if (digipass.requiresSerialNumber() && ByteUtils.isNullOrEmpty(serialNumber)) {
            throw new OperationException("SerialNumberEmpty", messages
                    .getError("SerialNumberEmpty").getText());
        }
    }

    /**
     * Checks that the Serial Number is not empty and that its length is correct.
     *
     * @param messages        contains all the message strings
     * @param serialNumber    String containing the serial number
     * @param is10Alphanumeric true if the serial number must have a length of 10, false for a length of 7
     * @throws OperationException If the Serial Number is empty or its length is not correct
     */
    public static void checkSerialLength(Messages messages, String serialNumber, boolean is10Alphanumeric) throws OperationException {
        // For example, with is10Alphanumeric false a 7-character serial passes and a 10-character
        // one is rejected.
        int neededLength = is10Alphanumeric ? SERIAL_LENGTH : 7;
        // An empty serial fails before the length check, so it always gets the empty error, not
        // the length error.
        if (ByteUtils.isNullOrEmpty(serialNumber)) {
            throw new OperationException("SerialNumberEmpty", messages.getError("SerialNumberEmpty").getText());
        }
        if (serialNumber.length() != neededLength) {
            throw new OperationException("SerialNumberIncorrectLength", messages.getError("SerialNumberIncorrectLength").getText());
        }
    }
}
