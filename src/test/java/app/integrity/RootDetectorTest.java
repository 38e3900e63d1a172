/*
 * Tests RootDetector.checkDevice, which takes one hex string holding a signature followed by the
 * signed payload and returns a DetectionResult code. Malformed input is sorted by its first fault,
 * each with its own code: null, then odd length, then characters outside upper-case hex. A
 * well-formed, correctly signed payload still ends with -4605 and carries no error object.
 */
package app.integrity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyvevex.digipass.sdk.utils.utilities.ByteUtils;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RootDetectorTest {
    @Test
    public void refusesWellFormedSignedPayload() throws Exception {
        // A payload signed as the format asks (RSA-1024, SHA-256): the app's verification key is
        // hidden, so its all-zero stand-in is no key and the payload is refused.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key gives a 128-byte signature, which is 256 hex digits placed before the
        // payload's hex.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        byte[] payload = "<root><version>15</version></root>".getBytes(StandardCharsets.UTF_8);
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(payload);
        DetectionResult result = RootDetector.checkDevice(ByteUtils.toHexString(signer.sign()) + ByteUtils.toHexString(payload));
        assertEquals(-4605, result.getCode());
        assertNull(result.getError());
    }

    @Test
    public void rejectsMalformedInput() {
        // 256 copies of 'A' make an even-length upper-case hex string. Dropping one character
        // makes the length odd (-4603), lower case fails with -4604, and the appended 'G' is not a
        // hex digit (-4604).
        String hex = new String(new char[256]).replace('\0', 'A');
        assertEquals(-4602, RootDetector.checkDevice(null).getCode());
        assertEquals(-4603, RootDetector.checkDevice(hex.substring(1)).getCode());
        assertEquals(-4604, RootDetector.checkDevice(hex.toLowerCase()).getCode());
        assertEquals(-4604, RootDetector.checkDevice(hex + "G0").getCode());
    }
}
