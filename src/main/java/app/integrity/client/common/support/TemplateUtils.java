/*
 * Edits a request template's text in place; replace and contains match the placeholder literally,
 * not as a regular expression.
 */
package app.integrity.client.common.support;

import app.integrity.client.common.config.model.request.RequestTemplate;

/** Fills the %_Name_% placeholders of a request template. */
public final class TemplateUtils {
    private TemplateUtils() {
    }

    /** Replaces every occurrence of the placeholder; a null value counts as empty. */
    public static void replace(RequestTemplate template, String placeholder, String value) {
        // String.replace changes every occurrence, so a placeholder used twice receives the value
        // twice.
        template.setText(template.getText().replace(placeholder, value == null ? "" : value));
    }

    public static boolean contains(RequestTemplate template, String placeholder) {
        return template.getText().contains(placeholder);
    }
}
