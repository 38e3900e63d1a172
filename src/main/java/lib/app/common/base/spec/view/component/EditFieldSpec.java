/*
 * Filled by SpecReader from an "edit" object. The label and its hint share one TextItem, value is
 * the text the field starts with, and every flag defaults to false.
 */
package lib.app.common.base.spec.view.component;

/**
 * An input field with its label (and hint); its text is read back by id.
 */
public class EditFieldSpec extends Component {
    TextItem label;
    String value;
    boolean numeric;
    boolean password;
    boolean readOnly;
    boolean passwordVisible;
    /**
     * Stays -1 when the description gives no maxLength.
     */
    int maxLength = -1;

    public TextItem getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public boolean isNumeric() {
        return numeric;
    }

    public boolean isPassword() {
        return password;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isPasswordVisible() {
        return passwordVisible;
    }

    public int getMaxLength() {
        return maxLength;
    }
}
