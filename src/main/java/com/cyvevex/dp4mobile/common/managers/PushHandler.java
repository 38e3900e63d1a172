/*
 * Decodes a push payload into request parameters and records which flow the next session start
 * runs: an activation when XFAD is present, an authentication when only CHALLENGE is and a token
 * is activated. content() checks the TLV framing and IntentHandler.parse() splits the request
 * text. On a MALFORMED failure the session is restarted on the current activity, shows
 * InternalError with the code, and the error is rethrown.
 */
package com.cyvevex.dp4mobile.common.managers;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.digipass.sdk.utils.notification.client.exception.NotificationException;
import com.cyvevex.digipass.sdk.utils.utilities.ByteUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import lib.app.common.base.callback.ViewCallback;
import lib.app.common.base.error.ViewException;
import lib.app.common.base.util.Substitutor;

/**
 * Opens what a tapped push notification asks of the user. The payload is hex text in the TLV form
 * PayloadBuilder writes: the format byte 01, then items of tag (1 byte), length (2 bytes) and value:
 * tag 00 the version (1), tag 02 the request as UTF-8 text in the link's parameter form
 * (IntentHandler.parse). XFAD (with XERC, CHALLENGE, USERID) asks for an activation; CHALLENGE
 * alone asks the activated token for its response to that challenge, after the login.
 */
public final class PushHandler {
    /** The payload is not such TLV text, or holds no request. */
    static final int MALFORMED = -5451;

    private PushHandler() {
    }

    /**
     * Sets the request as the action the next session start (event 18) shows. A malformed payload
     * is refused: the session starts again at its first screen with the error's message, and the
     * exception tells the caller the session is already started. The two flags are false at the
     * app's one call and change nothing here.
     */
    public static void handle(String payload, boolean unlock, boolean silent) throws ViewException, NotificationException {
        SessionManager session = SessionManager.getInstance();
        try {
            Hashtable<String, Object> request = IntentHandler.parse(content(payload));
            if (request.containsKey("XFAD")) {
                session.setStartAction("Activation", request, DigipassManager.DEFAULT_LOCATION);
            } else if (!request.containsKey("CHALLENGE")) {
                throw new NotificationException(MALFORMED);
            } else if (DigipassManager.isActivated()) {
                session.setStartAction("Authentication", request, null);
            }
        } catch (NotificationException e) {
            session.setActivity((ViewCallback) DPMobileApplication.getCurrentActivity());
            session.sendEvent(18);
            // The error code replaces %_ErrorCode_% in the InternalError text, e.g. -5451 for a
            // malformed payload; the activity is set and event 18 sent before this message.
            session.showMessage(Substitutor.replace(SdkManager.getInstance().getSession().getMessage("InternalError").getText(),
                    "%_ErrorCode_%", String.valueOf(e.getErrorCode())));
            throw e;
        }
    }

    /** The request text of the payload (tag 02), when the format and the version (tag 00) are 1. */
    private static String content(String payload) throws NotificationException {
        try {
            ByteBuffer in = ByteBuffer.wrap(ByteUtils.fromHexString(payload));
            // The format byte is read first but checked only after the loop, so a wrong format
            // still walks the items; an empty payload fails here with BufferUnderflowException.
            boolean tlv = in.get() == 1;
            int version = 0;
            String request = null;
            while (in.hasRemaining()) {
                byte tag = in.get();
                // The mask reads the two length bytes as unsigned, so 80 00 is 32768 and not
                // -32768; a length beyond what remains throws BufferUnderflowException.
                byte[] value = new byte[in.getShort() & 0xFFFF];
                in.get(value);
                // Later items with the same tag overwrite earlier ones, and unknown tags are
                // skipped.
                if (tag == 0 && value.length == 1) {
                    version = value[0];
                } else if (tag == 2) {
                    request = new String(value, StandardCharsets.UTF_8);
                }
            }
            // E.g. hex 01 00 0001 01 02 000B followed by the 11 UTF-8 bytes of CHALLENGE=1 gives
            // CHALLENGE=1.
            if (tlv && version == 1 && request != null) {
                return request;
            }
        } catch (IllegalArgumentException | BufferUnderflowException e) {
            throw new NotificationException(MALFORMED, e);
        }
        throw new NotificationException(MALFORMED);
    }
}
