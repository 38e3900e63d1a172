/*
 * Checks that ViewSpec.fromJson builds typed component specs from a view's JSON. It fills %_Name_%
 * placeholders from a map and resolves style names against a separate styles object. It also
 * checks ColorParser's hex reading.
 */
package lib.app.common.base.spec.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import app.core.theme.ColorParser;
import app.core.theme.style.ColorValue;
import lib.app.common.base.spec.view.component.EditFieldSpec;
import lib.app.common.base.spec.view.component.LabelSpec;
import lib.app.common.base.spec.view.component.TableSpec;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ViewSpecTest {

    /**
     * org.json accepts single quotes. 'big' is a text style, and 'list' is a table style whose
     * header names 'big' and whose rows name a style that does not exist.
     */
    private static final String STYLES = "{'big': {'size': 24, 'bold': true, 'align': 'center', 'color': '#102030'},"
            + "'list': {'background': '#FFFFFF', 'header': 'big', 'row': 'missing'}}";

    @Test
    public void fromJsonFillsPlaceholdersAndResolvesStyles() throws Exception {
        JSONObject view = new JSONObject("{'title': 'Hi %_User_%', 'mode': 40, 'style': 'big', 'backgroundColor': '#003366',"
                + "'components': [{'type': 'label', 'text': '%_User_% has %_Missing_%'},"
                + "{'type': 'edit', 'id': 3, 'label': 'Code', 'numeric': true, 'maxLength': 16},"
                + "{'type': 'table', 'style': 'list', 'headers': ['Token'], 'rows': [{'id': 51, 'cells': ['%_User_%']}]}],"
                + "'buttons': [{'id': 17, 'label': 'OK'}]}");
        // Only "User" has a value, so %_Missing_% tests the case of a name with no entry.
        ViewSpec spec = ViewSpec.fromJson(view, new JSONObject(STYLES), Collections.singletonMap("User", "Ann"));

        assertEquals("Hi Ann", spec.getTitle());
        assertEquals(40, spec.getMode());
        // '#003366' gives green 0x33.
        assertEquals(0x33, spec.getBackgroundColor().getGreen());
        assertEquals(0, spec.getTextColor().getRed());
        LabelSpec label = (LabelSpec) spec.getComponents().get(0);
        // A placeholder with no entry in the map stays in the text unchanged.
        assertEquals("Ann has %_Missing_%", label.getContent().getText());
        // A text naming no style takes the view's style.
        assertEquals(24f, label.getContent().getStyle().getFontSize(), 0);
        // The style's 'center' alignment is read as 1.
        assertEquals(1, label.getContent().getStyle().getAlignment());
        assertEquals(0x30, label.getContent().getStyle().getColor().getBlue());
        EditFieldSpec edit = (EditFieldSpec) spec.getComponents().get(1);
        assertEquals(3, edit.getId());
        assertTrue(edit.isNumeric());
        assertEquals(16, edit.getMaxLength());
        TableSpec table = (TableSpec) spec.getComponents().get(2);
        assertEquals("Ann", table.getRows().get(0).getCells().get(0));
        assertEquals(51, table.getRows().get(0).getId());
        assertTrue(table.getStyle().getHeaderStyle().isBold());
        // An unknown style name gives the default style.
        assertEquals(16f, table.getStyle().getRowStyle().getFontSize(), 0);
        assertEquals(17, spec.getButtons().get(0).getId());
        // The view's 'style' key does not set a title style, so getTitleStyle stays null.
        assertNull(spec.getTitleStyle());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownComponentTypeIsRejected() throws Exception {
        // 'slider' is not among the known component types, so the whole view is rejected with
        // IllegalArgumentException.
        ViewSpec.fromJson(new JSONObject("{'components': [{'type': 'slider'}]}"), new JSONObject(), null);
    }

    @Test
    public void colorParserReadsHexAndIgnoresMalformedText() {
        ColorValue color = new ColorValue();
        ColorParser.parseColor("#1A2B3C", color);
        assertEquals(0x1A, color.getRed());
        assertEquals(0x2B, color.getGreen());
        assertEquals(0x3C, color.getBlue());
        // The '#' is optional: "FF0000" sets red to 255, green to 0 and blue to 0.
        ColorParser.parseColor("FF0000", color);
        assertEquals(255, color.getRed());
        // Null, non-hex digits, a three-digit form and a colour name all leave the colour as it
        // was, here 255, 0 and 0.
        for (String bad : new String[] { null, "#GG0000", "#FFF", "red" }) {
            ColorParser.parseColor(bad, color);
            assertEquals(255, color.getRed());
            assertEquals(0, color.getGreen());
        }
    }
}
