/*
 * Wraps a setup failure with a message and its underlying cause.
 */
package lib.mobile.core.base.errors;

/**
 * A failure of the application's own setup, whose message is shown to the user as it is.
 */
public class ApplicationException extends Exception {
    public ApplicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
