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
    private static final Pattern PLACEHOLDER = Pattern.compile("%_(\\w+?)_%");

    private final JSONObject styles;
    private final Map<String, String> values;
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
        return o.has(key) && !o.isNull(key) ? fill(o.optString(key)) : null;
    }

    String fill(String text) {
        if (values == null) {
            return text;
        }
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String value = values.get(m.group(1));
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        return m.appendTail(out).toString();
    }

    /** The named text style, or null when name is null. */
    public TextStyle style(String name) {
        return name == null ? null : TextStyle.fromJson(styles == null ? null : styles.optJSONObject(name));
    }

    /** The colour at key, or null when absent. */
    public ColorValue color(JSONObject o, String key) {
        if (!o.has(key)) {
            return null;
        }
        ColorValue color = new ColorValue();
        ColorParser.parseColor(o.optString(key), color);
        return color;
    }

    private TextStyle styleOf(JSONObject o) {
        TextStyle style = style(o.optString("style", null));
        return style == null ? textStyle : style;
    }

    /** A text given as a string or as {"text", "style", "hint"}. */
    TextItem item(Object value) {
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            return new TextItem(str(o, "text"), styleOf(o), str(o, "hint"));
        }
        return new TextItem(value == null ? null : fill(value.toString()), textStyle, null);
    }

    public ButtonSpec button(JSONObject o) {
        ButtonSpec b = new ButtonSpec();
        b.id = o.optInt("id", -1);
        b.label = item(o.opt("label"));
        b.hidden = o.optBoolean("hidden");
        return b;
    }

    private LabelSpec label(JSONObject o) {
        LabelSpec l = new LabelSpec();
        l.content = new TextItem(str(o, "text"), styleOf(o), null);
        l.longClickable = o.optBoolean("longClick");
        l.spacing = o.optInt("spacing", 4);
        return l;
    }

    private TwoColumnRowSpec row(JSONObject o) {
        TwoColumnRowSpec r = new TwoColumnRowSpec();
        r.left = item(o.opt("left"));
        r.right = item(o.opt("right"));
        return r;
    }

    private TableSpec table(JSONObject o) throws JSONException {
        TableSpec t = new TableSpec();
        t.id = o.optInt("id", -1);
        JSONObject ts = styles == null ? null : styles.optJSONObject(o.optString("style"));
        ColorValue background = ts == null ? null : color(ts, "background");
        t.style = new TableStyle(background, style(ts == null ? "" : ts.optString("header", "")),
                style(ts == null ? "" : ts.optString("row", "")));
        JSONArray headers = o.optJSONArray("headers");
        for (int i = 0; headers != null && i < headers.length(); i++) {
            t.headers.add(fill(headers.getString(i)));
        }
        JSONArray rows = o.optJSONArray("rows");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            JSONArray cells = r.getJSONArray("cells");
            List<String> texts = new ArrayList<String>();
            for (int j = 0; j < cells.length(); j++) {
                texts.add(fill(cells.getString(j)));
            }
            t.rows.add(new TableSpec.Row(r.optInt("id", -1), texts));
        }
        t.columns = o.optInt("columns", Math.max(1, t.headers.size()));
        return t;
    }

    /**
     * One component by its "type"; unknown types are an error.
     */
    public Component component(JSONObject o) throws JSONException {
        String type = o.getString("type");
        Component c;
        if ("label".equals(type)) {
            c = label(o);
        } else if ("edit".equals(type)) {
            EditFieldSpec e = new EditFieldSpec();
            e.label = new TextItem(str(o, "label"), styleOf(o), str(o, "hint"));
            e.value = str(o, "value");
            e.numeric = o.optBoolean("numeric");
            e.password = o.optBoolean("password");
            e.passwordVisible = o.optBoolean("passwordVisible");
            e.readOnly = o.optBoolean("readOnly");
            e.maxLength = o.optInt("maxLength", -1);
            c = e;
        } else if ("labelPair".equals(type)) {
            LabelPairSpec p = new LabelPairSpec();
            p.left = item(o.opt("left"));
            p.right = item(o.opt("right"));
            p.leftAlign = TextStyle.alignment(o.optString("leftAlign", "left"));
            p.rightAlign = TextStyle.alignment(o.optString("rightAlign", "left"));
            c = p;
        } else if ("twoColumn".equals(type)) {
            c = row(o);
        } else if ("section".equals(type)) {
            Section s = new Section();
            s.title = label(new JSONObject().put("text", o.optString("title", "")).put("style", o.optString("style", null)));
            JSONArray rows = o.getJSONArray("rows");
            for (int i = 0; i < rows.length(); i++) {
                s.rows.add(row(rows.getJSONObject(i)));
            }
            c = s;
        } else if ("table".equals(type)) {
            c = table(o);
        } else if ("icon".equals(type)) {
            TableSpec t = table(o);
            t.icon = true;
            t.iconSpec = new IconSpec(str(o, "title"), str(o, "path"));
            c = t;
        } else if ("container".equals(type)) {
            ContainerSpec k = new ContainerSpec();
            k.table = table(o.getJSONObject("table"));
            c = k;
        } else if ("buttonRow".equals(type)) {
            ButtonRowSpec b = new ButtonRowSpec();
            b.first = button(o.getJSONObject("first"));
            b.second = button(o.getJSONObject("second"));
            c = b;
        } else if ("progress".equals(type)) {
            ProgressSpec p = new ProgressSpec();
            p.seconds = o.optInt("seconds", 30);
            c = p;
        } else if ("dateTime".equals(type)) {
            c = new DateTimeSpec();
        } else if ("eula".equals(type)) {
            EulaSpec e = new EulaSpec();
            e.fileName = str(o, "file");
            e.style = styleOf(o);
            c = e;
        } else {
            throw new JSONException("Unknown component type " + type);
        }
        if (o.has("id")) {
            c.id = o.getInt("id");
        }
        return c;
    }
}
