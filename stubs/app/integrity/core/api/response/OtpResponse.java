// Stand-in for the token's native crypto library: the result of an OTP generation.
package app.integrity.core.api.response;

/** The OTP of a successful generation. */
public class OtpResponse extends NativeResponse {
    private final String otp;

    public OtpResponse(int returnCode, String otp) {
        super(returnCode, null);
        this.otp = otp;
    }

    public String getOtp() {
        return otp;
    }
}
