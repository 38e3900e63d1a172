/*
 * Pairs an integer result code with the exception, if any, that led to it.
 */
package app.integrity;

public class DetectionResult {
    private Exception error;
    private int code;

    public DetectionResult(Exception error, int code) {
        this.error = error;
        this.code = code;
    }

    /**
     * Leaves the error field null, so getError returns null for results built this way.
     */
    public DetectionResult(int code) {
        this.code = code;
    }

    public Exception getError() {
        return error;
    }

    public int getCode() {
        return code;
    }
}
