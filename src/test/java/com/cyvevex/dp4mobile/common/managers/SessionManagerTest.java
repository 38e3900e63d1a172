/*
 * Runs the screens of an activated token through Phone. Before each test the app is launched,
 * serial and code are typed into fields 1 and 2, a password is set and confirmed, and then the
 * user logs in with it. Each test therefore starts on the code screen of a fresh session.
 */
package com.cyvevex.dp4mobile.common.managers;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Phone;

/**
 * The session on an activated token: its screens show every component kind, and the idle
 * timeout starts the session again at its first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {
    private final Phone phone = new Phone();

    @Before
    public void activatedToken() throws Exception {
        Phone.grantAll();
        Phone.eulaAccepted();
        phone.launch(null);
        phone.run("type 1 7654321", "type 2 66788975604596953329", "type 5 Secret42", "type 6 Secret42", "tap 17",
                "type 7 Secret42", "tap 17");
    }

    private void assertShows(String... expected) {
        String screen = phone.screen();
        for (String text : expected) {
            assertTrue(screen, screen.contains(text));
        }
    }

    @Test
    public void tokenScreensShowEveryComponentKind() throws Exception {
        // An empty value after "progress: " is enough, because only the presence of a progress
        // component is checked.
        assertShows("title: Your code", "progress: ");
        phone.run("back");
        assertShows("icon #header_settings", "text: VDS7654321", "text: User", "text: Sequence number", "row #61",
                "row #64");
        phone.run("tap 63", "type 8 100", "tap 17");
        assertShows("field #8", "date: ", "time: ");
    }

    @Test
    public void idleTimeoutStartsTheSessionAgainAtTheLogin() throws Exception {
        // The idle timeout is bracketed: after 299 waited the token screen still shows, and after
        // 2 more (301 in all) the login is back, so the limit lies between the two.
        phone.run("back", "wait 299");
        assertShows("title: Your token");
        phone.run("wait 2");
        assertShows("title: Log in");
    }
}
