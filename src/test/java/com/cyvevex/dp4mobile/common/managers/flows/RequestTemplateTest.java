/*
 * Checks how AuthenticationFlow and ActivationFlow fill the request templates of actions.json.
 * Placeholders are replaced from the arguments, the session data and the config, and left as
 * %_Name_% where no value exists. Every step changes session or config state and then builds a new
 * request, so a value cached from an earlier call would fail the next comparison.
 */
package com.cyvevex.dp4mobile.common.managers.flows;

import static com.cyvevex.dp4mobile.common.managers.ContextDataManager.Type.CLIENT_NONCE;
import static org.junit.Assert.assertEquals;

import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.SdkManager;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.managers.handlers.FlowHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Scanner;

import app.integrity.client.common.config.model.action.ActionConfig;
import app.integrity.client.common.config.model.request.RequestTemplate;
import app.integrity.client.common.config.settings.AppSettings;

/** The request templates of actions.json, filled from config and session, fresh each call. */
@RunWith(RobolectricTestRunner.class)
public class RequestTemplateTest {
    private final SessionManager session = SessionManager.getInstance();

    /** The request's values in order, comma-separated. */
    private static String values(RequestTemplate template) {
        // Drops each "key": and every brace and quote, so {"a":"x","b":"y"} becomes x,y.
        return template.getText().replaceAll("\"\\w+\":|[{}\"]", "");
    }

    /** The app's Activation action as current handler; changed: derivation, authorization code on. */
    private void activation(boolean changed) throws Exception {
        // A Scanner with the \A delimiter returns the whole asset as one token.
        JSONObject action = new JSONObject(new Scanner(RuntimeEnvironment.getApplication().getAssets()
                .open("config/actions.json")).useDelimiter("\\A").next()).getJSONObject("actions").getJSONObject("Activation");
        // The single flag switches both derivationEnabled and authorizationCodeRequired, so the
        // two are never tested apart.
        action.getJSONObject("cryptoApplication").put("derivationEnabled", changed);
        action.getJSONObject("activation").getJSONObject("requests").put("authorizationCodeRequired", changed);
        session.setListener(new FlowHandler(ActionConfig.fromJson(action)));
    }

    @Test
    public void requestsAreFilledFromConfigAndSessionFreshEachCall() throws Exception {
        // Resetting before starting means the registration and user identifiers come only from the
        // setters below.
        session.resetSession(true);
        session.startSession();
        session.getSessionData().setRegistrationIdentifier("REG1");
        session.getSessionData().setUserIdentifier("alice");
        ActionConfig authentication = SdkManager.getInstance().getActionConfig("Authentication");
        assertEquals("authentication,REG1,VDS0000000,alice,123456,1,C1,1",
                values(AuthenticationFlow.buildRequest(authentication, "123456", "C1")));
        // A null user identifier leaves its placeholder, while a null challenge becomes an empty
        // value.
        session.getSessionData().setUserIdentifier(null);
        assertEquals("authentication,REG1,VDS0000000,%_UserIdentifier_%,654321,1,,1",
                values(AuthenticationFlow.buildRequest(authentication, "654321", null)));

        activation(false);
        assertEquals("alert,REG1,VDS0000000,bob,D1,%_OTP_%,N1,C1",
                values(ActivationFlow.buildChallengeRequest("bob", "C1", "D1", "N1", true)));
        // With reference challenges enabled and the last argument false, the request type changes
        // from "alert" to "reference".
        AppSettings.setReferenceChallengeEnabled(true);
        assertEquals("reference,REG1,VDS0000000,carol,D2,%_OTP_%,N2,",
                values(ActivationFlow.buildChallengeRequest("carol", null, "D2", "N2", false)));
        // With no derivation code, the request type, user identifier, derivation code and nonce
        // stay unfilled, and the first argument fills the OTP position.
        assertEquals("%_RequestType_%,REG1,VDS0000000,%_UserIdentifier_%,%_DerivationCode_%,dave,%_Nonce_%,C3",
                values(ActivationFlow.buildChallengeRequest("dave", "C3", null, "N3", false)));
        activation(true);
        session.getSessionData().setUserIdentifier("erin");
        // With derivation on, the first argument fills both the derivation code and the OTP
        // positions, and the user identifier comes from the session.
        assertEquals("%_RequestType_%,REG1,VDS0000000,erin,frank,frank,%_Nonce_%,",
                values(ActivationFlow.buildChallengeRequest("frank", null, null, "N4", false)));

        activation(false);
        // The client nonce is read from ContextDataManager after the call, so buildNonceRequest
        // stores it there. The authorization code is filled only when the config requires it.
        String request = values(ActivationFlow.buildNonceRequest("REG2", "AUTH1", null));
        assertEquals("nonce,REG2," + ContextDataManager.get(CLIENT_NONCE) + ",%_AuthorizationCode_%", request);
        activation(true);
        request = values(ActivationFlow.buildNonceRequest("REG3", "AUTH2", null));
        assertEquals("nonce,REG3," + ContextDataManager.get(CLIENT_NONCE) + ",AUTH2", request);
    }
}
