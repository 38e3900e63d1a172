/*
 * Checks ScreenController's idle timer on Robolectric's main looper. start arms the timer, the
 * static touch restarts it, release silences it, and the callback counts each expiry in timeouts.
 */
package lib.app.android.presentation.core.ui.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
/** The app's conf/static.properties sets the idle time to 300 seconds. */
public class ScreenControllerTest {
    /**
     * Counts idle time-outs. A new test object starts it at 0 for each test.
     */
    private int timeouts;

    private ScreenController started() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ScreenController controller = new ScreenController(activity, () -> timeouts++);
        controller.start();
        return controller;
    }

    @Test
    public void idleTimeRestartsOnUserActivityThenTimesOut() {
        started();
        // After 250 s, touch restarts the 300 s period. Another 250 s then gives 500 s in total
        // but only 250 s since the touch, so there is no time-out yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(250));
        ScreenController.touch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(250));
        assertEquals(0, timeouts);
        // 51 s more makes 301 s since the touch, which is past the 300 s limit, so exactly one
        // time-out fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
        assertEquals(1, timeouts);
    }

    @Test
    public void releasedControllerStaysSilent() {
        // Released at once, so even 400 s after a touch, which is more than 300 s, brings no
        // callback.
        started().release();
        ScreenController.touch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(400));
        assertEquals(0, timeouts);
    }
}
