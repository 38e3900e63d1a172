/*
 * A Messages read from the user identifier object; fromJson(null) gives one with no texts, whose
 * lookups return the name.
 */
package app.integrity.client.common.config.model.action;

import app.integrity.client.common.config.model.messages.Messages;

import org.json.JSONObject;

/** The texts of the user identifier check. */
public class UserIdentifierConfig extends Messages {
    public static UserIdentifierConfig fromJson(JSONObject json) {
        UserIdentifierConfig config = new UserIdentifierConfig();
        config.read(json);
        return config;
    }
}
