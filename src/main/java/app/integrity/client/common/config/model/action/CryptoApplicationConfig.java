/*
 * Reads an action's crypto application object; any missing part gives index 1, derivation off or
 * empty requests.
 */
package app.integrity.client.common.config.model.action;

import app.integrity.client.common.config.model.request.Requests;

import org.json.JSONObject;

/** The token's crypto application an action uses: its index, derivation and requests. */
public class CryptoApplicationConfig {
    private int index;
    private boolean derivationEnabled;
    private Requests requests;

    public static CryptoApplicationConfig fromJson(JSONObject json) {
        if (json == null) {
            // Null is swapped for an empty object, so all defaults apply and fromJson never
            // returns null.
            json = new JSONObject();
        }
        CryptoApplicationConfig config = new CryptoApplicationConfig();
        // Example: {"index":2} gives 2; a missing or non-numeric value falls back to 1.
        config.index = json.optInt("index", 1);
        config.derivationEnabled = json.optBoolean("derivationEnabled");
        config.requests = Requests.fromJson(json.optJSONObject("requests"));
        return config;
    }

    public int getIndex() {
        return index;
    }

    public boolean isDerivationEnabled() {
        return derivationEnabled;
    }

    public Requests getRequests() {
        return requests;
    }
}
