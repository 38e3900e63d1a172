/*
 * Holds one formatted text token: a value string, its TextCodec-encoded form, three boolean flags
 * and two single-character codes. The constructors go one way: they take encoded data and decode
 * it into the value with a mode-dependent TextCodec routine. parse goes the other way: it strips
 * leading %%X markers from plain text into flags and codes, then encodes what remains. toString
 * writes the flags and codes back as markers in the same syntax parse reads, followed by the
 * value. Bad codes, markers or modes fail with a CodedException.
 */
package app.format;

import lib.mobile.text.codec.impl.TextCodec;
import app.error.CodedException;

public class FormatSpec implements KeyValuePair.Token {
    private String encoded;
    private boolean flagA;
    private boolean flagI;
    private boolean flagS;
    private int mode; /* Codec mode */
    /**
     * firstCode is one of space, B, G, K or R, and secondCode is one of space, L, C or D. A space
     * means none and toString leaves it out.
     */
    private char firstCode;
    private char secondCode;
    private String value;

    /**
     * Used by the constructors directly; parse catches the -4840 and reports its own -4841
     * instead.
     */
    private void setFirstCode(char c) throws CodedException {
        if (c == ' ' || c == 'B' || c == 'G' || c == 'K' || c == 'R')
            this.firstCode = c;
        else
            throw new CodedException(-4840);
    }


    private void setSecondCode(char c) throws CodedException {
        if (c == ' ' || c == 'L' || c == 'C' || c == 'D')
            this.secondCode = c;
        else
            throw new CodedException(-4839);
    }

    public FormatSpec(String data, boolean monospace, boolean italic, boolean large, char first, char second, int mode) throws CodedException {
        this.flagS = monospace;
        this.flagI = italic;
        this.flagA = large;
        setFirstCode(first);
        setSecondCode(second);
        this.encoded = data;
        // Accepts only modes 0 to 3, whose binary forms have at most two digits. Mode 4 gives
        // "100", and any negative mode gives a 32-digit string, so both throw -4820.
        if (Integer.toBinaryString(mode).length() > 2)
            throw new CodedException(-4820);
        switch (mode) {
            case 1:
                this.value = TextCodec.decodeMode1(data);
                break;
            case 2:
                this.value = TextCodec.decodeMode2(data);
                break;
            case 3:
                this.value = TextCodec.decodeMode3(data);
                break;
            // After the check above, only mode 0 reaches the plain decode.
            default:
                this.value = TextCodec.decode(data);
                break;
        }
        this.mode = mode;
    }

    public char getSecondCode() {
        return this.secondCode;
    }

    public boolean isFlagS() {
        return this.flagS;
    }

    public boolean isFlagA() {
        return this.flagA;
    }

    public boolean isFlagI() {
        return this.flagI;
    }

    public String toString() {
        // Markers come out in the fixed order S, I, A, first code, second code, then the value.
        // For example, flagS and flagA with first code R and value abc give %%S%%A%%Rabc.
        StringBuffer stringBuffer = new StringBuffer();
        if (this.flagS)
            stringBuffer.append("%%S");
        if (this.flagI)
            stringBuffer.append("%%I");
        if (this.flagA)
            stringBuffer.append("%%A");
        char c = this.firstCode;
        if (c == 'B' || c == 'G' || c == 'K' || c == 'R') {
            stringBuffer.append("%%");
            stringBuffer.append(this.firstCode);
        }
        c = this.secondCode;
        if (c == 'C' || c == 'D' || c == 'L') {
            stringBuffer.append("%%");
            stringBuffer.append(this.secondCode);
        }
        stringBuffer.append(this.value);
        return stringBuffer.toString();
    }

    public static FormatSpec parse(String data, int mode) throws CodedException {
        // Null is treated as empty text, which has no markers and so yields the blank defaults
        // with an empty value.
        if (data == null)
            data = "";
        // Validity is checked on the whole input, markers included, before anything is stripped.
        if (!TextCodec.isValid(data))
            throw new CodedException(TextCodec.INVALID_TEXT);
        // Starts from the blank spec (no flags, both codes space) and fills in only what the
        // markers set.
        FormatSpec formatSpec = new FormatSpec();
        while (true) {
            int i = data.indexOf("%%");
            if (i != -1) {
                // Each leading three-character "%%X" marker sets a flag or a code
                if (i == 0 && data.length() >= 3) {
                    char c = data.charAt(2);
                    switch (c) {
                        // Any other letter after %% is rejected. A repeated marker just sets the
                        // flag again or overwrites the code, so %%G%%R leaves firstCode R.
                        default:
                            throw new CodedException(-4841);
                        case 'G':
                        case 'K':
                        case 'R':
                            try {
                                formatSpec.setFirstCode(c);
                                data = data.substring(3);
                            } catch (CodedException codedException) {
                                // The setter's code is replaced so that every marker error reports
                                // -4841.
                                throw new CodedException(-4841);
                            }
                            continue;
                        case 'B':
                            try {
                                formatSpec.setFirstCode(c);
                                data = data.substring(3);
                            } catch (CodedException codedException) {
                                throw new CodedException(-4841);
                            }
                            continue;
                        case 'S':
                            formatSpec.flagS = true;
                            data = data.substring(3);
                            continue;
                        case 'A':
                            formatSpec.flagA = true;
                            data = data.substring(3);
                            continue;
                        case 'I':
                            formatSpec.flagI = true;
                            data = data.substring(3);
                            continue;
                        case 'L':
                            try {
                                formatSpec.setSecondCode(c);
                                data = data.substring(3);
                            } catch (CodedException codedException) {
                                throw new CodedException(-4841);
                            }
                            continue;
                        case 'C':
                        case 'D':
                            try {
                                formatSpec.setSecondCode(c);
                                data = data.substring(3);
                            } catch (CodedException codedException) {
                                throw new CodedException(-4841);
                            }
                            continue;
                    }
                }
                // Reached when %% occurs anywhere but as a full leading marker, as in abc%%S or a
                // bare %%, so a parsed value never contains %%.
                throw new CodedException(-4841);
            }
            // Once no %% remains, the rest is the value. Unlike the constructor, parse does not
            // range-check mode: anything other than 1, 2 or 3 uses plain encode.
            formatSpec.value = data;
            formatSpec.mode = mode;
            switch (mode) {
                case 1:
                    formatSpec.encoded = TextCodec.encodeMode1(data);
                    return formatSpec;
                case 2:
                    formatSpec.encoded = TextCodec.encodeMode2(data);
                    return formatSpec;
                case 3:
                    formatSpec.encoded = TextCodec.encodeMode3(data);
                    return formatSpec;
                default:
                    formatSpec.encoded = TextCodec.encode(data);
                    return formatSpec;
            }
        }
    }

    public char getFirstCode() {
        return this.firstCode;
    }

    public FormatSpec(String data, boolean monospace, boolean italic, boolean large, char first, char second) throws CodedException {
        // Mode 0, the plain TextCodec decode.
        this(data, monospace, italic, large, first, second, 0);
    }

    public FormatSpec(String data, char first) throws CodedException {
        this(data, false, false, false, first, ' ');
    }

    public FormatSpec() throws CodedException {
        // Blank spec: empty data decoded in mode 0, no flags, both codes space. parse builds on
        // this.
        this("", ' ');
    }

    public String getEncoded() {
        return this.encoded;
    }
}
