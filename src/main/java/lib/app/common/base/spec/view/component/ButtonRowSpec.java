/*
 * Holds two ButtonSpecs that SpecReader reads from the "first" and "second" objects. Each getter
 * reads straight through to one of them, so both must be set before any getter is called.
 */
package lib.app.common.base.spec.view.component;

/**
 * Two buttons side by side.
 */
public class ButtonRowSpec extends Component {
    ButtonSpec first;
    ButtonSpec second;

    public int getFirstId() {
        return first.getId();
    }

    public int getSecondId() {
        return second.getId();
    }

    public TextItem getFirstButton() {
        return first.getLabel();
    }

    public TextItem getSecondButton() {
        return second.getLabel();
    }
}
