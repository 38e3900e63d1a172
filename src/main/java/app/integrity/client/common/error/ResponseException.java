/*
 * Unchecked error that keeps the native return code next to its message, so a caller can branch on
 * getReturnCode while the message stays the text to show.
 */
package app.integrity.client.common.error;

/**
 * A native call returned an error code: thrown by ResponseHandler.handleResponse with the
 * configured message. Unchecked, because the flows call handleResponse where no checked
 * exception may leave (ActivationFlow.activateDevice).
 */
public class ResponseException extends RuntimeException {
    private final int returnCode;

    public ResponseException(String message, int returnCode) {
        super(message);
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
