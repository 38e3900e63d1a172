/*
 * The mutable text of one request; flows replace placeholders through setText, and toString
 * returns the current text.
 */
package app.integrity.client.common.config.model.request;

/** The text of a request to the server, with %_Name_% placeholders that the flows fill in. */
public class RequestTemplate {
    private String text;

    public RequestTemplate(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
