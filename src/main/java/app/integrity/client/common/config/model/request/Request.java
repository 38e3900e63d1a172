/*
 * Keeps a request template as text and hands out a new RequestTemplate on each call, so filling
 * one in never alters the stored text.
 */
package app.integrity.client.common.config.model.request;

import org.json.JSONObject;

/** A configured request: its template, handed out as a fresh copy on each call. */
public class Request {
    private final String template;

    public Request(String template) {
        this.template = template;
    }

    /** Reads {"template": text or object}; null when the object is missing. */
    public static Request fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        Object template = json.opt("template");
        // A missing template becomes ""; a template given as an object is kept as its JSON text.
        return new Request(template == null ? "" : template.toString());
    }

    public RequestTemplate getTemplate() {
        return new RequestTemplate(template);
    }
}
