/*
 * Checked error of a flow whose message is the text to show the user, with an optional key naming
 * the configured error; every constructor that takes no key leaves it null.
 */
package app.integrity.client.common.error;

/** A flow refused the user's input or failed; the message is the configured text to show. */
public class OperationException extends Exception {
    private final String key;

    public OperationException(String message) {
        this(null, message);
    }

    public OperationException(String key, String message) {
        super(message);
        this.key = key;
    }

    public OperationException(String message, Throwable cause) {
        super(message, cause);
        this.key = null;
    }

    /** The configured error name (e.g. "SerialNumberEmpty"), or null. */
    public String getKey() {
        return key;
    }
}
