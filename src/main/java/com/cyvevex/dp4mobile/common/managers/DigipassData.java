/*
 * Keeps the activated tokens as a list whose last entry is the current one. The list is read from
 * and written back as a JSON array of token data strings; DigipassManager parses it from storage,
 * adds entries and stores serialize(true).
 */
package com.cyvevex.dp4mobile.common.managers;

import app.integrity.client.common.config.digipass.DigipassEntry;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** The activated tokens kept in the secure storage, and which one is current (the last activated). */
public class DigipassData {
    private final List<DigipassEntry> entries = new ArrayList<>();

    /** Reads what serialize(true) wrote; null or unreadable text gives no token. */
    static DigipassData parse(String text) {
        DigipassData data = new DigipassData();
        try {
            JSONArray array = new JSONArray(text == null ? "[]" : text);
            for (int i = 0; i < array.length(); i++) {
                data.entries.add(new DigipassEntry(array.getString(i)));
            }
        } catch (JSONException e) {
            // One bad element also drops the entries already read, so parsing gives either every
            // token or none.
            data.entries.clear();
        }
        return data;
    }

    /**
     * All tokens (true: the form kept in storage), or the current token's data alone (false: what
     * the native calls take); null when no token is activated.
     */
    public String serialize(boolean all) {
        if (all) {
            JSONArray array = new JSONArray();
            for (DigipassEntry entry : entries) {
                array.put(entry.getTokenData());
            }
            return array.toString();
        }
        DigipassEntry current = getCurrent();
        return current == null ? null : current.getTokenData();
    }

    public List<DigipassEntry> getEntries() {
        // Returns the list itself, so changes made through it change this object.
        return entries;
    }

    public DigipassEntry getCurrent() {
        return entries.isEmpty() ? null : entries.get(entries.size() - 1);
    }

    /** Adds a token as the current one, replacing a token of the same serial number. */
    void add(DigipassEntry entry) {
        // Walks backwards so that removing an index never shifts entries not yet checked; e.g.
        // [A(s1), B(s2)] plus A'(s1) gives [B, A'], with A' current.
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).getSerialNumber().equals(entry.getSerialNumber())) {
                entries.remove(i);
            }
        }
        entries.add(entry);
    }
}
