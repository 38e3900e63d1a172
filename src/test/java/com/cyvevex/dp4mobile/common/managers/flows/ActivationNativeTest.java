/*
 * Runs the activation flows end to end through the native layer. It checks the activated serial,
 * the return codes and messages of refusals, and that a refused attempt leaves no activation or
 * context data behind. setUp starts a session, installs a FlowHandler for Activation as the
 * session listener, and reinitializes DigipassManager. The handler is kept so tests can read its
 * passwordError flag.
 */
package com.cyvevex.dp4mobile.common.managers.flows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.integrity.client.common.error.OperationException;
import app.integrity.client.common.error.ResponseException;

import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.DigipassManager;
import com.cyvevex.dp4mobile.common.managers.SdkManager;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.managers.handlers.FlowHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Activation through the flows and the native stand-in, with the README's example codes. */
@RunWith(RobolectricTestRunner.class)
public class ActivationNativeTest {
    private static final String XFAD = ActivationChecksTest.XFAD;
    private FlowHandler handler;

    @Before
    public void setUp() throws Exception {
        SessionManager.getInstance().startSession();
        handler = new FlowHandler(SdkManager.getInstance().getActionConfig("Activation"));
        SessionManager.getInstance().setListener(handler);
        DigipassManager.getInstance().reinitialize();
    }

    @Test
    public void activationFromDataKeepsTheToken() throws Exception {
        ActivationFlow.activateFromActivationData("Secret42", "Secret42", "alice", XFAD,
                "54071962003590161930", null, "A1B2C3D4");
        // Reinitializing after activation reloads stored state, so isActivated shows the token was
        // persisted and not only held in memory.
        DigipassManager.getInstance().reinitialize();
        assertTrue(DigipassManager.isActivated());
        assertEquals("VDS1234567", DigipassManager.getCurrentDigipass().getSerialNumber());
        assertEquals("alice", SessionManager.getInstance().getSessionData().getUserIdentifier());
    }

    @Test
    public void wrongCodeAndWeakPasswordAreRefusedByTheToken() {
        // A code differing only in its last digit is refused with -4023 and its message.
        // passwordError stays false because the password is not at fault.
        ResponseException wrong = assertThrows(ResponseException.class, () -> ActivationFlow.activateFromActivationData(
                "Secret42", "Secret42", null, XFAD, "54071962003590161931", null, null));
        assertEquals(-4023, wrong.getReturnCode());
        assertEquals("The activation code is wrong.", wrong.getMessage());
        assertFalse(handler.passwordError);
        ResponseException weak = assertThrows(ResponseException.class, () -> ActivationFlow.activateFromActivationData(
                "111111", "111111", null, XFAD, "54071962003590161930", null, null));
        assertEquals(-4027, weak.getReturnCode());
        assertTrue(handler.passwordError);
        assertFalse(DigipassManager.isActivated());
    }

    @Test
    public void damagedDataGetsItsErrorCodesMessage() {
        // The same damaged data as in ActivationChecksTest reaches this flow as an
        // OperationException carrying the checksum message.
        OperationException error = assertThrows(OperationException.class, () -> ActivationFlow.activateFromActivationData(
                "Secret42", "Secret42", null, XFAD.substring(0, 62) + "0", "54071962003590161930", null, null));
        assertEquals("The activation data is damaged (checksum).", error.getMessage());
    }

    @Test
    public void typedSerialIsCompletedFromTheStaticToken() throws Exception {
        // Only seven digits are typed, yet the stored serial carries the VDS prefix, completed
        // inside the flow.
        ActivationFlow.activateWithPassword("7654321", "66788975604596953329", null, null, null, null,
                "Secret42", "Secret42");
        assertEquals("VDS7654321", DigipassManager.getCurrentDigipass().getSerialNumber());
    }

    @Test
    public void wrongTypedCodeClearsTheContext() {
        // The context is pre-filled as if a server had sent these values. A code one digit off
        // must clear both entries, and the correct call that follows still activates.
        ContextDataManager.store("1", ContextDataManager.Type.ACTIVATION_CODE, ContextDataManager.Origin.SERVER);
        ContextDataManager.store("2", ContextDataManager.Type.SERIAL_NUMBER, ContextDataManager.Origin.SERVER);
        assertThrows(ResponseException.class, () -> ActivationFlow.activateDevice("VDS7654321", "66788975604596953328",
                null, null, "online", null, null));
        assertNull(ContextDataManager.get(ContextDataManager.Type.ACTIVATION_CODE));
        assertNull(ContextDataManager.get(ContextDataManager.Type.SERIAL_NUMBER));
        ActivationFlow.activateDevice("VDS7654321", "66788975604596953329", null, null, "online", null, null);
        assertTrue(DigipassManager.isActivated());
    }
}
