/*
 * Builds screens from JSON view descriptions, which ViewSpec.fromJson parses against one shared
 * style table. The screens are shown through showView on an activity that is only created. One
 * description uses every component kind. It checks the header, options menu, texts, inputs,
 * clickable rows, buttons, the progress bar and the date-time picker. Another checks the licence
 * screen. hasText walks the whole view tree, so the checks do not depend on how each component
 * nests its views.
 */
package com.cyvevex.digipass.mobile.android.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.DIGIPASS.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.Calendar;
import java.util.TimeZone;

import lib.app.android.presentation.core.ui.builder.DateTimePicker;
import lib.app.common.base.spec.view.ViewSpec;

/**
 * Screens built from view descriptions through DigipassActivity.showView.
 */
@RunWith(RobolectricTestRunner.class)
public class DigipassActivityViewTest {
    /**
     * 'body' sets size and colour, and 'list' refers to it by name for its header and rows.
     */
    private static final String STYLES = "{'body': {'size': 16, 'color': '#202020'}, 'list': {'background': '#FFFFFF', 'header': 'body', 'row': 'body'}}";
    private DigipassActivity activity;

    @Before
    public void setUp() {
        // The activity is created but not started or resumed; screens are put on it through
        // showView alone.
        activity = Robolectric.buildActivity(DigipassActivity.class).create().get();
    }

    private void show(String view) throws Exception {
        // pendingView is set too, so the activity holds the same spec that showView renders.
        activity.pendingView = ViewSpec.fromJson(new JSONObject(view), new JSONObject(STYLES), null);
        activity.showView(activity.pendingView);
    }

    /**
     * Depth-first search for a TextView whose trimmed text equals the string; Button extends
     * TextView, so button labels count as well.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return true;
        }
        // The loop condition fails at once for views that are not groups, so leaves end with
        // false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void everyComponentKindRenders() throws Exception {
        show("{'title': 'All', 'mode': 22, 'style': 'body', 'headerImage': 'images/header.png', 'components': ["
                + "{'type': 'icon', 'id': 60, 'title': 'Settings', 'path': 'images/menu.png'},"
                + "{'type': 'label', 'text': 'A label', 'longClick': true},"
                + "{'type': 'edit', 'id': 3, 'label': 'Code', 'value': '123'},"
                + "{'type': 'labelPair', 'left': 'Serial', 'right': 'SN-1'},"
                + "{'type': 'twoColumn', 'left': 'Left', 'right': 'Right'},"
                + "{'type': 'section', 'title': 'Device', 'rows': [{'left': 'Model', 'right': 'X'}]},"
                + "{'type': 'table', 'style': 'list', 'headers': ['Token'], 'rows': [{'id': 51, 'cells': ['Main']}]},"
                + "{'type': 'container', 'table': {'style': 'list', 'rows': [{'id': 52, 'cells': ['About']}]}},"
                + "{'type': 'buttonRow', 'first': {'id': 30, 'label': 'Scan'}, 'second': {'id': 31, 'label': 'Type'}},"
                + "{'type': 'progress', 'seconds': 30},"
                + "{'type': 'dateTime', 'id': 22}],"
                + "'buttons': [{'id': 17, 'label': 'OK'}, {'id': 0, 'label': 'Hidden', 'hidden': true}]}");
        View root = activity.rootLayout;

        // The header carries the title and a settings image, and preparing the menu adds the icon
        // component as item 60.
        assertEquals("All", ((TextView) activity.findViewById(R.id.header_title)).getText().toString());
        assertNotNull(((ImageButton) activity.findViewById(R.id.header_settings)).getDrawable());
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onPrepareOptionsMenu(menu));
        assertEquals("Settings", menu.findItem(60).getTitle().toString());
        for (String text : new String[] { "A label", "Code", "Serial", "SN-1", "Left", "Right", "Device", "Model", "Token", "Main", "About" }) {
            assertTrue(text, hasText(root, text));
        }
        // getInputValue reads the edit field by its id, 3.
        assertEquals("123", activity.getInputValue(3));
        // Table and container rows use their row ids as view ids and respond to clicks.
        assertTrue(root.findViewById(51).isClickable());
        assertTrue(root.findViewById(52).isClickable());
        assertEquals("Scan", ((Button) root.findViewById(30)).getText().toString());
        assertEquals("Type", ((Button) root.findViewById(31)).getText().toString());
        assertEquals("OK", ((Button) root.findViewById(17)).getText().toString());
        // hasText ignores visibility, so the hidden button must put no view with its label in the
        // tree at all.
        assertTrue(!hasText(root, "Hidden"));
        // 'seconds': 30 becomes a maximum of 30000, so the bar counts milliseconds.
        assertEquals(30000, activity.progressBar.getMax());

        // The picker's listeners keep the chosen moment for getInputValue, which reads it once.
        DateTimePicker.getDatePicker().updateDate(2024, Calendar.JANUARY, 15);
        DateTimePicker.getTimePicker().setHour(10);
        DateTimePicker.getTimePicker().setMinute(30);
        assertNotNull(DateTimePicker.getTmpCalendar());
        // The expected moment is built in GMT, so the picked date and time count as GMT; dividing
        // both sides by 60000 compares whole minutes and drops seconds.
        Calendar expected = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        expected.clear();
        expected.set(2024, Calendar.JANUARY, 15, 10, 30);
        assertEquals(expected.getTimeInMillis() / 60000, Long.parseLong(activity.getInputValue(22)) / 60000);
        assertNull(activity.getInputValue(22));
    }

    @Test
    public void eulaViewShowsTheLicenceFileAndItsButtons() throws Exception {
        show("{'title': 'Licence', 'backgroundImage': 'images/background.png', 'components': [{'type': 'eula', 'file': 'eula.txt'}],"
                + "'buttons': [{'id': 17, 'label': 'Accept'}, {'id': 0, 'label': 'Decline'}]}");

        // The eula component loads eula.txt into eula_text, and the buttons with ids 17 and 0 land
        // on command_ok and command_cancel.
        String text = ((TextView) activity.findViewById(R.id.eula_text)).getText().toString();
        assertTrue(text.startsWith("Security - End User Licence Agreement"));
        assertEquals("Accept", ((Button) activity.findViewById(R.id.command_ok)).getText().toString());
        assertEquals("Decline", ((Button) activity.findViewById(R.id.command_cancel)).getText().toString());
    }
}
