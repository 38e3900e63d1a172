/*
 * A checked exception that always carries a message and its cause.
 */
package app.core.error;

/**
 * A view (the splash screen) could not be built.
 */
public class BuildException extends Exception {

    public BuildException(String message, Throwable cause) {
        super(message, cause);
    }
}
