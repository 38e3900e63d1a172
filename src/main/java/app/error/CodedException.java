/*
 * Checked exception that carries an integer error code and an optional cause, which its own
 * getCause returns.
 */
package app.error;

public class CodedException extends Exception {
    private Throwable cause;
    private int code;

    public CodedException(int code, Throwable cause) {
        this.code = code;
        this.cause = cause;
    }

    public Throwable getCause() {
        return cause;
    }

    public CodedException(int code) {
        this(code, null);
    }

    public int getCode() {
        return code;
    }
}
