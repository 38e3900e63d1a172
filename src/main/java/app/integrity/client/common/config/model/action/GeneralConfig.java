/*
 * Reads the general object: the client configuration text and whether the user identifier is
 * mandatory.
 */
package app.integrity.client.common.config.model.action;

import org.json.JSONObject;

/**
 * The "general" part of the configuration. The client configuration is the app's static token
 * data: activation data (see Digipass) whose rules and key serve the activation by typing.
 */
public class GeneralConfig {
    private String clientConfiguration;
    private boolean userIdentifierMandatory;

    public static GeneralConfig fromJson(JSONObject json) {
        if (json == null) {
            // A null object is read as empty, giving "" and false.
            json = new JSONObject();
        }
        GeneralConfig config = new GeneralConfig();
        // optString without a fallback returns "" when the key is missing, never null.
        config.clientConfiguration = json.optString("clientConfiguration");
        config.userIdentifierMandatory = json.optBoolean("userIdentifierMandatory");
        return config;
    }

    public String getClientConfiguration() {
        return clientConfiguration;
    }

    public boolean isUserIdentifierMandatory() {
        return userIdentifierMandatory;
    }
}
