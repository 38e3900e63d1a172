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
 * (format: views-format, read by fromJson).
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
            return read(view, new SpecReader(styles, values));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Malformed view description", e);
        }
    }

    private static ViewSpec read(JSONObject view, SpecReader reader) throws JSONException {
        ViewSpec v = new ViewSpec();
        v.title = reader.str(view, "title");
        v.mode = view.optInt("mode");
        v.titleStyle = reader.style(view.optString("titleStyle", null));
        v.style = reader.style(view.optString("style", null));
        v.secondaryStyle = reader.style(view.optString("secondaryStyle", null));
        reader.setDefaultStyle(v.style);
        v.textColor = color(reader, view, "textColor", "#000000");
        v.backgroundColor = color(reader, view, "backgroundColor", "#FFFFFF");
        v.backgroundImage = reader.str(view, "backgroundImage");
        v.headerImage = reader.str(view, "headerImage");
        v.headerBorder = reader.color(view, "headerBorder");
        v.dividers = view.optBoolean("dividers");
        v.border = view.optBoolean("border");
        v.controller = view.optBoolean("requiresController");
        v.qrScan = view.optBoolean("qrScan");
        v.codeType = view.optInt("codeType");
        JSONArray items = view.optJSONArray("components");
        if (items != null) {
            v.components = new ArrayList<Component>();
            for (int i = 0; i < items.length(); i++) {
                v.components.add(reader.component(items.getJSONObject(i)));
            }
        }
        items = view.optJSONArray("buttons");
        if (items != null) {
            v.buttons = new ArrayList<ButtonSpec>();
            for (int i = 0; i < items.length(); i++) {
                v.buttons.add(reader.button(items.getJSONObject(i)));
            }
        }
        return v;
    }

    private static ColorValue color(SpecReader reader, JSONObject view, String key, String fallback) throws JSONException {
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
        return components;
    }

    public List<ButtonSpec> getButtons() {
        return buttons;
    }
}
