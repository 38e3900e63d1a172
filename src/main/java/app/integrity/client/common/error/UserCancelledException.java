/*
 * Checked signal that the user cancelled, always with the fixed message Cancelled.
 */
package app.integrity.client.common.error;

/** The user cancelled a prompt (biometric or password dialog). */
public class UserCancelledException extends Exception {
    public UserCancelledException() {
        super("Cancelled");
    }
}
