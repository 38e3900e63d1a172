/*
 * Reads the activation settings object. Because it inherits Messages, read first takes the
 * object's errors, labels and descriptions; the requests, the authentication-password switch and
 * the two password flags are then taken from the same object. The nested
 * AuthenticationPasswordConfig reads the one flag of the "authenticationPassword" object.
 */
package app.integrity.client.common.config.model.action;

import app.integrity.client.common.config.model.messages.Messages;
import app.integrity.client.common.config.model.request.Requests;

import org.json.JSONObject;

/** The "activation" settings of the activation action, with its texts (a Messages). */
public class ActivationConfig extends Messages {
    private Requests requests;
    private AuthenticationPasswordConfig authenticationPasswordConfig;
    private boolean activationPasswordRequired;
    private boolean activationPasswordValidated;

    public static ActivationConfig fromJson(JSONObject json) {
        if (json == null) {
            // A missing object is replaced by an empty one, so every field gets its default: no
            // texts, empty requests and all flags false.
            json = new JSONObject();
        }
        ActivationConfig config = new ActivationConfig();
        // The inherited Messages.read fills the texts from this same object, so its lookups work
        // on the activation config itself.
        config.read(json);
        config.requests = Requests.fromJson(json.optJSONObject("requests"));
        config.authenticationPasswordConfig = AuthenticationPasswordConfig.fromJson(json.optJSONObject("authenticationPassword"));
        config.activationPasswordRequired = json.optBoolean("activationPasswordRequired");
        config.activationPasswordValidated = json.optBoolean("activationPasswordValidated");
        return config;
    }

    public Requests getRequests() {
        return requests;
    }

    public AuthenticationPasswordConfig getAuthenticationPasswordConfig() {
        return authenticationPasswordConfig;
    }

    public boolean isActivationPasswordRequired() {
        return activationPasswordRequired;
    }

    public boolean isActivationPasswordValidated() {
        return activationPasswordValidated;
    }

    /** Whether the activation sends the user's authentication password to the token's library. */
    public static class AuthenticationPasswordConfig {
        private boolean enabled;

        public static AuthenticationPasswordConfig fromJson(JSONObject json) {
            AuthenticationPasswordConfig config = new AuthenticationPasswordConfig();
            // False when the object or its key is missing.
            config.enabled = json != null && json.optBoolean("enabled");
            return config;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
