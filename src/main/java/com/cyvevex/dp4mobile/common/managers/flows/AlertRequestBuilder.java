/*
 * Replaces the placeholders of a request template with the values of an alert or reference
 * challenge. The registration identifier and serial number come from the session and the current
 * token, not from the caller.
 */
package com.cyvevex.dp4mobile.common.managers.flows;

import app.integrity.client.common.config.model.request.RequestTemplate;
import app.integrity.client.common.support.TemplateUtils;

import com.cyvevex.dp4mobile.common.managers.DigipassManager;
import com.cyvevex.dp4mobile.common.managers.SessionManager;

/**
 * Fills a challenge request for an alert (a push) or a reference challenge: the request type
 * ("alert" or "reference"), the registration identifier, the token's serial number, the user,
 * the derivation code (the reference) and the nonce.
 */
final class AlertRequestBuilder {
    private AlertRequestBuilder() {
    }

    static void fillTemplate(RequestTemplate template, String userIdentifier, String derivationCode, String nonce,
                             boolean isAlert) {
        // fillTemplate returns nothing; the template it was given is the one the placeholders are
        // replaced in.
        TemplateUtils.replace(template, "%_RequestType_%", isAlert ? "alert" : "reference");
        TemplateUtils.replace(template, "%_RegistrationIdentifier_%",
                SessionManager.getInstance().getSessionData().getRegistrationIdentifier());
        // Needs a current token, since its serial number is read here.
        TemplateUtils.replace(template, "%_SerialNumber_%", DigipassManager.getCurrentDigipass().getSerialNumber());
        TemplateUtils.replace(template, "%_UserIdentifier_%", userIdentifier);
        TemplateUtils.replace(template, "%_DerivationCode_%", derivationCode);
        TemplateUtils.replace(template, "%_Nonce_%", nonce);
    }
}
