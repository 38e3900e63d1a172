/*
 * An immutable holder of one text, which Messages fills with the configured text or the name
 * itself.
 */
package app.integrity.client.common.config.model.messages;

/** One configured text (an error, a label or a description). */
public class Message {
    private final String text;

    public Message(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
