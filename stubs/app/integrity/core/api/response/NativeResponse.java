// Stand-in for the token's native crypto library: the result of a native call.
package app.integrity.core.api.response;

/** A return code (0 = success) and, for an activation, the token data to keep. */
public class NativeResponse {
    private final int returnCode;
    private final String resultData;

    public NativeResponse(int returnCode, String resultData) {
        this.returnCode = returnCode;
        this.resultData = resultData;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getResultData() {
        return resultData;
    }
}
