/*
 * Adds an alpha to ColorValue; this class has no setter for it, and it starts at 0.
 */
package app.core.theme.style;

/**
 * Colour and opacity (0-255) of a separator line.
 */
public class SeparatorStyle extends ColorValue {
    private int alpha;

    public int getAlpha() {
        return alpha;
    }
}
