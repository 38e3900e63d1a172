/*
 * On a long press, copies the label's text to the clipboard, reading it at press time, so later
 * changes to the label's content are what gets copied.
 */
package app.ui.builder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import lib.app.common.base.spec.view.component.LabelSpec;

/**
 * A long press on a label copies its text (for example a one-time password) to the clipboard.
 */
public class LabelLongClickListener implements View.OnLongClickListener {
    private final LabelSpec label;

    public LabelLongClickListener(LabelSpec label) {
        this.label = label;
    }

    public boolean onLongClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("label", label.getContent().getText()));
        // Returning true consumes the press, so it does not also count as a tap.
        return true;
    }
}
