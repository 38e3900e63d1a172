// Stand-in for the token's native crypto library (GAPS A4): the result of an OTP generation.
package app.integrity.core.api.response;

/** The OTP and the seconds it stays valid. */
public class OtpResponse extends NativeResponse {
    private final String otp;
    private final int remainingSeconds;

    public OtpResponse(int returnCode, String otp, int remainingSeconds) {
        super(returnCode, null);
        this.otp = otp;
        this.remainingSeconds = remainingSeconds;
    }

    public String getOtp() {
        return otp;
    }

    public int getRemainingSeconds() {
        return remainingSeconds;
    }
}
