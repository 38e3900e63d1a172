/*
 * The title is built as a LabelSpec. The row list is created here and filled by SpecReader, so it
 * is never null.
 */
package lib.app.common.base.spec.view.component;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of two-column rows.
 */
public class Section extends Component {
    LabelSpec title;
    final List<TwoColumnRowSpec> rows = new ArrayList<TwoColumnRowSpec>();

    public LabelSpec getTitle() {
        return title;
    }

    public List<TwoColumnRowSpec> getRows() {
        return rows;
    }
}
