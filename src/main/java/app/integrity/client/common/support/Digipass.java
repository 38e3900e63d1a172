/*
 * Parses and checks a token's 63-character activation data in the constructor, in the order
 * length, character form, checksum, then field rules, so bad input fails with the first error code
 * that applies and no object is built. The static helpers compute the upper-case SHA-256 hex that
 * both the checksum test and isSignatureValid compare against. Only storedPassword changes after
 * construction, and only when a caller sets it.
 */
package app.integrity.client.common.support;

import app.integrity.client.common.error.DigipassDataException;
import com.cyvevex.digipass.sdk.utils.utilities.ByteUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A token read from its activation data (63 characters, see the README):
 * serial number (10: 3-character product prefix and 7 digits), password length min (2) and
 * max (2), serial number required (1: 0 or 1), activation code length (2), sequence number (2),
 * activation key (32 hex), server signature check value (8 hex: the first 4 bytes of the
 * SHA-256 of the server's signature) and checksum (4 hex: the first 2 bytes of the SHA-256 of
 * the 59 characters before it). Hex is upper case.
 */
public class Digipass {
    /** Error codes of {@link DigipassDataException}. */
    public static final int ERROR_LENGTH = -4201, ERROR_FORMAT = -4202, ERROR_CHECKSUM = -4203, ERROR_RULES = -4204;
    public static final int LENGTH = 63;
    /** The characters each field of activation data may hold. */
    public static final String FORM = "[A-Z0-9]{3}[0-9]{7}[0-9]{4}[01][0-9]{4}[0-9A-F]{44}";

    private final String serialNumber;
    private final int passwordMinLength;
    private final int passwordMaxLength;
    private final boolean serialRequired;
    private final int activationCodeLength;
    private final int sequenceNumber;
    private final String signatureCheck;
    /**
     * Not part of the activation data: it starts false and changes only through setStoredPassword.
     */
    private boolean storedPassword;

    public Digipass(String activationData) throws DigipassDataException {
        if (activationData == null || activationData.length() != LENGTH) {
            throw new DigipassDataException(ERROR_LENGTH, "Activation data must have " + LENGTH + " characters");
        }
        if (!activationData.matches(FORM)) {
            throw new DigipassDataException(ERROR_FORMAT, "Activation data has a wrong character");
        }
        // Compares the first 4 hex characters of the SHA-256 of characters 0 to 58 with characters
        // 59 to 62; sha256Hex is upper case and FORM admits only upper-case hex, so the case
        // always agrees.
        if (!checksum(activationData.substring(0, 59)).equals(activationData.substring(59))) {
            throw new DigipassDataException(ERROR_CHECKSUM, "Activation data checksum mismatch");
        }
        serialNumber = activationData.substring(0, 10);
        // FORM has already proved these fields are digits, so parseInt cannot throw; for example
        // 0816 gives a minimum of 8 and a maximum of 16.
        passwordMinLength = Integer.parseInt(activationData.substring(10, 12));
        passwordMaxLength = Integer.parseInt(activationData.substring(12, 14));
        serialRequired = activationData.charAt(14) == '1';
        activationCodeLength = Integer.parseInt(activationData.substring(15, 17));
        sequenceNumber = Integer.parseInt(activationData.substring(17, 19));
        // Characters 51 to 58 are the signature check value; characters 19 to 50 are skipped.
        signatureCheck = activationData.substring(51, 59);
        // Checked after parsing: a minimum of 0, a minimum above the maximum (08 with 06) or a
        // code length of 0 gives ERROR_RULES.
        if (passwordMinLength < 1 || passwordMinLength > passwordMaxLength || activationCodeLength < 1) {
            throw new DigipassDataException(ERROR_RULES, "Activation data has inconsistent rules");
        }
    }

    /** The 7 digits of the serial number after its product prefix. */
    public static String getSerialSuffix(String activationData) {
        // Works on raw data with no check; text shorter than 10 characters makes substring throw
        // StringIndexOutOfBoundsException.
        return activationData.substring(3, 10);
    }

    /** The checksum of the activation data's first 59 characters. */
    public static String checksum(String text) {
        // Keeps 4 hex characters, that is, the first 2 bytes of the digest.
        return sha256Hex(text).substring(0, 4);
    }

    /** The upper-case hex SHA-256 of a text. */
    public static String sha256Hex(String text) {
        try {
            // Hashes the UTF-8 bytes of the text; every Java platform must provide SHA-256, so the
            // catch only turns the checked exception into an unchecked one.
            return ByteUtils.toHexString(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the server's signature matches the check value of the activation data. */
    public boolean isSignatureValid(String signature) {
        // The check value has 8 hex characters, so the first 4 bytes of the signature's digest
        // must match; a null signature gives false rather than an exception.
        return signature != null && sha256Hex(signature).startsWith(signatureCheck);
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getPasswordMinLength() {
        return passwordMinLength;
    }

    public int getPasswordMaxLength() {
        return passwordMaxLength;
    }

    public boolean requiresSerialNumber() {
        return serialRequired;
    }

    public int getActivationCodeLength() {
        return activationCodeLength;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    /** Whether a password is stored for this token (biometric login). */
    public boolean hasStoredPassword() {
        return storedPassword;
    }

    public void setStoredPassword(boolean storedPassword) {
        this.storedPassword = storedPassword;
    }
}
