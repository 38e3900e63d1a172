/*
 * A mutable holder of three colour components that stay 0 (black) until set is called; ColorParser
 * passes only values from 0 to 255.
 */
package app.core.theme.style;

/**
 * An opaque RGB colour of a style, filled by ColorParser.
 */
public class ColorValue {
    private int red;
    private int green;
    private int blue;

    public void set(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }
}
