/*
 * Abstract source of the OS version, installed by the Android side in the static field instance.
 */
package com.cyvevex.dp4mobile.common.managers;

/**
 * The operating system's version, from the installed Android side (OsVersionProvider).
 */
public abstract class OsVersion {
    public static OsVersion instance;

    /** The OS release text, e.g. "15". */
    public abstract String getRelease();

    public abstract int b();
}
