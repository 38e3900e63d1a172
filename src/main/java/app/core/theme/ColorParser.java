/*
 * Turns hex colour text into red, green and blue components, written into a ColorValue that the
 * caller supplies.
 */
package app.core.theme;

import app.core.theme.style.ColorValue;

/**
 * Parses "#RRGGBB" colours (the '#' is optional) into a ColorValue.
 */
public class ColorParser {

    /**
     * Fills value from text; null or malformed text leaves value as it was.
     */
    public static void parseColor(String text, ColorValue value) {
        if (text == null) {
            return;
        }
        // Surrounding spaces and one leading '#' are dropped; the rest must be exactly six hex
        // digits, so "#fff" or "#FF00FF80" is ignored.
        String hex = text.trim().replaceFirst("^#", "");
        if (!hex.matches("[0-9a-fA-F]{6}")) {
            return;
        }
        int rgb = Integer.parseInt(hex, 16);
        // Example: "#1A2B3C" parses to 0x1A2B3C, which splits into 26, 43 and 60.
        value.set((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
    }
}
