/*
 * Carries the reason a token's activation data was refused; Digipass throws it with one of its
 * ERROR_ codes.
 */
package app.integrity.client.common.error;

/** The activation data of a token cannot be read; errorCode says why (see Digipass). */
public class DigipassDataException extends Exception {
    public final int errorCode;

    public DigipassDataException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
