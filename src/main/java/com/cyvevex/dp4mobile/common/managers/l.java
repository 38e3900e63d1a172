package com.cyvevex.dp4mobile.common.managers;

/**
 * The operating system's version, from the installed Android side (OsVersionProvider).
 */
public abstract class l {
    public static l a;

    /** The OS release text, e.g. "15". */
    public abstract String c();

    public abstract int b();
}
