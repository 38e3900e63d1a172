/*
 * Holds one screen's description as parsed from JSON. fromJson builds a SpecReader from the styles
 * and placeholder values. read then takes each top-level key in a fixed order and hands every
 * component and button object to the reader. The getters expose the result unchanged. Optional
 * keys default to null, 0 or false, and the component and button lists stay null, not empty, when
 * their array is missing.
 */
package lib.app.common.base.spec.view;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.core.theme.style.ColorValue;
import app.core.theme.style.TextStyle;
import lib.app.common.base.spec.view.component.ButtonSpec;
import lib.app.common.base.spec.view.component.Component;
import lib.app.common.base.spec.view.component.SpecReader;

/**
 * One screen: its header, colours, images, flags, components and buttons
 * (as described in assets/config/views.json, read by fromJson).
 */
public class ViewSpec {
    private String title;
    private int mode;
    private TextStyle titleStyle;
    private TextStyle style;
    private TextStyle secondaryStyle;
    private ColorValue textColor;
    private ColorValue backgroundColor;
    private String backgroundImage;
    private String headerImage;
    private ColorValue headerBorder;
    private boolean dividers;
    private boolean border;
    private boolean controller;
    private boolean qrScan;
    private int codeType;
    private List<Component> components;
    private List<ButtonSpec> buttons;

    /**
     * Builds a view from its description; style names refer to the styles object and every
     * "%_Name_%" in a string is replaced from values (unknown names stay). A malformed description
     * throws IllegalArgumentException.
     */
    public static ViewSpec fromJson(JSONObject view, JSONObject styles, Map<String, String> values) {
        try {
            // Only JSONException is converted; other runtime errors from the reader pass through
            // unchanged.
            return read(view, new SpecReader(styles, values));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Malformed view description", e);
        }
    }

    private static ViewSpec read(JSONObject view, SpecReader reader) throws JSONException {
        ViewSpec spec = new ViewSpec();
        spec.title = reader.str(view, "title");
        // optInt gives 0 when mode is missing or not numeric.
        spec.mode = view.optInt("mode");
        spec.titleStyle = reader.style(view.optString("titleStyle", null));
        spec.style = reader.style(view.optString("style", null));
        spec.secondaryStyle = reader.style(view.optString("secondaryStyle", null));
        // This must come after the style lookups and before the components, so texts without a
        // style of their own take the view's main style. When the view has no style, the reader
        // keeps its earlier default.
        reader.setDefaultStyle(spec.style);
        // Unlike headerBorder, these two always produce a colour; when the key is missing it is
        // parsed from the fallback string.
        spec.textColor = color(reader, view, "textColor", "#000000");
        spec.backgroundColor = color(reader, view, "backgroundColor", "#FFFFFF");
        spec.backgroundImage = reader.str(view, "backgroundImage");
        spec.headerImage = reader.str(view, "headerImage");
        spec.headerBorder = reader.color(view, "headerBorder");
        spec.dividers = view.optBoolean("dividers");
        spec.border = view.optBoolean("border");
        // The JSON key is requiresController.
        spec.controller = view.optBoolean("requiresController");
        spec.qrScan = view.optBoolean("qrScan");
        spec.codeType = view.optInt("codeType");
        JSONArray items = view.optJSONArray("components");
        // A missing array leaves the list null, so callers must check before iterating; an empty
        // array gives an empty list.
        if (items != null) {
            spec.components = new ArrayList<Component>();
            for (int i = 0; i < items.length(); i++) {
                // getJSONObject throws for an element that is not an object, and fromJson reports
                // that as a malformed description.
                spec.components.add(reader.component(items.getJSONObject(i)));
            }
        }
        items = view.optJSONArray("buttons");
        if (items != null) {
            spec.buttons = new ArrayList<ButtonSpec>();
            for (int i = 0; i < items.length(); i++) {
                // Buttons go through the same reader, so their labels also get placeholder filling
                // and the default style.
                spec.buttons.add(reader.button(items.getJSONObject(i)));
            }
        }
        return spec;
    }

    private static ColorValue color(SpecReader reader, JSONObject view, String key, String fallback) throws JSONException {
        // When the key is absent, a throwaway object holding only the fallback is parsed, so both
        // cases go through ColorParser the same way; e.g. with no backgroundColor key, "#FFFFFF"
        // is parsed.
        return reader.color(view.has(key) ? view : new JSONObject().put(key, fallback), key);
    }

    public String getTitle() {
        return title;
    }

    public int getMode() {
        return mode;
    }

    public TextStyle getTitleStyle() {
        return titleStyle;
    }

    public TextStyle getStyle() {
        return style;
    }

    public TextStyle getSecondaryStyle() {
        return secondaryStyle;
    }

    public ColorValue getTextColor() {
        return textColor;
    }

    public ColorValue getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public String getHeaderImage() {
        return headerImage;
    }

    public ColorValue getHeaderBorder() {
        return headerBorder;
    }

    public boolean hasDividers() {
        return dividers;
    }

    public boolean hasBorder() {
        return border;
    }

    public boolean requiresController() {
        return controller;
    }

    public boolean isQrScan() {
        return qrScan;
    }

    public int getCodeType() {
        return codeType;
    }

    public List<Component> getComponents() {
        // Returns the internal list itself, or null when the view had no components array.
        return components;
    }

    public List<ButtonSpec> getButtons() {
        // Like getComponents: the internal list itself, or null when there was no buttons array.
        return buttons;
    }
}
