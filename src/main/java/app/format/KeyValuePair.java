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

    /**
     * A null side counts as empty. The "=" is added only when the second side renders non-empty,
     * so a key with no value stays just the key.
     */
    public String toString() {
        String s;
        if (this.first != null) {
            s = this.first.toString();
        } else {
            s = "";
        }
        String s2;
        if (this.second != null) {
            s2 = this.second.toString();
        } else {
            s2 = "";
        }
        if (s2.length() != 0)
            return s + "=" + s2;
        return s;
    }

    public static interface Token {
    }
}
