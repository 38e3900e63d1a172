/*
 * Answers true to every long press, so the table consumes it and nothing else handles it.
 */
package app.ui.builder;

import android.view.View;

/**
 * Consumes long presses on a table, so they do not open a context menu or count as a tap.
 */
public class TableLongClickListener implements View.OnLongClickListener {

    public boolean onLongClick(View view) {
        return true;
    }
}
