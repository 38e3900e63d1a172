// Stand-in for the token's native crypto library: the input of an OTP or authentication.
package app.integrity.core.api.command;

import java.util.List;

/**
 * What the OTP is computed over: nothing (RESPONSE_ONLY), a challenge typed by the user
 * (CHALLENGE) or data fields (SIGNATURE).
 */
public class NativeCommand {
    public static final int RESPONSE_ONLY = 0, CHALLENGE = 1, SIGNATURE = 2;

    public final int type;
    public String challenge;
    public List<String> dataFields;

    public NativeCommand(int type) {
        this.type = type;
    }

    /** The text the OTP covers: empty, the challenge, or the data fields joined with '|'. */
    public String getInput() {
        if (type == CHALLENGE) {
            return challenge == null ? "" : challenge;
        }
        return type == SIGNATURE && dataFields != null ? String.join("|", dataFields) : "";
    }
}
