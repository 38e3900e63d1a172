/*
 * Offers one replacement helper for placeholders in configured text that tolerates a null text or
 * value.
 */
package lib.app.common.base.util;

/**
 * Fills a placeholder such as "%_ErrorCode_%" in a configured text.
 */
public class Substitutor {
    /**
     * Replaces every occurrence of the placeholder; a null text stays null and a null value
     * leaves the text unchanged.
     */
    public static String replace(String text, String placeholder, String value) {
        if (text == null || value == null) {
            return text;
        }
        // String.replace matches the placeholder literally, not as a pattern, and replaces every
        // occurrence: "Code %_ErrorCode_% (%_ErrorCode_%)" with "7" gives "Code 7 (7)".
        return text.replace(placeholder, value);
    }
}
