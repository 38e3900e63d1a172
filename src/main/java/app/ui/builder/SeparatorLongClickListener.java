/*
 * Returns true for every long press, so separators swallow it and nothing else reacts.
 */
package app.ui.builder;

import android.view.View;

/**
 * Consumes long presses on a separator line.
 */
public class SeparatorLongClickListener implements View.OnLongClickListener {

    public boolean onLongClick(View view) {
        return true;
    }
}
