/*
 * Each subclass registers as a side effect of construction. The constructor posts register() to
 * the main looper, so even when built on the main thread, the call runs after every constructor in
 * the chain has finished.
 */
package com.cyvevex.dp4mobile.common.managers;

import android.os.Handler;
import android.os.Looper;

/**
 * Base of the push-notification registration the app installs at start. Registration
 * ({@link #register()}) runs on the main thread once the installing code (Application.onCreate)
 * has returned, so the subclass is fully built.
 */
public abstract class PushRegistration {
    /** The installed registration. */
    protected static PushRegistration instance;

    protected PushRegistration() {
        new Handler(Looper.getMainLooper()).post(this::register);
    }

    /** Registers the app with the push service, or skips when it cannot. */
    protected abstract void register();
}
