/*
 * SpecReader reads the table from the nested "table" object.
 */
package lib.app.common.base.spec.view.component;

/**
 * A framed box holding a table.
 */
public class ContainerSpec extends Component {
    TableSpec table;

    public TableSpec getTable() {
        return table;
    }
}
