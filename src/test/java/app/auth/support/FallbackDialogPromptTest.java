/*
 * Tests the blocking password prompt under Robolectric. A worker thread calls showPasswordDialog,
 * which waits for an answer, while the test thread drives the main looper, finds the dialog's
 * views and either clicks or pauses the activity. The answer is a code and text pair, kept in an
 * AtomicReference so that the test thread can read what the worker received.
 */
package app.auth.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.managers.DialogManager;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The password prompt shown on the current activity, blocking the flow's thread. */
@RunWith(RobolectricTestRunner.class)
public class FallbackDialogPromptTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own created and resumed
     * activity.
     */
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private final AtomicReference<Map.Entry<Integer, String>> answer = new AtomicReference<>();

    /** Asks from a worker thread, as the flows do, and returns once the dialog waits on screen. */
    private Thread ask() throws InterruptedException {
        DPMobileApplication.setCurrentActivity(controller.get());
        Thread worker = new Thread(() -> answer.set(DialogManager.getInstance().showPasswordDialog("Password", "Cancel", "OK")));
        worker.start();
        // The dialog is posted to the main looper, which does not run on its own here. The loop
        // idles it until the worker blocks in WAITING and the fragment has a view, and it also
        // stops if the worker ends early.
        while (worker.isAlive() && (worker.getState() != Thread.State.WAITING || fragment() == null || fragment().getView() == null)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return worker;
    }

    private DialogFragment fragment() {
        return (DialogFragment) controller.get().getFragmentManager().findFragmentByTag("fallbackFragment");
    }

    /**
     * Depth-first search that returns the first view of the given type, the root included, or
     * null.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void submitReturnsCodeZeroAndTheText() throws Exception {
        Thread worker = ask();
        ((EditText) find(fragment().getView(), EditText.class)).setText("1234");
        // Clicks the first Button in view order, which the test expects to submit with code 0.
        find(fragment().getView(), Button.class).performClick();
        // The wait is bounded; if the worker were still blocked, answer would be null and the next
        // line would fail.
        worker.join(5000);
        assertEquals(0, (int) answer.get().getKey());
        assertEquals("1234", answer.get().getValue());
    }

    @Test
    public void aSecondPromptRightAfterTheFirstWaitsForItsOwnAnswer() throws Exception {
        // Runs a full prompt first and then resets the answer, so a non-null value right after ask
        // would mean the second call returned without waiting.
        submitReturnsCodeZeroAndTheText();
        answer.set(null);
        Thread worker = ask();
        assertNull(answer.get());
        find(fragment().getView(), Button.class).performClick();
        worker.join(5000);
        assertEquals(0, (int) answer.get().getKey());
    }

    @Test
    public void leavingTheScreenCancelsWithCodeTwo() throws Exception {
        Thread worker = ask();
        // Pausing the activity without any click must release the worker with code 2 and no text.
        controller.pause();
        worker.join(5000);
        assertEquals(2, (int) answer.get().getKey());
        assertNull(answer.get().getValue());
    }
}
