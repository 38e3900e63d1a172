/*
 * A checked exception that always carries a message and the underlying cause; LayoutHelper throws
 * it when an image asset cannot be read.
 */
package lib.app.common.base.error;

/**
 * A screen could not be built or shown.
 */
public class ViewException extends Exception {

    public ViewException(String message, Throwable cause) {
        super(message, cause);
    }
}
