/*
 * Tests PushClient's static helpers and PayloadBuilder: how a registration token is wrapped into a
 * hex string, which error code each refused input gives, and how a payload is read back from an
 * intent extra. Every refusal surfaces as a NotificationException and is compared by getErrorCode.
 * ServiceAvailability.setStatus changes static state shared by all tests, so restore sets it back
 * to 0 after each one.
 */
package com.cyvevex.digipass.sdk.utils.notification.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;

import app.platform.services.ServiceAvailability;
import com.cyvevex.digipass.sdk.utils.notification.client.exception.NotificationException;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushClientTest {
    /**
     * This is the intent extra name that getPayload and hasPayload look up.
     */
    private static final String EXTRA = "com.cyvevex.digipass.sdk.utils.notification.VASCO_PAYLOAD";
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void restore() {
        ServiceAvailability.setStatus(0);
    }

    @Test
    public void buildTokenWrapsTheRegistrationToken() throws Exception {
        // The token comes from GoogleCloudMessaging for the same sender id, so the expected value
        // follows whatever token that instance returns.
        String token = GoogleCloudMessaging.getInstance(app).register("4711");
        StringBuilder hex = new StringBuilder();
        for (byte b : token.getBytes("UTF-8")) {
            hex.append(String.format("%02X", b));
        }
        // The expected value is the fixed prefix, then "02" and the token length as four uppercase
        // hex digits, then each UTF-8 byte as two hex digits. token.length() counts chars, so it
        // matches the byte count only for single-byte characters.
        String expected = "0100000101" + String.format("02%04X", token.length()) + hex;
        assertEquals(expected, PushClient.buildToken(app, "4711"));
    }

    @Test
    public void buildWrapsAsDocumentedAndRefusesAnEmptyToken() throws Exception {
        PayloadBuilder builder = new PayloadBuilder();
        builder.setPayload("ab");
        // Worked example: "ab" has length 0002 and bytes 61 62, so the result is the prefix + "02"
        // + "0002" + "6162".
        assertEquals("01000001010200026162", builder.build());
        // The empty payload is accepted by setPayload and refused only by build, with -5453.
        builder.setPayload("");
        try {
            builder.build();
            fail();
        } catch (NotificationException e) {
            assertEquals(-5453, e.getErrorCode());
        }
    }

    @Test
    public void buildTokenRefusals() {
        // Each refusal has one fault: a null context gives -5457, an empty sender id -5458, a
        // foreign package name -5460, and a missing connectivity service -5450.
        assertEquals(-5457, code(null, "4711"));
        assertEquals(-5458, code(app, ""));
        Context otherApp = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "org.other.app";
            }
        };
        assertEquals(-5460, code(otherApp, "4711"));
        Context noConnectivity = new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return "connectivity".equals(name) ? null : super.getSystemService(name);
            }
        };
        assertEquals(-5450, code(noConnectivity, "4711"));
        // The cleared active network stays cleared for the last call. Getting -5459 there, rather
        // than -5456, shows that the availability status is checked before the active network.
        shadowOf((ConnectivityManager) app.getSystemService("connectivity")).setActiveNetworkInfo(null);
        assertEquals(-5456, code(app, "4711"));
        ServiceAvailability.setStatus(1);
        assertEquals(-5459, code(app, "4711"));
    }

    /**
     * Returns the error code of the exception buildToken throws. AssertionError is an Error, so
     * the catch does not swallow it: a call that succeeds fails the test. Any exception other than
     * a NotificationException fails on the cast.
     */
    private static int code(Context context, String senderId) {
        try {
            PushClient.buildToken(context, senderId);
            throw new AssertionError("no error");
        } catch (Exception e) {
            return ((NotificationException) e).getErrorCode();
        }
    }

    @Test
    public void payloadOfAnIntent() throws Exception {
        Intent intent = new Intent().putExtra(EXTRA, "P");
        assertEquals("P", PushClient.getPayload(intent));
        // hasPayload answers false for a null intent and for a missing extra. getPayload throws
        // instead: -5454 for null, -5455 for a missing extra.
        assertTrue(PushClient.hasPayload(intent));
        assertFalse(PushClient.hasPayload(new Intent()));
        assertFalse(PushClient.hasPayload(null));
        try {
            PushClient.getPayload(null);
            fail();
        } catch (NotificationException e) {
            assertEquals(-5454, e.getErrorCode());
        }
        try {
            PushClient.getPayload(new Intent());
            fail();
        } catch (NotificationException e) {
            assertEquals(-5455, e.getErrorCode());
        }
    }
}
