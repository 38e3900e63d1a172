/*
 * Checks what the display and log services set up at start: DisplayServices.init classes the
 * device as a tablet from the configured screen qualifiers, and LogServices writes only from its
 * configured level up, under its own tag.
 */
package lib.mobile.android.client.common.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.cyvevex.digipass.mobile.android.core.ErrorReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The display size and the log set up at start. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    @Test
    public void phoneIsNoTablet() {
        // Robolectric's default qualifiers give a phone-sized screen.
        DisplayServices.init();
        assertFalse(DisplayServices.isTablet());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void smallestWidthOf600dpIsATablet() {
        DisplayServices.init();
        assertTrue(DisplayServices.isTablet());
    }

    @Test
    public void logWritesFromTheConfiguredLevelUp() {
        // Cleared first so that only this test's entries are counted.
        ShadowLog.clear();
        // A DEBUG entry falls below the configured level, so only the ErrorReporter line is
        // written.
        LogServices.log(Log.DEBUG, this, "hidden");
        ErrorReporter.log(this, "shown");
        assertEquals(1, ShadowLog.getLogsForTag(LogServices.TAG).size());
        // The message is prefixed with the caller's simple class name and ": ".
        assertEquals("ServicesTest: shown", ShadowLog.getLogsForTag(LogServices.TAG).get(0).msg);
    }
}
