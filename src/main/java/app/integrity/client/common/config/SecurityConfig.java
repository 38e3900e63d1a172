/*
 * Reads one flag from the configuration's security object; a null object or a missing key leaves
 * it false.
 */
package app.integrity.client.common.config;

import org.json.JSONObject;

/** The "security" part of the configuration. */
public class SecurityConfig {
    private boolean alternativeActionEnabled;

    public static SecurityConfig fromJson(JSONObject json) {
        SecurityConfig config = new SecurityConfig();
        // Checks for null first, so fromJson(null) is accepted and gives false.
        config.alternativeActionEnabled = json != null && json.optBoolean("alternativeActionEnabled");
        return config;
    }

    /** Whether the biometric prompt offers the password as an alternative. */
    public boolean isAlternativeActionEnabled() {
        return alternativeActionEnabled;
    }
}
