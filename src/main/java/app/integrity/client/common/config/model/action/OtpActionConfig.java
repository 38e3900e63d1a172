/*
 * The OTP action's own fields, read by read when ActionConfig.fromJson meets type "otp"; command
 * defaults to "response" and timeout to "refresh".
 */
package app.integrity.client.common.config.model.action;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An OTP action: "command" is "response" (no input), "challenge" (typed by the user) or
 * "signature" (the data "fields", with a date-time picker when "dateTime" is true); "timeout" is
 * what follows when the OTP's time runs out: "refresh" (a new OTP) or "back" (the token screen).
 */
public class OtpActionConfig extends ActionConfig {
    private String command;
    /**
     * Filled once in read; getFields returns this same list, so changes made by callers alter the
     * config.
     */
    private final List<String> fields = new ArrayList<>();
    private boolean dateTime;
    private String timeout;

    static OtpActionConfig read(JSONObject json) {
        OtpActionConfig config = new OtpActionConfig();
        config.command = json.optString("command", "response");
        JSONArray fields = json.optJSONArray("fields");
        // With no "fields" array the list stays empty; each item is kept as text by optString, and
        // a null item becomes "".
        for (int i = 0; fields != null && i < fields.length(); i++) {
            config.fields.add(fields.optString(i));
        }
        // Missing or non-boolean means no date-time picker.
        config.dateTime = json.optBoolean("dateTime");
        config.timeout = json.optString("timeout", "refresh");
        return config;
    }

    public String getCommand() {
        return command;
    }

    public List<String> getFields() {
        return fields;
    }

    public boolean isDateTimeEnabled() {
        return dateTime;
    }

    public String getTimeoutAction() {
        return timeout;
    }
}
