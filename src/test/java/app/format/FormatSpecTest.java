package app.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.error.CodedException;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormatSpecTest {
    /**
     * Requires the call to throw CodedException and returns its code, so each test compares only
     * the number.
     */
    private static int code(ThrowingRunnable call) {
        return assertThrows(CodedException.class, call).getCode();
    }

    @Test
    public void parsesMarkersAndFormatsThemBack() throws Exception {
        FormatSpec key = FormatSpec.parse("%%S%%A%%B%%LAmount", 0);
        FormatSpec value = FormatSpec.parse("%%I%%Rx", 0);
        assertTrue(value.isFlagI());
        assertFalse(value.isFlagS() || value.isFlagA());
        assertEquals('R', value.getFirstCode());
        assertEquals(' ', value.getSecondCode());
        // Only the text after the markers is encoded: "x" becomes hex 78.
        assertEquals("78", value.getEncoded());
        assertEquals("%%I%%Rx", value.toString());
        // The key renders its markers as parsed and the pair joins key and value with '='.
        assertEquals("%%S%%A%%B%%LAmount=%%I%%Rx", new KeyValuePair(key, value).toString());
        // The constructor takes the encoded form and renders the decoded text.
        assertEquals("%%S%%I%%A%%G%%Dx", new FormatSpec("78", true, true, true, 'G', 'D').toString());
    }

    @Test
    public void eachModeHasItsOwnCharacterSet() throws Exception {
        // The same é gives C3 A9 in mode 0, the single byte E9 in mode 2 and 00 E9 in mode 3; mode
        // 1 is shown with A as 41.
        assertEquals("C3A9", FormatSpec.parse("\u00e9", 0).getEncoded());
        assertEquals("41", FormatSpec.parse("A", 1).getEncoded());
        assertEquals("E9", FormatSpec.parse("\u00e9", 2).getEncoded());
        assertEquals("00E9", FormatSpec.parse("\u00e9", 3).getEncoded());
        // Modes outside 1 to 3 use the default codec in parse.
        assertEquals("C3A9", FormatSpec.parse("\u00e9", 7).getEncoded());
        // Each constructor decodes the hex with the same mode, so every encoding above round-trips
        // to its text.
        assertEquals("\u00e9", new FormatSpec("C3A9", false, false, false, ' ', ' ', 0).toString());
        assertEquals("A", new FormatSpec("41", false, false, false, ' ', ' ', 1).toString());
        assertEquals("\u00e9", new FormatSpec("E9", false, false, false, ' ', ' ', 2).toString());
        assertEquals("\u00e9", new FormatSpec("00E9", false, false, false, ' ', ' ', 3).toString());
        // ASCII holds no "\u00e9"; the encoded form must be hex of valid bytes for the mode.
        assertEquals(-4841, code(() -> FormatSpec.parse("\u00e9", 1)));
        assertEquals(-4841, code(() -> new FormatSpec("E9", false, false, false, ' ', ' ', 1)));
        // The two-argument constructor rejects "C3", an incomplete sequence, and "7", an odd
        // number of hex digits.
        assertEquals(-4841, code(() -> new FormatSpec("C3", 'B')));
        assertEquals(-4841, code(() -> new FormatSpec("7", 'B')));
    }

    @Test
    public void constructorRejectsBadModeAndCodes() {
        // Only modes 0 to 3 are accepted; 4 and -1 both fail with -4820.
        assertEquals(-4820, code(() -> new FormatSpec("", false, false, false, ' ', ' ', 4)));
        assertEquals(-4820, code(() -> new FormatSpec("", false, false, false, ' ', ' ', -1)));
        // 'L' passed to the two-argument constructor fails with -4840 while 'B' is accepted there,
        // and the pair 'B', 'R' fails with -4839 though 'R' alone is accepted as a first code.
        assertEquals(-4840, code(() -> new FormatSpec("", 'L')));
        assertEquals(-4839, code(() -> new FormatSpec("", false, false, false, 'B', 'R')));
    }

    @Test
    public void parseRejectsStrayMarkersAndInvalidText() throws Exception {
        // A marker after text, a trailing %%, an unknown letter Q and a lone high surrogate that
        // mode 0 cannot encode all fail with -4841.
        assertEquals(-4841, code(() -> FormatSpec.parse("a%%Ib", 0)));
        assertEquals(-4841, code(() -> FormatSpec.parse("x%%", 0)));
        assertEquals(-4841, code(() -> FormatSpec.parse("%%Q", 0)));
        assertEquals(-4841, code(() -> FormatSpec.parse("\uD800", 0)));
        // A G marker followed by R leaves only R in the rendered text, and a null input parses to
        // an empty spec.
        assertEquals("%%Rx", FormatSpec.parse("%%G%%Rx", 0).toString());
        assertEquals("", FormatSpec.parse(null, 0).toString());
    }

    @Test
    public void pairAddsEqualsOnlyForNonEmptyValue() throws Exception {
        // 6B6579 is the hex of "key"; with an empty value the pair prints only the key, with no
        // '='.
        assertEquals("%%Bkey", new KeyValuePair(new FormatSpec("6B6579", 'B'), new FormatSpec()).toString());
        assertEquals("", new KeyValuePair(null, null).toString());
    }
}
