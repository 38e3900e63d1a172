/*
 * Parses two JSON assets once into one shared instance. load() builds it under a lock on first
 * use, and getInstance() reads the volatile field without locking, giving null until then. The
 * constructor turns the actions file into typed general, security and action configs plus a
 * name-to-Message table. The views file stays as JSON, and buildView() copies and filters a screen
 * from it on every call.
 */
package com.cyvevex.dp4mobile.common.managers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.integrity.client.common.config.SecurityConfig;
import app.integrity.client.common.config.model.action.ActionConfig;
import app.integrity.client.common.config.model.action.GeneralConfig;
import app.integrity.client.common.config.model.messages.Message;
import lib.app.common.base.spec.view.ViewSpec;
import lib.mobile.android.client.common.services.ResourceServices;

/**
 * The app's configuration, loaded at the first session's start from assets/config/views.json (the
 * screens and their styles) and assets/config/actions.json (general, security and action configs,
 * the session's messages). Builds the screens' ViewSpecs and holds the session's state.
 */
public class SdkManager {
    private static volatile SdkManager instance;

    private final JSONObject views;
    private final JSONObject styles;
    private final GeneralConfig generalConfig;
    private final SecurityConfig securityConfig;
    private final Map<String, ActionConfig> actions = new HashMap<String, ActionConfig>();
    private final Session session = new Session();

    /**
     * The session's messages, and whether a session is running and can be closed.
     */
    public static class Session {
        private final Map<String, Message> messages = new HashMap<String, Message>();
        /**
         * Volatile so that a change made on one thread is seen by others without a lock.
         */
        volatile boolean ready;

        public Message getMessage(String name) {
            return messages.get(name);
        }

        public boolean isReady() {
            return ready;
        }
    }

    private SdkManager() throws IOException, JSONException {
        JSONObject screens = read("config/views.json");
        views = screens.getJSONObject("views");
        // Styles and security are optional and may be null. Views, general, actions and
        // session.messages are required, and a missing one throws JSONException, so no instance is
        // created.
        styles = screens.optJSONObject("styles");
        JSONObject config = read("config/actions.json");
        generalConfig = GeneralConfig.fromJson(config.getJSONObject("general"));
        securityConfig = SecurityConfig.fromJson(config.optJSONObject("security"));
        JSONObject actionList = config.getJSONObject("actions");
        for (Iterator<String> names = actionList.keys(); names.hasNext(); ) {
            String name = names.next();
            actions.put(name, ActionConfig.fromJson(actionList.getJSONObject(name)));
        }
        JSONObject messages = config.getJSONObject("session").getJSONObject("messages");
        for (Iterator<String> names = messages.keys(); names.hasNext(); ) {
            String name = names.next();
            session.messages.put(name, new Message(messages.getString(name)));
        }
    }

    private static JSONObject read(String asset) throws IOException, JSONException {
        // The asset text must hold one JSON object; a read failure propagates as IOException.
        return new JSONObject(ResourceServices.readAsset(asset));
    }

    /**
     * The loaded configuration, or null before the first session started.
     */
    public static SdkManager getInstance() {
        return instance;
    }

    /**
     * Loads the configuration once; later sessions keep it.
     */
    static synchronized SdkManager load() throws IOException, JSONException {
        // Checked inside the synchronized method so that two first sessions cannot both build the
        // configuration.
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    public GeneralConfig getGeneralConfig() {
        return generalConfig;
    }

    public SecurityConfig getSecurityConfig() {
        return securityConfig;
    }

    public Session getSession() {
        return session;
    }

    public ActionConfig getActionConfig(String name) {
        return actions.get(name);
    }

    /**
     * The named screen with its placeholders filled from values. A component carrying
     * {@code "if": "Name"} is kept only when values holds "true" for Name.
     */
    public ViewSpec buildView(String name, Map<String, String> values) {
        try {
            // Works on a copy made by re-parsing the text, so removing components never changes
            // the cached screen.
            JSONObject view = new JSONObject(views.getJSONObject(name).toString());
            JSONArray components = view.optJSONArray("components");
            if (components != null) {
                JSONArray kept = new JSONArray();
                for (int i = 0; i < components.length(); i++) {
                    String condition = components.getJSONObject(i).optString("if", null);
                    // The match is exact: "true" keeps the component, while "TRUE" or a missing
                    // key drops it, and with null values every conditional component is dropped;
                    // e.g. {"if":"Bio"} stays only when values maps Bio to "true".
                    if (condition == null || (values != null && "true".equals(values.get(condition)))) {
                        kept.put(components.getJSONObject(i));
                    }
                }
                view.put("components", kept);
            }
            return ViewSpec.fromJson(view, styles, values);
        } catch (JSONException e) {
            // An unknown screen name or a malformed screen reaches the caller as
            // IllegalArgumentException.
            throw new IllegalArgumentException("No view " + name, e);
        }
    }
}
