/*
 * SpecReader converts the "leftAlign" and "rightAlign" strings with TextStyle.alignment, and each
 * defaults to "left" when its key is missing.
 */
package lib.app.common.base.spec.view.component;

/**
 * A label over its value, each with an alignment (4 left, 1 center, 8 right).
 */
public class LabelPairSpec extends Component {
    TextItem left;
    TextItem right;
    /**
     * These defaults apply only when no reader sets the value.
     */
    int leftAlign = 4;
    int rightAlign = 4;

    public TextItem getLeft() {
        return left;
    }

    public TextItem getRight() {
        return right;
    }

    public int getLeftAlign() {
        return leftAlign;
    }

    public int getRightAlign() {
        return rightAlign;
    }
}
