/*
 * A base flow for one action's screens: the session manager creates it with the action's
 * configuration and passes in the screen's events, button actions and list choices. onEvent with 0
 * closes the view through the session manager's callback. onAction redraws by calling start, whose
 * body is empty here.
 */
package com.cyvevex.dp4mobile.common.managers.handlers;

import com.cyvevex.dp4mobile.common.managers.SessionManager;

import java.util.Hashtable;

import app.integrity.client.common.config.model.action.ActionConfig;

/**
 * The logic of one action's screens: the session manager hands it the events, actions and list
 * choices of its screens.
 */
public class FlowHandler {
    public ActionConfig config;
    public boolean passwordError;
    // Data the action starts with (a link's or a push's), and where it came from
    public Hashtable<String, Object> data;
    public String location;

    public FlowHandler(ActionConfig config) {
        this.config = config;
    }

    /**
     * Shows the action's first screen.
     */
    public void start() {
    }

    /**
     * 0 (back) on the action's first screen leaves the app.
     */
    public void onEvent(int id) {
        // Any other event id is ignored here.
        if (id == 0) {
            SessionManager.getInstance().getCallback().closeView();
        }
    }

    /**
     * An error alert was left (0): the action's screen again.
     */
    public void onAction(int id) {
        start();
    }

    public void onItem(int value) {
    }
}
