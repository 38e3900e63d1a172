/*
 * Sends the id of the table it was built for to the session, whatever view was tapped; any failure
 * of sendEvent is shown through ErrorReporter rather than thrown.
 */
package app.ui.builder;

import android.view.View;

import com.cyvevex.digipass.mobile.android.core.ErrorReporter;
import com.cyvevex.dp4mobile.common.managers.SessionManager;

import lib.app.common.base.spec.view.component.TableSpec;

/**
 * A tap on the header icon sends the icon table's id as an event to the session.
 */
public class TableClickListener implements View.OnClickListener {
    private final TableSpec table;

    public TableClickListener(TableSpec table) {
        this.table = table;
    }

    public void onClick(View view) {
        try {
            SessionManager.getInstance().sendEvent(table.getId());
        } catch (Exception e) {
            ErrorReporter.showError(e);
        }
    }
}
