/*
 * Wraps the token data text and slices it: the activation data runs up to the first ':', and the
 * serial number is the first ten characters of that.
 */
package app.integrity.client.common.config.digipass;

/**
 * One activated token as kept in the secure storage: the token data the activation returned,
 * "activation data (63 characters):secret:password check".
 */
public class DigipassEntry {
    private final String tokenData;

    public DigipassEntry(String tokenData) {
        this.tokenData = tokenData;
    }

    public String getTokenData() {
        return tokenData;
    }

    /** The token's activation data, the part before the first ':'. */
    public String getActivationData() {
        int end = tokenData.indexOf(':');
        // Without a ':' the whole text is the activation data.
        return end < 0 ? tokenData : tokenData.substring(0, end);
    }

    public String getSerialNumber() {
        // Shorter activation data is returned whole; for example, "ABC" gives "ABC".
        return getActivationData().substring(0, Math.min(10, getActivationData().length()));
    }
}
