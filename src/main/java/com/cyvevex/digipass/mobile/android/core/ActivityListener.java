package com.cyvevex.digipass.mobile.android.core;

/**
 * Marks the activity that hosts the app's screens.
 */
public interface ActivityListener {
}
