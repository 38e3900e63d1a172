/*
 * Calls go one way: from the session side into whatever screen implements this interface, as when
 * FlowHandler calls closeView. Entered values come back by component id through getInputValue.
 */
package lib.app.common.base.callback;

import lib.app.common.base.spec.view.ViewSpec;
import lib.app.common.base.spec.view.component.AlertModel;
import lib.app.common.base.spec.view.component.AlertSpec;

/**
 * What the session engine asks of the screen: show views, alerts and lists, read the user's
 * input by id, and close.
 */
public interface ViewCallback {

    int getScreenMode();

    void setScreenMode(int screenMode);

    void closeView();

    /** Closes the progress dialog, if one is shown. */
    void dismissAlert();

    /** The text of the input with this id (field, date-time picker or scan result), or null. */
    String getInputValue(int id);

    /**
     * Takes a ViewSpec as built by ViewSpec.fromJson.
     */
    void launchView(ViewSpec view);

    void onStatusMessage(String message);

    /** Shows the alert and returns once it is on screen. */
    void showAlertModel(AlertModel alertModel);

    /** Shows the list dialog and returns once it is on screen; a choice goes to selectItem. */
    void showPopulistModel(AlertSpec alertSpec);
}
