/*
 * The unchecked exception that EncryptedStore throws for read, write and decryption failures, with
 * the underlying exception kept as its cause.
 */
package app.auth.securestorage;

/**
 * An encrypted store that cannot be read, written or decrypted.
 */
public class EncryptedStoreException extends RuntimeException {
    public EncryptedStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
