/*
 * Drives the activation screens of one activation action. start either imports the data a link or
 * push handed over or shows the manual form. A scan goes through a choice list, a scan screen and
 * an import, then on to the password screen. Event 17 then activates with either the typed codes
 * or the imported data. The screen field decides what 0 and 17 mean, and the imported field
 * decides which activation call is made.
 */
package com.cyvevex.dp4mobile.common.managers.handlers;

import com.DIGIPASS.R;
import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.managers.IntentHandler;
import com.cyvevex.dp4mobile.common.managers.SdkManager;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.managers.flows.ActivationFlow;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import app.integrity.client.common.config.model.action.ActionConfig;
import app.integrity.client.common.config.model.action.ActivationActionConfig;
import app.integrity.client.common.error.OperationException;
import app.integrity.client.common.error.ResponseException;
import lib.app.common.base.callback.ViewCallback;
import lib.app.common.base.spec.view.component.AlertModel;
import lib.app.common.base.spec.view.component.AlertSpec;

/**
 * The activation screens: the serial number and codes typed in (activateWithPassword), or the
 * activation data scanned or brought by a link (importActivationData), then the token's password
 * (activateFromActivationData).
 */
public class ActivationHandler extends FlowHandler {
    /**
     * Input ids of the activation views, read through getInput; the scan screens' result is read
     * from input 12.
     */
    static final int SERIAL = 1, CODE = 2, ACTIVATION_PASSWORD = 3, USER_ID = 4, PASSWORD = 5, CONFIRMATION = 6;
    static final int SCAN = 51;

    // The screen shown: "Activation", "ScanQr", "ScanCronto" or "Password"
    private String screen;
    // The activation data taken from a scan or a link
    private Hashtable<String, Object> imported;

    public ActivationHandler(ActionConfig config) {
        super(config);
    }

    @Override
    public void start() {
        // Cleared on every start, so going back with 0 from a later screen returns to the
        // typed-code path.
        imported = null;
        if (data != null) {
            Hashtable<String, Object> given = data;
            // The handed-over data is taken and cleared, so a later start, such as 0 from the
            // password screen, does not import the link again.
            data = null;
            importData(given, location);
        } else {
            show("Activation");
        }
    }

    private void show(String name) {
        // The user id field shows only when the configuration requires one and the imported data
        // has no USERID. For example, a mandatory id with USERID in the scan hides the field.
        boolean userId = SdkManager.getInstance().getGeneralConfig().isUserIdentifierMandatory()
                && (imported == null || imported.get("USERID") == null);
        Map<String, String> values = new HashMap<String, String>();
        // The view values are strings, so both flags go as "true" or "false".
        values.put("ActivationPassword", String.valueOf(((ActivationActionConfig) config).getActivation()
                .isActivationPasswordRequired()));
        values.put("UserId", String.valueOf(userId));
        screen = name;
        SessionManager.getInstance().showView(name, values);
    }

    /**
     * 0 leaves the app from the activation screen and goes back to it from the others; 51 asks
     * which code to scan; 17 activates, or takes the scan result (input 12).
     */
    @Override
    public void onEvent(int id) {
        SessionManager session = SessionManager.getInstance();
        if (id == 0 && "Activation".equals(screen)) {
            super.onEvent(id);
        } else if (id == 0) {
            start();
        } else if (id == SCAN) {
            session.getCallback().showPopulistModel(new AlertSpec(text(R.string.ScanChoice), Arrays.asList(
                    new AlertSpec.Option(text(R.string.ScanQr), 0), new AlertSpec.Option(text(R.string.ScanCronto), 1))));
        } else if (id == 17 && screen.startsWith("Scan")) {
            importData(IntentHandler.parse(session.getInput(12)), null);
        } else if (id == 17) {
            activate(session);
        }
    }

    @Override
    public void onItem(int value) {
        // Option 0 opens the QR scan; any other value opens the second scan screen.
        show(value == 0 ? "ScanQr" : "ScanCronto");
    }

    private static String text(int id) {
        return DPMobileApplication.getCurrentActivity().getString(id);
    }

    private void importData(Hashtable<String, Object> map, String location) {
        try {
            ActivationFlow.importActivationData(map, location);
            // imported is set only after the checks passed, so a rejected scan keeps the
            // typed-code path and shows the error over the activation screen.
            imported = map;
            show("Password");
        } catch (OperationException e) {
            show("Activation");
            SessionManager.getInstance().showMessage(e.getMessage());
        }
    }

    private void activate(SessionManager session) {
        ViewCallback callback = session.getCallback();
        String password = session.getInput(PASSWORD);
        String confirmation = session.getInput(CONFIRMATION);
        String userId = session.getInput(USER_ID);
        try {
            // The progress alert is dismissed in finally, so a failure's message never appears
            // under it.
            callback.showAlertModel(new AlertModel(text(R.string.Activating), true, false));
            try {
                if (imported == null) {
                    ActivationFlow.activateWithPassword(session.getInput(SERIAL), session.getInput(CODE),
                            session.getInput(ACTIVATION_PASSWORD), userId, password, null, password, confirmation);
                } else {
                    // A typed user id wins over the imported one.
                    ActivationFlow.activateFromActivationData(password, confirmation,
                            userId != null ? userId : (String) imported.get("USERID"), (String) imported.get("XFAD"),
                            (String) imported.get("XERC"), null, (String) imported.get("CHALLENGE"));
                }
            } finally {
                callback.dismissAlert();
            }
            // The first screen is chosen again, now with the new token stored.
            session.showFirstScreen();
        } catch (OperationException | ResponseException e) {
            session.showMessage(e.getMessage());
        }
    }
}
