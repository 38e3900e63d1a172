/*
 * Describes how a text is drawn. fromJson builds it from a JSON style object, filling each field
 * that is present and keeping the default for the rest. alignment maps the align name to its code,
 * and ColorParser fills the colour in place.
 */
package app.core.theme.style;

import org.json.JSONObject;

import app.core.theme.ColorParser;

/**
 * Font, size (dip), flags, alignment (4 left, 1 center, 8 right) and colour of a text.
 */
public class TextStyle {
    private String fontName;
    private float fontSize = 16;
    private boolean bold;
    private boolean italic;
    private boolean underlined;
    private int alignment = 4;
    /**
     * Final and created with the style, so parseColor can fill it in place; a missing or malformed
     * colour leaves it black (0, 0, 0).
     */
    private final ColorValue color = new ColorValue();

    /**
     * Reads a style object of the "styles" section; missing fields keep the defaults (16 dip,
     * black, left).
     */
    public static TextStyle fromJson(JSONObject json) {
        TextStyle style = new TextStyle();
        if (json != null) {
            // The null fallback keeps fontName null when there is no "font".
            style.fontName = json.optString("font", null);
            style.fontSize = (float) json.optDouble("size", 16);
            // optBoolean gives false for missing or non-boolean values, so the flags are off
            // unless set.
            style.bold = json.optBoolean("bold");
            style.italic = json.optBoolean("italic");
            style.underlined = json.optBoolean("underline");
            style.alignment = alignment(json.optString("align", "left"));
            ColorParser.parseColor(json.optString("color", null), style.color);
        }
        return style;
    }

    /**
     * "left" 4, "center" 1, "right" 8; anything else is left.
     */
    public static int alignment(String name) {
        // Case-sensitive: "Center" or "RIGHT" falls through to 4 (left).
        return "center".equals(name) ? 1 : "right".equals(name) ? 8 : 4;
    }

    public String getFontName() {
        return fontName;
    }

    public float getFontSize() {
        return fontSize;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isUnderlined() {
        return underlined;
    }

    public int getAlignment() {
        return alignment;
    }

    public ColorValue getColor() {
        return color;
    }
}
