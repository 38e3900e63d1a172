/*
 * Groups a background colour and two text styles, all given to the constructor; the getters return
 * the same objects, so a change to one is seen by every holder.
 */
package app.core.theme.style;

/**
 * Background colour and the header and row text styles of a table.
 */
public class TableStyle {
    private final ColorValue background;
    private final TextStyle headerStyle;
    private final TextStyle rowStyle;

    public TableStyle(ColorValue background, TextStyle headerStyle, TextStyle rowStyle) {
        this.background = background;
        this.headerStyle = headerStyle;
        this.rowStyle = rowStyle;
    }

    public ColorValue getBackground() {
        return background;
    }

    public TextStyle getHeaderStyle() {
        return headerStyle;
    }

    public TextStyle getRowStyle() {
        return rowStyle;
    }
}
