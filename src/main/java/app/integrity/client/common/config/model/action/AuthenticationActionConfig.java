/*
 * The authentication action; its read adds only the securityMessages texts, and the shared crypto
 * application and messages come from ActionConfig.fromJson.
 */
package app.integrity.client.common.config.model.action;

import app.integrity.client.common.config.model.messages.Messages;

import org.json.JSONObject;

/** The user authentication action; its "securityMessages" hold the password rules' texts. */
public class AuthenticationActionConfig extends ActionConfig {
    private Messages securityMessages;

    static AuthenticationActionConfig read(JSONObject json) {
        AuthenticationActionConfig config = new AuthenticationActionConfig();
        // A missing "securityMessages" gives an empty Messages, whose lookups return the name
        // itself.
        config.securityMessages = Messages.fromJson(json.optJSONObject("securityMessages"));
        return config;
    }

    public Messages getSecurityMessages() {
        return securityMessages;
    }
}
