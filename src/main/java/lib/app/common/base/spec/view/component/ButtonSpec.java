/*
 * Filled by SpecReader.button: the id defaults to -1, the label may be a plain string or a text
 * object, and hidden is false unless set.
 */
package lib.app.common.base.spec.view.component;

/**
 * A screen button: the id it sends when tapped and its label.
 */
public class ButtonSpec extends Component {
    TextItem label;
    boolean hidden;

    public TextItem getLabel() {
        return label;
    }

    public boolean isHidden() {
        return hidden;
    }
}
