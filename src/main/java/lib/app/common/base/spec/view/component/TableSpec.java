/*
 * Holds the data for a table view: rows that each carry an id and their cell texts, header texts,
 * a column count that starts at 1, a style, and an icon form flagged by icon with its IconSpec.
 * The getters return the live lists rather than copies, so code that adds rows or headers to them
 * changes this spec in place.
 */
package lib.app.common.base.spec.view.component;

import java.util.ArrayList;
import java.util.List;

import app.core.theme.style.TableStyle;

/**
 * A table of rows that are clicked by their ids, or (isIcon) the header icon with its menu item.
 */
public class TableSpec extends Component {
    boolean icon;
    IconSpec iconSpec;
    TableStyle style;
    final List<Row> rows = new ArrayList<Row>();
    final List<String> headers = new ArrayList<String>();
    int columns = 1;

    /** One row: the id it sends when tapped, and its cell texts. */
    public static class Row {
        private final int id;
        private final List<String> cells;

        public Row(int id, List<String> cells) {
            this.id = id;
            // The list is kept as given, not copied, so later changes to the caller's list show in
            // the row.
            this.cells = cells;
        }

        public int getId() {
            return id;
        }

        public List<String> getCells() {
            return cells;
        }
    }

    public boolean isIcon() {
        return icon;
    }

    public IconSpec getIcon() {
        return iconSpec;
    }

    public TableStyle getStyle() {
        return style;
    }

    public List<Row> getRows() {
        return rows;
    }

    public List<String> getHeaders() {
        return headers;
    }

    public int getColumns() {
        return columns;
    }
}
