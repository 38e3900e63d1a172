/*
 * Converts text to and from an upper-case hex string of its bytes. Each mode has one public
 * encode/decode pair, and both delegate to a private routine that takes the mode's charset. Those
 * routines use a fresh strict encoder or decoder, so characters or bytes the charset cannot
 * represent raise an error instead of being replaced. Every failure, checked or runtime, becomes a
 * CodedException with INVALID_TEXT. isValid is a separate check for unpaired surrogates.
 */
package lib.mobile.text.codec.impl;

import app.error.CodedException;

import com.cyvevex.digipass.sdk.utils.utilities.ByteUtils;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Text codec of FormatSpec. The encoded form is the upper-case hex of the text's bytes in the
 * mode's character set: default mode (0) UTF-8, mode 1 US-ASCII, mode 2 ISO-8859-1, mode 3
 * UTF-16BE. Text the mode cannot hold, or an encoded form that is not hex of valid bytes for
 * the mode, throws CodedException with INVALID_TEXT.
 */
public final class TextCodec {
    /** The code of a text or encoded form the codec cannot handle. */
    public static final int INVALID_TEXT = -4841;

    private TextCodec() {
    }

    /** True for well-formed text: not null and with no unpaired surrogate. */
    public static boolean isValid(String text) {
        if (text == null)
            return false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isHighSurrogate(c) && i + 1 < text.length() && Character.isLowSurrogate(text.charAt(i + 1)))
                i++;
            else if (Character.isSurrogate(c))
                return false;
        }
        return true;
    }

    public static String encode(String text) throws CodedException {
        return encode(text, StandardCharsets.UTF_8);
    }

    public static String decode(String encoded) throws CodedException {
        return decode(encoded, StandardCharsets.UTF_8);
    }

    public static String encodeMode1(String text) throws CodedException {
        return encode(text, StandardCharsets.US_ASCII);
    }

    public static String decodeMode1(String encoded) throws CodedException {
        return decode(encoded, StandardCharsets.US_ASCII);
    }

    public static String encodeMode2(String text) throws CodedException {
        return encode(text, StandardCharsets.ISO_8859_1);
    }

    public static String decodeMode2(String encoded) throws CodedException {
        return decode(encoded, StandardCharsets.ISO_8859_1);
    }

    public static String encodeMode3(String text) throws CodedException {
        return encode(text, StandardCharsets.UTF_16BE);
    }

    public static String decodeMode3(String encoded) throws CodedException {
        return decode(encoded, StandardCharsets.UTF_16BE);
    }

    private static String encode(String text, Charset charset) throws CodedException {
        try {
            // REPORT makes the encoder throw on input it cannot map instead of substituting; e.g.
            // "é" gives C3A9 in UTF-8 and E9 in ISO-8859-1, but fails in US-ASCII.
            ByteBuffer bytes = charset.newEncoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).encode(CharBuffer.wrap(text));
            // The returned buffer may be larger than its content, so only the bytes between
            // position and limit are copied out.
            byte[] out = new byte[bytes.remaining()];
            bytes.get(out);
            return ByteUtils.toHexString(out);
        } catch (CharacterCodingException | RuntimeException ex) {
            throw new CodedException(INVALID_TEXT, ex);
        }
    }

    private static String decode(String encoded, Charset charset) throws CodedException {
        try {
            // E.g. in mode 3 "0041" decodes to "A", while an odd byte count is malformed UTF-16
            // and fails. In mode 1 any byte of 0x80 or above is malformed. Mode 2 maps every byte,
            // so only hex parsing can fail there.
            return charset.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(ByteUtils.fromHexString(encoded))).toString();
        } catch (CharacterCodingException | RuntimeException ex) {
            throw new CodedException(INVALID_TEXT, ex);
        }
    }
}
