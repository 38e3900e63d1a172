/*
 * Calls the check methods of ActivationFlow and ActivationBase directly and asserts on the key of
 * the OperationException each one throws. setUp starts a session, installs a FlowHandler for the
 * app's Activation action as the session listener, and reinitializes DigipassManager, because the
 * flow methods read their config and state through those singletons. key() turns each expected
 * refusal into a single expression.
 */
package com.cyvevex.dp4mobile.common.managers.flows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.integrity.client.common.config.model.action.ActionConfig;
import app.integrity.client.common.config.model.action.ActivationActionConfig;
import app.integrity.client.common.config.settings.AppSettings;
import app.integrity.client.common.error.OperationException;
import app.integrity.client.common.support.Digipass;

import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.DigipassManager;
import com.cyvevex.dp4mobile.common.managers.IntentHandler;
import com.cyvevex.dp4mobile.common.managers.SdkManager;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.managers.handlers.AuthenticationHandlerTest;
import com.cyvevex.dp4mobile.common.managers.handlers.FlowHandler;

import java.util.Hashtable;

import lib.mobile.android.client.common.services.ResourceServices;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The checks the activation flows rest on, with the README's example token. */
@RunWith(RobolectricTestRunner.class)
public class ActivationChecksTest {
    /**
     * XFAD is package-visible because ActivationNativeTest reuses the same activation data.
     */
    static final String XFAD = "VDS12345670616120013F6A9C0E5B7D2148A1C4E7F0926B3D5876B9579A93FF";
    static final String LINK = "digipass:?XFAD=" + XFAD + "&XERC=54071962003590161930&CHALLENGE=A1B2C3D4&USERID=alice";
    private ActivationActionConfig config;
    private Digipass digipass;

    @Before
    public void setUp() throws Exception {
        SessionManager.getInstance().startSession();
        config = (ActivationActionConfig) SdkManager.getInstance().getActionConfig("Activation");
        SessionManager.getInstance().setListener(new FlowHandler(config));
        DigipassManager.getInstance().reinitialize();
        digipass = new Digipass(XFAD);
    }

    /**
     * Returns getKey of the thrown OperationException. If nothing is thrown, or another type is
     * thrown, assertThrows fails the test.
     */
    private static String key(ThrowingRunnable run) {
        return assertThrows(OperationException.class, run::run).getKey();
    }

    /**
     * Lets the lambdas passed to key() throw checked exceptions.
     */
    interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    public void serialAndActivationCodeChecks() throws Exception {
        // The boolean decides whether the length is enforced: "1234567" is refused with true and
        // passes with false.
        assertEquals("SerialNumberEmpty", key(() -> ActivationFlow.checkSerialLength(config.getActivation(), "", true)));
        assertEquals("SerialNumberIncorrectLength", key(() -> ActivationFlow.checkSerialLength(config.getActivation(), "1234567", true)));
        ActivationFlow.checkSerialLength(config.getActivation(), "1234567", false);
        // A null serial is refused with the same key as an empty one.
        assertEquals("SerialNumberEmpty", key(() -> ActivationFlow.checkSerialNumber(digipass, config.getActivation(), null)));
        assertEquals("ActivationCodeEmpty", key(() -> ActivationFlow.checkActivationCode(config.getActivation(), digipass, "")));
        // Ten digits are refused for their length, while the full twenty-digit code passes.
        assertEquals("ActivationCodeIncorrectLength", key(() -> ActivationFlow.checkActivationCode(config.getActivation(), digipass, "5407196200")));
        ActivationFlow.checkActivationCode(config.getActivation(), digipass, "54071962003590161930");
    }

    @Test
    public void userIdentifierIsCheckedOnlyWhenRequired() throws Exception {
        // An empty user identifier passes while it is optional. It is refused only after
        // AppSettings marks it required.
        ActivationFlow.checkUserIdentifier(config.getUserIdentifier(), "");
        AppSettings.setUserIdentifierRequired(true);
        assertEquals("UserIdentifierEmpty", key(() -> ActivationFlow.checkUserIdentifier(config.getUserIdentifier(), "")));
    }

    @Test
    public void passwordsFollowTheTokensRules() {
        // Worked bounds: 5 characters is too short, 17 is too long and 8 passes, so the allowed
        // length lies between 6 and 16. The mismatch case uses 8-character passwords, so only the
        // match check can fail.
        assertEquals("PasswordEmpty", key(() -> ActivationBase.checkPasswords(digipass, "", "", config.getMessages())));
        assertEquals("PasswordTooShort", key(() -> ActivationBase.checkPasswords(digipass, "Sec42", "Sec42", config.getMessages())));
        assertEquals("PasswordTooLong", key(() -> ActivationBase.checkPasswords(digipass, "Secret42Secret42x", "Secret42Secret42x", config.getMessages())));
        assertEquals("PasswordsDoNotMatch", key(() -> ActivationBase.checkPasswords(digipass, "Secret42", "Secret43", config.getMessages())));
    }

    @Test
    public void typedActivationChecksItsInputsInOrder() throws Exception {
        // Reads the app's own actions.json, switches activationPasswordRequired on, and installs a
        // handler for that config in place of the one from setUp.
        JSONObject json = new JSONObject(ResourceServices.readAsset("config/actions.json")).getJSONObject("actions").getJSONObject("Activation");
        json.getJSONObject("activation").put("activationPasswordRequired", true);
        SessionManager.getInstance().setListener(new FlowHandler(ActionConfig.fromJson(json)));
        // Each call fixes the previous fault. The serial, the code and then the activation
        // password are reported in that order, the first fault stops the check, and "11" is
        // refused as an invalid activation password.
        assertEquals("SerialNumberEmpty", key(() -> ActivationFlow.activateWithPassword("", "1", "", null, null, null, "Secret42", "Secret42")));
        assertEquals("ActivationCodeEmpty", key(() -> ActivationFlow.activateWithPassword("7654321", "", "", null, null, null, "Secret42", "Secret42")));
        assertEquals("ActivationPasswordEmpty", key(() -> ActivationFlow.activateWithPassword("7654321", "1", "", null, null, null, "Secret42", "Secret42")));
        assertEquals("ActivationPasswordInvalid", key(() -> ActivationFlow.activateWithPassword("7654321", "1", "11", null, null, null, "Secret42", "Secret42")));
    }

    @Test
    public void aTokenThatNeedsNoSerialIsActivatedWithoutOne() {
        // Once the test helper activates "VDS1234567", a null serial is no longer reported; the
        // first fault found is the empty code.
        AuthenticationHandlerTest.activate("VDS1234567");
        assertEquals("ActivationCodeEmpty", key(() -> ActivationFlow.activateWithPassword(null, "", "", null, null, null, "Secret42", "Secret42")));
    }

    @Test
    public void importRefusesMissingOrDamagedDataAndWrongSignature() {
        Hashtable<String, Object> map = new Hashtable<>();
        // Refusals come in order: no XFAD at all, XFAD with its last character replaced by "0",
        // then intact data with a wrong challenge. None of them leaves activation data in the
        // context.
        assertEquals("ActivationDataMissing", key(() -> ActivationFlow.importActivationData(map, null)));
        map.put("XFAD", XFAD.substring(0, 62) + "0");
        assertEquals("ActivationDataInconsistent", key(() -> ActivationFlow.importActivationData(map, null)));
        map.put("XFAD", XFAD);
        map.put("CHALLENGE", "WRONG");
        assertEquals("ServerSignatureInvalid", key(() -> ActivationFlow.importActivationData(map, null)));
        assertEquals(null, ContextDataManager.get(ContextDataManager.Type.FULL_ACTIVATION_DATA));
    }

    @Test
    public void linkIsImportedIntoTheContext() throws Exception {
        // IntentHandler.parse turns the link's query into the map. The import stores each value
        // under its type in ContextDataManager but does not activate the token.
        ActivationFlow.importActivationData(IntentHandler.parse(LINK), DigipassManager.DEFAULT_LOCATION);
        assertEquals(XFAD, ContextDataManager.get(ContextDataManager.Type.FULL_ACTIVATION_DATA));
        assertEquals("54071962003590161930", ContextDataManager.get(ContextDataManager.Type.ERC));
        assertEquals("alice", ContextDataManager.get(ContextDataManager.Type.USER_ID));
        assertEquals("A1B2C3D4", ContextDataManager.get(ContextDataManager.Type.CHALLENGE));
        assertTrue(ActivationBase.isActivationDataConsistent(XFAD));
        assertFalse(DigipassManager.isActivated());
    }
}
