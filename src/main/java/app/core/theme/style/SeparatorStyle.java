package app.core.theme.style;

/**
 * Colour and opacity (0-255) of a separator line.
 */
public class SeparatorStyle extends ColorValue {
    private final int alpha;

    public SeparatorStyle(String color, int alpha) {
        app.core.theme.ColorParser.parseColor(color, this);
        this.alpha = alpha;
    }

    public int getAlpha() {
        return alpha;
    }
}
