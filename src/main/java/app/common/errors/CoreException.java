/*
 * A checked exception carrying a message and, where given, the underlying cause, so callers must
 * catch or declare it.
 */
package app.common.errors;

/**
 * Checked failure of the SDK core services (crypto, stored credentials, pinned keys).
 */
public class CoreException extends Exception {
    public CoreException(String message) {
        super(message);
    }

    public CoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
