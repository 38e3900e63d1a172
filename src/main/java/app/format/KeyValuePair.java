/*
 * Pairs two FormatSpec tokens as key and value and renders them as key=value text.
 */
package app.format;

public class KeyValuePair {
    private FormatSpec first;
    private FormatSpec second;

    public KeyValuePair(FormatSpec first, FormatSpec second) {
        this.first = first;
        this.second = second;
    }

    public FormatSpec getFirst() {
        return this.first;
    }

    public FormatSpec getSecond() {
        return this.second;
    }

    public String toString() {
        String key;
        if (this.first != null) {
            key = this.first.toString();
        } else {
            key = "";
        }
        String value;
        if (this.second != null) {
            value = this.second.toString();
        } else {
            value = "";
        }
        // An empty or null value prints just the key with no equals sign. A null key with a value
        // prints "=value".
        if (value.length() != 0)
            return key + "=" + value;
        return key;
    }

    /**
     * Marker type that FormatSpec implements.
     */
    public static interface Token {
    }
}
