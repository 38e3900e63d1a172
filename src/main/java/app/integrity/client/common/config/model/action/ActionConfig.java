/*
 * Turns one configured action object into the subclass for its type, then fills the parts that all
 * actions share, the crypto application and the messages. Each subclass's read parses only its own
 * fields.
 */
package app.integrity.client.common.config.model.action;

import app.integrity.client.common.config.model.messages.Messages;

import org.json.JSONObject;

/** One action of the configuration ("actions" in config/actions.json), read by its "type". */
public abstract class ActionConfig {
    private CryptoApplicationConfig cryptoApplication;
    private Messages messages;

    /** Reads an action: "activation", "authentication" or "otp"; null for another type. */
    public static ActionConfig fromJson(JSONObject json) {
        ActionConfig config;
        // optString gives "" when "type" is missing, so such an action returns null, like any
        // unknown type, before the shared parts are read.
        switch (json.optString("type")) {
            case "activation":
                config = ActivationActionConfig.read(json);
                break;
            case "authentication":
                config = AuthenticationActionConfig.read(json);
                break;
            case "otp":
                config = OtpActionConfig.read(json);
                break;
            default:
                return null;
        }
        // Both shared parts are always non-null: a missing object is read as empty, with defaults.
        config.cryptoApplication = CryptoApplicationConfig.fromJson(json.optJSONObject("cryptoApplication"));
        config.messages = Messages.fromJson(json.optJSONObject("messages"));
        return config;
    }

    public CryptoApplicationConfig getCryptoApplication() {
        return cryptoApplication;
    }

    public Messages getMessages() {
        return messages;
    }
}
