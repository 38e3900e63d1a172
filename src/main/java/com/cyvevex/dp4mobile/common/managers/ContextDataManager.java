/*
 * Holds one string per Type in a single static map shared by every caller, each method locking the
 * class, so a value stored at one step of a flow can be read at a later step, even on another
 * thread, until it is removed or initialize() empties the map.
 */
package com.cyvevex.dp4mobile.common.managers;

import java.util.EnumMap;
import java.util.Map;

/**
 * The values a flow collects along the way (activation code, serial number, nonce, challenge
 * and so on), kept until the flow removes them.
 */
public final class ContextDataManager {
    public enum Type { ACTIVATION_CODE, SERIAL_NUMBER, CLIENT_NONCE, FULL_ACTIVATION_DATA, ERC, USER_ID, CHALLENGE }

    public enum Origin { SERVER }

    private static final Map<Type, String> values = new EnumMap<>(Type.class);

    private ContextDataManager() {
    }

    /** Starts with no values. */
    public static synchronized void initialize() {
        values.clear();
    }

    public static synchronized void store(String value, Type type, Origin origin) {
        // A second store for the same type replaces the first value.
        values.put(type, value);
    }

    public static synchronized void remove(Type type) {
        values.remove(type);
    }

    /** The value kept for the type, or null. */
    public static synchronized String get(Type type) {
        return values.get(type);
    }
}
