/*
 * Reads the optional nonce and challenge requests and the authorization-code flag of a requests
 * object.
 */
package app.integrity.client.common.config.model.request;

import org.json.JSONObject;

/** The requests of an action or a crypto application (nonce and challenge requests). */
public class Requests {
    private Request nonceRequest;
    private Request challengeRequest;
    private boolean authorizationCodeRequired;

    public static Requests fromJson(JSONObject json) {
        Requests requests = new Requests();
        // For a null object, or when a request is missing, that request's getter returns null, so
        // callers get null rather than an empty request; the flag stays false.
        if (json != null) {
            requests.nonceRequest = Request.fromJson(json.optJSONObject("nonceRequest"));
            requests.challengeRequest = Request.fromJson(json.optJSONObject("challengeRequest"));
            requests.authorizationCodeRequired = json.optBoolean("authorizationCodeRequired");
        }
        return requests;
    }

    public Request getNonceRequest() {
        return nonceRequest;
    }

    public Request getChallengeRequest() {
        return challengeRequest;
    }

    public boolean isAuthorizationCodeRequired() {
        return authorizationCodeRequired;
    }
}
