/*
 * Each flag starts true and is cleared at the first pair of neighbours that breaks its pattern, so
 * a password fails only when one pattern holds over its whole length.
 */
package app.integrity.client.common.support;

/**
 * The app's rule for an activation password: 4 to 16 characters, not all the same character and
 * not a run of consecutive digits (such as 1234 or 9876).
 */
public final class PasswordValidator {
    private PasswordValidator() {
    }

    public static boolean isValid(String password) {
        if (password == null || password.length() < 4 || password.length() > 16) {
            return false;
        }
        boolean same = true, up = true, down = true;
        for (int i = 1; i < password.length(); i++) {
            char previous = password.charAt(i - 1), current = password.charAt(i);
            same &= current == previous;
            // Example: 1234 keeps up true to the end and fails; 12a4 clears up at 'a', because a
            // non-digit never continues a run.
            up &= Character.isDigit(current) && current == previous + 1;
            down &= Character.isDigit(current) && current == previous - 1;
        }
        return !same && !up && !down;
    }
}
