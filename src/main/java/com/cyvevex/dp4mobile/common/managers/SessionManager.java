/*
 * Routes every user input of the activity to the right place. Views send clicks, actions and list
 * choices through this one singleton. A start event checks the accepted-EULA flag in preferences,
 * then picks the first handler by pending link or push, activation state and configuration. After
 * that, each event goes to the current handler, whose screens call back here to show views and
 * alerts. setActivity must come before anything is shown. A reset drops the handler, the pending
 * start and, when unlocking, the session data.
 */
package com.cyvevex.dp4mobile.common.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.digipass.mobile.android.core.ErrorReporter;
import com.cyvevex.dp4mobile.common.managers.handlers.ActivationHandler;
import com.cyvevex.dp4mobile.common.managers.handlers.AuthenticationHandler;
import com.cyvevex.dp4mobile.common.managers.handlers.FlowHandler;

import org.json.JSONException;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import app.integrity.client.common.config.model.action.ActionConfig;
import app.integrity.client.common.config.model.action.ActivationActionConfig;
import lib.app.android.presentation.core.ui.helper.ScreenController;
import lib.app.common.base.callback.ViewCallback;
import lib.app.common.base.spec.view.component.AlertModel;

/**
 * The session engine: keeps the session (its data, the current handler and the view callback) and
 * turns the activity's events, actions and list choices into the next view, alert or list dialog.
 * Button, row and menu clicks arrive here by their ids.
 */
public class SessionManager implements View.OnClickListener {
    /**
     * Created eagerly and also handed out as the click listener, so every clickable view shares
     * this one state.
     */
    private static final SessionManager INSTANCE = new SessionManager();

    /**
     * These fields are volatile, so a write on one thread is seen by the next read on another. The
     * login's worker thread, for example, shows views through the callback.
     */
    private volatile ViewCallback callback;
    private volatile FlowHandler handler;
    private volatile SessionData sessionData = new SessionData();
    // The EULA is on screen
    private volatile boolean eula;
    // What the next start shows instead of the first screen (link or push)
    private String startAction;
    /**
     * All three are consumed by showFirstScreen, which clears them, so a link's data starts one
     * handler only.
     */
    private Hashtable<String, Object> startData;
    private String startLocation;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public static View.OnClickListener getClickListener() {
        return INSTANCE;
    }

    /**
     * The user touched the screen: the idle timer starts again.
     */
    public static void onUserActivity() {
        ScreenController.touch();
    }

    /**
     * A button, table row or header icon sends its id as an event.
     */
    @Override
    public void onClick(View view) {
        sendEvent(view.getId());
    }

    public void setActivity(ViewCallback callback) {
        this.callback = callback;
    }

    public ViewCallback getCallback() {
        return callback;
    }

    /**
     * Sets the handler that receives the events without starting it; null clears it.
     */
    public void setListener(FlowHandler listener) {
        handler = listener;
    }

    public void setCurrentHandler(FlowHandler handler) {
        this.handler = handler;
        // Unlike setListener, this starts the handler at once, so the handler must not be null.
        handler.start();
    }

    public FlowHandler getCurrentHandler() {
        return handler;
    }

    public SessionData getSessionData() {
        return sessionData;
    }

    public String getInput(int id) {
        // Reads an input of the current view by its id, which needs setActivity to have been
        // called first.
        return callback.getInputValue(id);
    }

    /**
     * The index of the crypto application of the current action, 0 when it has none.
     */
    public byte getApplicationIndex() {
        // The handler is read once into a local, so a reset on another thread cannot null it
        // between the checks and the use. For example, an action whose crypto application has
        // index 2 gives (byte) 2, and one without an application gives 0.
        FlowHandler current = handler;
        return current == null || current.config == null || current.config.getCryptoApplication() == null ? 0
                : (byte) current.config.getCryptoApplication().getIndex();
    }

    public void showView(String name, Map<String, String> values) {
        callback.launchView(SdkManager.getInstance().buildView(name, values));
    }

    /**
     * Shows a message alert over the current screen, which stays.
     */
    public void showMessage(String text) {
        callback.showAlertModel(new AlertModel(text, false, false));
    }

    /**
     * Remembers what the next start (event 18) shows after the EULA: the named action, started
     * with the given data (activation data of a link or push).
     */
    public void setStartAction(String actionName, Hashtable<String, Object> data, String location) {
        startAction = actionName;
        startData = data;
        startLocation = location;
    }

    /**
     * Loads the configuration (first time) and marks the session as running.
     */
    public void startSession() throws IOException, JSONException {
        SdkManager.load().getSession().ready = true;
    }

    /**
     * Starts the action remembered by setStartAction, else the activated token's login, else the
     * activation.
     */
    public void showFirstScreen() {
        // For example, with no pending start and an activated token the name is "Authentication".
        // An action set by a link wins over the activation check.
        String name = startAction != null ? startAction : DigipassManager.isActivated() ? "Authentication" : "Activation";
        ActionConfig config = SdkManager.getInstance().getActionConfig(name);
        // Only an activation config gets the activation handler; every other action config gets
        // the authentication handler.
        FlowHandler next = config instanceof ActivationActionConfig ? new ActivationHandler(config)
                : new AuthenticationHandler(config);
        next.data = startData;
        next.location = startLocation;
        // Cleared before start, so when a handler calls showFirstScreen again, as the activation
        // does on success, it gets the normal choice instead of replaying the link.
        setStartAction(null, null, null);
        setCurrentHandler(next);
    }

    private static SharedPreferences preferences() {
        // Needs a current activity; the EULA acceptance lives in these private preferences.
        return DPMobileApplication.getCurrentActivity().getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    /**
     * 18 starts the session (EULA until accepted, then the first screen), 20 (idle) starts it
     * again from its first screen; the others go to the current handler.
     */
    public void sendEvent(int id) {
        try {
            if (id == 18) {
                startSession();
                // Read anew on every start, so the EULA shows each time until it has been
                // accepted.
                eula = !preferences().getBoolean("eulaAccepted", false);
                if (eula) {
                    showView("Eula", null);
                } else {
                    showFirstScreen();
                }
            } else if (eula) {
                if (id == 0) {
                    callback.closeView();
                }
            } else if (id == 20) {
                // On idle, resetSession(true) also drops the user and token data, and startSession
                // sets ready again after the reset cleared it.
                resetSession(true);
                startSession();
                showFirstScreen();
            } else if (handler != null) {
                handler.onEvent(id);
            }
        } catch (Exception e) {
            // Any exception from a handler, runtime ones included, ends here and is shown by the
            // error reporter instead of escaping the click.
            ErrorReporter.showError(e);
        }
    }

    /**
     * Handles the event once the activity has resumed (the scan result arrives before onResume).
     */
    public void sendEventDeferred(final int id) {
        // Posting to the main looper queues the call after the work already pending there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sendEvent(id);
            }
        });
    }

    /**
     * On the EULA 17 accepts (not asked again) and 0 declines (the app closes); otherwise the
     * action goes to the current handler (0: an error alert was left).
     */
    public void sendAction(int id) {
        try {
            if (eula) {
                if (id == 17) {
                    // commit writes synchronously, so the acceptance is stored before the first
                    // screen opens.
                    preferences().edit().putBoolean("eulaAccepted", true).commit();
                    eula = false;
                    showFirstScreen();
                } else {
                    // Any action on the EULA other than 17 closes the view, not only 0.
                    callback.closeView();
                }
            } else if (handler != null) {
                handler.onAction(id);
            }
        } catch (Exception e) {
            ErrorReporter.showError(e);
        }
    }

    public void selectItem(int value) {
        try {
            if (handler != null) {
                // The value is the chosen option's value, for example 0 or 1 for the scan choice,
                // or a row id from the token screen's options list.
                handler.onItem(value);
            }
        } catch (Exception e) {
            ErrorReporter.showError(e);
        }
    }

    /**
     * A message alert was closed: the screen under it stays as it is.
     */
    public void dismiss() {
    }

    /**
     * Ends the session: its handler, data and pending start are forgotten.
     */
    public void closeSession() {
        resetSession(true);
    }

    /**
     * Clears the session's state; with unlock the session data (user, token data) goes too, without
     * it (a push restarting the session) it is kept.
     */
    public void resetSession(boolean unlock) {
        handler = null;
        eula = false;
        setStartAction(null, null, null);
        if (unlock) {
            sessionData = new SessionData();
        }
        // The null check lets a reset run before the SDK manager exists.
        if (SdkManager.getInstance() != null) {
            SdkManager.getInstance().getSession().ready = false;
        }
    }
}
