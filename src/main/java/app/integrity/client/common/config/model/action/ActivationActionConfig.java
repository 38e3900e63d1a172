/*
 * The activation action. ActionConfig.fromJson calls read for its two own parts and then adds the
 * shared ones.
 */
package app.integrity.client.common.config.model.action;

import org.json.JSONObject;

/** The activation action: its "activation" settings and texts and its user identifier part. */
public class ActivationActionConfig extends ActionConfig {
    private ActivationConfig activation;
    private UserIdentifierConfig userIdentifier;

    static ActivationActionConfig read(JSONObject json) {
        ActivationActionConfig config = new ActivationActionConfig();
        // Both fromJson calls accept a missing object and return defaults, so neither field is
        // null after read.
        config.activation = ActivationConfig.fromJson(json.optJSONObject("activation"));
        config.userIdentifier = UserIdentifierConfig.fromJson(json.optJSONObject("userIdentifier"));
        return config;
    }

    public ActivationConfig getActivation() {
        return activation;
    }

    public UserIdentifierConfig getUserIdentifier() {
        return userIdentifier;
    }
}
