/*
 * Describes a list dialog passed to ViewCallback.showPopulistModel. Each Option pairs the label
 * that is shown with the int value reported when that option is picked. The list of options is
 * stored as given.
 */
package lib.app.common.base.spec.view.component;

import java.util.List;

/**
 * A list dialog: a message and the options, each sending its value when chosen.
 */
public class AlertSpec {
    private final String message;
    private final List<Option> options;

    /** One choice of the list. */
    public static class Option {
        private final String label;
        private final int value;

        public Option(String label, int value) {
            this.label = label;
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public int getValue() {
            return value;
        }
    }

    public AlertSpec(String message, List<Option> options) {
        this.message = message;
        this.options = options;
    }

    public String getMessage() {
        return message;
    }

    public List<Option> getOptions() {
        return options;
    }

    public String getAccessibilityKey() {
        // A fixed key, shared by every list dialog.
        return "list";
    }
}
