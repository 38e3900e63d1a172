/*
 * Holds the left and right TextItem of a row whose two texts are laid out side by side.
 */
package lib.app.common.base.spec.view.component;

/**
 * Two texts side by side in equal columns.
 */
public class TwoColumnRowSpec extends Component {
    TextItem left;
    TextItem right;

    public TextItem getLeft() {
        return left;
    }

    public TextItem getRight() {
        return right;
    }
}
