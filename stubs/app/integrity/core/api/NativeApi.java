// Stand-in for the token's native crypto library. A small working replacement:
// activation checks the activation code against the activation data and derives the token's
// secret from them; generateOtp computes a time-based OTP; authenticate checks the password.
package app.integrity.core.api;

import app.integrity.client.common.support.Digipass;
import com.cyvevex.digipass.sdk.utils.utilities.ByteUtils;
import lib.mobile.android.client.common.services.TimeServices;

import app.integrity.core.api.command.NativeCommand;
import app.integrity.core.api.response.NativeResponse;
import app.integrity.core.api.response.OtpResponse;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Activation data: see app.integrity.client.common.support.Digipass (63 characters, key at
 * 19..51). Activation code: digit i is byte i of HMAC-SHA256(key, "ACT:" + serial) mod 10, as
 * many digits as the data's code length. Secret: HMAC-SHA256(key, "SEC:" + serial + ":" + code).
 * Token data: activation data (with the activated serial) ":" secret hex ":" password check
 * (first 8 bytes of HMAC-SHA256(secret, "PWD:" + password), hex). OTP: 8 digits, RFC 4226
 * truncation of HMAC-SHA256(secret, 30-second step (8 bytes) | app index | command input).
 * Return codes: 0 ok, -4023 wrong activation code, -4025 password too short, -4026 too long,
 * -4027 too weak (one repeated character), -4028 wrong password, -4202 unreadable data.
 */
public final class NativeApi {
    public static final int STEP_SECONDS = 30;

    private NativeApi() {
    }

    /**
     * Activates a token typed in by the user. The key and rules come from activationData when it
     * is activation data, else from the client configuration (the app's static token data); an
     * empty serial takes theirs. The activation code is the third argument, or the password when
     * the caller passes the activation type third (ActivationFlow.activateDevice), in which case
     * the activation code also protects the token.
     */
    public static NativeResponse activate(String clientConfiguration, String serialNumber, String activationCode,
                                          String activationData, String activationPassword, String password,
                                          Object deviceInfo, Object deviceData) {
        String template = isData(activationData) ? activationData : clientConfiguration;
        if (!isData(template)) {
            return new NativeResponse(Digipass.ERROR_FORMAT, null);
        }
        String serial = serialNumber == null || serialNumber.isEmpty() ? template.substring(0, 10) : serialNumber;
        if (!serial.matches("[A-Z0-9]{3}[0-9]{7}")) {
            return new NativeResponse(Digipass.ERROR_FORMAT, null);
        }
        String data = serial + template.substring(10, 59);
        String expected = activationCode(data);
        boolean typed = expected.equals(activationCode);
        return activation(data + Digipass.checksum(data), typed ? activationCode : password, password, typed);
    }

    /** Activates a token from the activation data the server sent (scanned or by link). */
    public static NativeResponse activateFromData(String activationData, String activationCode,
                                                  String activationPassword, String signature, String password,
                                                  Object deviceInfo, Object deviceData) {
        if (!isData(activationData)) {
            return new NativeResponse(Digipass.ERROR_FORMAT, null);
        }
        return activation(activationData, activationCode, password, true);
    }

    /** Checks the password against the token data that activation returned. */
    public static NativeResponse authenticate(Object authenticationData, Object deviceData, NativeCommand command,
                                              String password, Object deviceInfo) {
        String[] token = token(authenticationData);
        if (token == null) {
            return new NativeResponse(Digipass.ERROR_FORMAT, null);
        }
        int fault = passwordFault(token[0], password);
        if (fault == 0 && !passwordCheck(ByteUtils.fromHexString(token[1]), password).equals(token[2])) {
            fault = -4028;
        }
        return new NativeResponse(fault, null);
    }

    /** The OTP of the token for the command's input at the current time step. */
    public static OtpResponse generateOtp(NativeCommand command, String clientConfiguration, Object deviceInfo,
                                          byte appIndex, String tokenData) {
        String[] token = token(tokenData);
        if (token == null) {
            return new OtpResponse(Digipass.ERROR_FORMAT, null);
        }
        long step = TimeServices.now() / 1000 / STEP_SECONDS;
        byte[] input = command.getInput().getBytes(StandardCharsets.UTF_8);
        byte[] message = ByteBuffer.allocate(9 + input.length).putLong(step).put(appIndex).put(input).array();
        byte[] mac = hmac(ByteUtils.fromHexString(token[1]), message);
        int offset = mac[mac.length - 1] & 0x0F;
        int value = ((mac[offset] & 0x7F) << 24 | (mac[offset + 1] & 0xFF) << 16
                | (mac[offset + 2] & 0xFF) << 8 | (mac[offset + 3] & 0xFF)) % 100000000;
        return new OtpResponse(0, String.format(Locale.ROOT, "%08d", value));
    }

    /** The activation code of activation data (its serial and key). */
    public static String activationCode(String activationData) {
        byte[] mac = hmac(ByteUtils.fromHexString(activationData.substring(19, 51)), ("ACT:" + activationData.substring(0, 10)).getBytes(StandardCharsets.UTF_8));
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < Integer.parseInt(activationData.substring(15, 17)); i++) {
            code.append((mac[i] & 0xFF) % 10);
        }
        return code.toString();
    }

    /** Checks the code, and the password's rules when the user chose it (rules). */
    private static NativeResponse activation(String data, String code, String password, boolean rules) {
        if (!activationCode(data).equals(code)) {
            return new NativeResponse(-4023, null);
        }
        int fault = rules ? passwordFault(data, password) : 0;
        if (fault != 0) {
            return new NativeResponse(fault, null);
        }
        byte[] secret = hmac(ByteUtils.fromHexString(data.substring(19, 51)), ("SEC:" + data.substring(0, 10) + ":" + code).getBytes(StandardCharsets.UTF_8));
        return new NativeResponse(0, data + ":" + ByteUtils.toHexString(secret) + ":" + passwordCheck(secret, password));
    }

    private static int passwordFault(String data, String password) {
        int length = password == null ? 0 : password.length();
        if (length < Integer.parseInt(data.substring(10, 12))) {
            return -4025;
        }
        if (length > Integer.parseInt(data.substring(12, 14))) {
            return -4026;
        }
        return password.chars().distinct().count() == 1 ? -4027 : 0;
    }

    private static String passwordCheck(byte[] secret, String password) {
        return ByteUtils.toHexString(hmac(secret, ("PWD:" + password).getBytes(StandardCharsets.UTF_8))).substring(0, 16);
    }

    private static String[] token(Object tokenData) {
        String[] parts = tokenData == null ? new String[0] : tokenData.toString().split(":");
        return parts.length == 3 && isData(parts[0]) && parts[1].length() == 64 ? parts : null;
    }

    private static boolean isData(String data) {
        return data != null && data.matches(Digipass.FORM) && Digipass.checksum(data.substring(0, 59)).equals(data.substring(59));
    }

    private static byte[] hmac(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

}
