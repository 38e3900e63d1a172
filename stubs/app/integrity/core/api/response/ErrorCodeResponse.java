// Stand-in for the token's native crypto library: a response made from an error code.
package app.integrity.core.api.response;

/** A response carrying only an error code, for the app's own errors. */
public class ErrorCodeResponse extends NativeResponse {
    public ErrorCodeResponse(int errorCode) {
        super(errorCode, null);
    }
}
