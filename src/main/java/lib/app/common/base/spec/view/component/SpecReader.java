/*
 * Turns JSON objects from a view description into Component objects. ViewSpec first calls str,
 * style and color for the view's own keys, then sets the default style, then calls component or
 * button for each array element. Every text goes through fill, and every style name is looked up
 * in the styles object. The default text style is mutable state, so anything read before
 * setDefaultStyle falls back to a plain new TextStyle.
 */
package lib.app.common.base.spec.view.component;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.theme.ColorParser;
import app.core.theme.style.ColorValue;
import app.core.theme.style.TableStyle;
import app.core.theme.style.TextStyle;

/**
 * Reads the components of a view description (see ViewSpec.fromJson): fills "%_Name_%"
 * placeholders from the values and looks style names up in the "styles" object.
 */
public class SpecReader {
    /**
     * Matches the shortest run of word characters between "%_" and "_%"; e.g. in "Hi %_User_%!"
     * group 1 is User.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("%_(\\w+?)_%");

    private final JSONObject styles;
    private final Map<String, String> values;
    /**
     * Starts as a new TextStyle, so texts have a style even before setDefaultStyle is called.
     */
    private TextStyle textStyle = new TextStyle();

    public SpecReader(JSONObject styles, Map<String, String> values) {
        this.styles = styles;
        this.values = values;
    }

    /** The style of texts that name none. */
    public void setDefaultStyle(TextStyle style) {
        if (style != null) {
            textStyle = style;
        }
    }

    /** The string at key with its placeholders filled, or null when absent. */
    public String str(JSONObject o, String key) {
        // JSON null counts as absent; e.g. {"title": null} gives null rather than the text "null".
        return o.has(key) && !o.isNull(key) ? fill(o.optString(key)) : null;
    }

    String fill(String text) {
        if (values == null) {
            return text;
        }
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String value = values.get(matcher.group(1));
            // An unknown name writes the whole match back unchanged. quoteReplacement stops a $ or
            // \ in a value from being read as a group reference. e.g. with values {Count=3},
            // "%_Count_% left" becomes "3 left".
            matcher.appendReplacement(out, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        return matcher.appendTail(out).toString();
    }

    /** The named text style, or null when name is null. */
    public TextStyle style(String name) {
        // A name missing from styles, or a null styles object, still reaches TextStyle.fromJson,
        // as null.
        return name == null ? null : TextStyle.fromJson(styles == null ? null : styles.optJSONObject(name));
    }

    /** The colour at key, or null when absent. */
    public ColorValue color(JSONObject o, String key) {
        if (!o.has(key)) {
            return null;
        }
        ColorValue color = new ColorValue();
        // ColorParser fills the new ColorValue in place from the string.
        ColorParser.parseColor(o.optString(key), color);
        return color;
    }

    private TextStyle styleOf(JSONObject o) {
        TextStyle style = style(o.optString("style", null));
        // An unset or null style name falls back to the current default text style.
        return style == null ? textStyle : style;
    }

    /** A text given as a string or as {"text", "style", "hint"}. */
    TextItem item(Object value) {
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            // In the object form, text and hint both get their placeholders filled, and the style
            // defaults as in styleOf.
            return new TextItem(str(o, "text"), styleOf(o), str(o, "hint"));
        }
        // Any other value, such as a number, is converted with toString and then filled; null
        // gives a TextItem with null text.
        return new TextItem(value == null ? null : fill(value.toString()), textStyle, null);
    }

    public ButtonSpec button(JSONObject o) {
        ButtonSpec button = new ButtonSpec();
        button.id = o.optInt("id", -1);
        button.label = item(o.opt("label"));
        button.hidden = o.optBoolean("hidden");
        return button;
    }

    private LabelSpec label(JSONObject o) {
        LabelSpec label = new LabelSpec();
        label.content = new TextItem(str(o, "text"), styleOf(o), null);
        label.longClickable = o.optBoolean("longClick");
        label.spacing = o.optInt("spacing", 4);
        return label;
    }

    private TwoColumnRowSpec row(JSONObject o) {
        TwoColumnRowSpec row = new TwoColumnRowSpec();
        row.left = item(o.opt("left"));
        row.right = item(o.opt("right"));
        return row;
    }

    private TableSpec table(JSONObject o) throws JSONException {
        TableSpec table = new TableSpec();
        table.id = o.optInt("id", -1);
        // When no matching style object exists, the background is null and the header and row
        // styles are looked up under an empty name instead.
        JSONObject tableStyle = styles == null ? null : styles.optJSONObject(o.optString("style"));
        ColorValue background = tableStyle == null ? null : color(tableStyle, "background");
        table.style = new TableStyle(background, style(tableStyle == null ? "" : tableStyle.optString("header", "")),
                style(tableStyle == null ? "" : tableStyle.optString("row", "")));
        JSONArray headers = o.optJSONArray("headers");
        // headers and rows are optional; the null check in the loop condition skips a missing
        // array.
        for (int i = 0; headers != null && i < headers.length(); i++) {
            table.headers.add(fill(headers.getString(i)));
        }
        JSONArray rows = o.optJSONArray("rows");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject rowJson = rows.getJSONObject(i);
            // Each row must have a cells array, or getJSONArray throws and fromJson reports a
            // malformed description.
            JSONArray cells = rowJson.getJSONArray("cells");
            List<String> texts = new ArrayList<String>();
            for (int j = 0; j < cells.length(); j++) {
                texts.add(fill(cells.getString(j)));
            }
            table.rows.add(new TableSpec.Row(rowJson.optInt("id", -1), texts));
        }
        // columns defaults to the number of headers, and at least 1; e.g. three headers give 3,
        // and no headers give 1.
        table.columns = o.optInt("columns", Math.max(1, table.headers.size()));
        return table;
    }

    /**
     * One component by its "type"; unknown types are an error.
     */
    public Component component(JSONObject o) throws JSONException {
        // getString throws when type is missing, so every component needs one.
        String type = o.getString("type");
        Component component;
        if ("label".equals(type)) {
            component = label(o);
        } else if ("edit".equals(type)) {
            EditFieldSpec edit = new EditFieldSpec();
            // Here the "label" key holds plain text, not a text object, and the hint sits beside
            // it on the component.
            edit.label = new TextItem(str(o, "label"), styleOf(o), str(o, "hint"));
            edit.value = str(o, "value");
            edit.numeric = o.optBoolean("numeric");
            edit.password = o.optBoolean("password");
            edit.passwordVisible = o.optBoolean("passwordVisible");
            edit.readOnly = o.optBoolean("readOnly");
            edit.maxLength = o.optInt("maxLength", -1);
            component = edit;
        } else if ("labelPair".equals(type)) {
            LabelPairSpec pair = new LabelPairSpec();
            pair.left = item(o.opt("left"));
            pair.right = item(o.opt("right"));
            pair.leftAlign = TextStyle.alignment(o.optString("leftAlign", "left"));
            pair.rightAlign = TextStyle.alignment(o.optString("rightAlign", "left"));
            component = pair;
        } else if ("twoColumn".equals(type)) {
            component = row(o);
        } else if ("section".equals(type)) {
            Section section = new Section();
            // The title is rebuilt as a label object so it gets placeholder filling and a style
            // lookup. put with a null value leaves the style key out, so a section without a style
            // takes the default style; spacing defaults to 4.
            section.title = label(new JSONObject().put("text", o.optString("title", "")).put("style", o.optString("style", null)));
            // Unlike a table's rows, a section's rows array is required.
            JSONArray rows = o.getJSONArray("rows");
            for (int i = 0; i < rows.length(); i++) {
                section.rows.add(row(rows.getJSONObject(i)));
            }
            component = section;
        } else if ("table".equals(type)) {
            component = table(o);
        } else if ("icon".equals(type)) {
            TableSpec table = table(o);
            // An icon is a table with the icon flag set and an IconSpec built from the object's
            // title and path.
            table.icon = true;
            table.iconSpec = new IconSpec(str(o, "title"), str(o, "path"));
            component = table;
        } else if ("container".equals(type)) {
            ContainerSpec container = new ContainerSpec();
            // A container's table comes from a nested "table" object, which must be present.
            container.table = table(o.getJSONObject("table"));
            component = container;
        } else if ("buttonRow".equals(type)) {
            ButtonRowSpec buttonRow = new ButtonRowSpec();
            buttonRow.first = button(o.getJSONObject("first"));
            // Both "first" and "second" are required objects, and each is read as a full button.
            buttonRow.second = button(o.getJSONObject("second"));
            component = buttonRow;
        } else if ("progress".equals(type)) {
            ProgressSpec progress = new ProgressSpec();
            progress.seconds = o.optInt("seconds", 30);
            component = progress;
        } else if ("dateTime".equals(type)) {
            component = new DateTimeSpec();
        } else if ("eula".equals(type)) {
            EulaSpec eula = new EulaSpec();
            eula.fileName = str(o, "file");
            eula.style = styleOf(o);
            component = eula;
        } else {
            // Any type outside this chain fails the whole view through fromJson.
            throw new JSONException("Unknown component type " + type);
        }
        // An id given here overrides any id set while reading, such as a table's; getInt throws if
        // the value cannot be read as a number.
        if (o.has("id")) {
            component.id = o.getInt("id");
        }
        return component;
    }
}
