/*
 * Built by SpecReader from "label" objects and for section titles; spacing defaults to 4 when its
 * key is missing.
 */
package lib.app.common.base.spec.view.component;

/**
 * A text label; long-clickable labels copy their text.
 */
public class LabelSpec extends Component {
    TextItem content;
    boolean longClickable;
    int spacing;

    public TextItem getContent() {
        return content;
    }

    public boolean isLongClickable() {
        return longClickable;
    }

    /** Padding around the label, in dp. */
    public int getSpacing() {
        return spacing;
    }
}
