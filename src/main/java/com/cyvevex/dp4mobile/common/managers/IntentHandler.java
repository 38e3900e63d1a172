/*
 * Turns a link or scanned text into a table of activation parameters and starts the activation
 * flow with it. handle() sets the start action on the session, then sends event 18 so the session
 * starts with that action.
 */
package com.cyvevex.dp4mobile.common.managers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Opens the app on a link: {@code digipass:?XFAD=...&CHALLENGE=...&XERC=...&USERID=...} (XFAD
 * mandatory) starts the activation with that data. A scanned QR code holds the same text, or the
 * activation data alone.
 */
public final class IntentHandler {
    private static final List<String> KEYS = Arrays.asList("XFAD", "CHALLENGE", "XERC", "USERID");

    private IntentHandler() {
    }

    public static void handle(String intentData) {
        SessionManager session = SessionManager.getInstance();
        session.setStartAction("Activation", parse(intentData), DigipassManager.DEFAULT_LOCATION);
        session.sendEvent(18);
    }

    /**
     * The parameters of a link or scanned text, by name; text without parameters is the
     * activation data itself (XFAD).
     */
    public static Hashtable<String, Object> parse(String text) {
        Hashtable<String, Object> map = new Hashtable<>();
        if (text == null) {
            return map;
        }
        String query = text.trim();
        // The prefix is matched ignoring case, and everything up to the first '?' is dropped.
        if (query.regionMatches(true, 0, "digipass:", 0, 9)) {
            query = query.substring(query.indexOf('?') + 1);
        }
        if (query.indexOf('=') < 0) {
            if (!query.isEmpty()) {
                map.put("XFAD", query);
            }
            return map;
        }
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? "" : pair.substring(0, equals).toUpperCase(Locale.ROOT);
            // Unknown names and empty values are skipped, and a repeated name keeps its last
            // value; e.g. "digipass:?xfad=ab%3D&foo=1" gives only XFAD "ab=".
            if (KEYS.contains(name) && equals + 1 < pair.length()) {
                map.put(name, decode(pair.substring(equals + 1)));
            }
        }
        return map;
    }

    private static String decode(String value) {
        try {
            // URLDecoder also turns '+' into a space.
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
