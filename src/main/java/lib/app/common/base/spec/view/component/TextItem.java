/*
 * Holds a text, its style and a hint in final fields set once by the constructor, so an item never
 * changes its references after creation.
 */
package lib.app.common.base.spec.view.component;

import app.core.theme.style.TextStyle;

/**
 * A text with its style and, for input fields, a hint.
 */
public class TextItem {
    private final String text;
    private final TextStyle style;
    private final String hint;

    public TextItem(String text, TextStyle style, String hint) {
        this.text = text;
        this.style = style;
        this.hint = hint;
    }

    public String getText() {
        return text;
    }

    public TextStyle getStyle() {
        return style;
    }

    public String getHint() {
        return hint;
    }
}
