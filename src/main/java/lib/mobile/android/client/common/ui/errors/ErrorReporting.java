package lib.mobile.android.client.common.ui.errors;

/**
 * Marks the class that reports errors to the user; its methods are static, so this has none.
 */
public interface ErrorReporting {
}
