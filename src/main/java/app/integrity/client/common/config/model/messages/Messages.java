/*
 * Flattens the errors, labels and descriptions objects of a configuration part into one map keyed
 * "group/name" and answers lookups from it. Subclasses call read on their own object, so their
 * texts use the same lookups.
 */
package app.integrity.client.common.config.model.messages;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The texts of a configuration part, by group ("errors", "labels", "descriptions")
 * and name. A name that is not configured gives a message whose text is the name itself.
 */
public class Messages {
    /**
     * Keys join group and name; for example, error "timeout" is stored as "errors/timeout".
     */
    private final Map<String, String> texts = new HashMap<>();

    public static Messages fromJson(JSONObject json) {
        Messages messages = new Messages();
        messages.read(json);
        return messages;
    }

    /** Reads the message groups of the given object into this one. */
    protected void read(JSONObject json) {
        if (json == null) {
            return;
        }
        for (String group : new String[] {"errors", "labels", "descriptions"}) {
            JSONObject items = json.optJSONObject(group);
            if (items == null) {
                continue;
            }
            for (Iterator<String> names = items.keys(); names.hasNext(); ) {
                String name = names.next();
                // A later read overwrites the same key; a non-string value is kept as its text.
                texts.put(group + "/" + name, items.optString(name));
            }
        }
    }

    private Message get(String group, String name) {
        String text = texts.get(group + "/" + name);
        // Example: a missing label "ok" gives a Message with text "ok"; hasError tells a missing
        // error apart from one that is configured.
        return new Message(text == null ? name : text);
    }

    public boolean hasError(String name) {
        return texts.containsKey("errors/" + name);
    }

    public Message getError(String name) {
        return get("errors", name);
    }

    public Message getLabel(String name) {
        return get("labels", name);
    }

    public Message getDescription(String name) {
        return get("descriptions", name);
    }
}
