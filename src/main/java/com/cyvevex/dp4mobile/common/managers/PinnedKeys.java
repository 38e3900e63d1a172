/*
 * Reads the asset again on every getPublicKeys() call and splits it into PEM blocks line by line;
 * a subclass set in instance can supply the keys another way.
 */
package com.cyvevex.dp4mobile.common.managers;

import app.common.errors.CoreException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lib.mobile.android.client.common.services.ResourceServices;

/**
 * Source of the server public keys that PinnedTrustManager pins: the PEM blocks of the asset
 * conf/pins.pem ('#' lines and blank lines between blocks are ignored), read through
 * ResourceServices. Field instance holds the installed source; getInstance() installs this one
 * when none is.
 */
public class PinnedKeys {
    public static final String PINS_ASSET = "conf/pins.pem";
    public static PinnedKeys instance;

    public static PinnedKeys getInstance() {
        if (instance == null)
            instance = new PinnedKeys();
        return instance;
    }

    /** Each PEM block of the asset, from its BEGIN line to its END line, lines joined by '\n'. */
    public List<String> getPublicKeys() throws CoreException {
        String text;
        try {
            text = ResourceServices.readAsset(PINS_ASSET);
        } catch (IOException | RuntimeException ex) {
            // Read failures, runtime ones included, come out as a CoreException.
            throw new CoreException("Unable to read " + PINS_ASSET, ex);
        }
        List<String> keys = new ArrayList<>();
        StringBuilder block = null;
        for (String line : text.split("\n")) {
            // Trimming also drops a trailing '\r', so files with CRLF line endings give the same
            // blocks.
            line = line.trim();
            // Comment and blank lines are skipped only outside a block; inside one they are kept
            // as block lines.
            if (block == null && (line.isEmpty() || line.startsWith("#")))
                continue;
            block = block == null ? new StringBuilder(line) : block.append('\n').append(line);
            if (line.startsWith("-----END")) {
                keys.add(block.toString());
                block = null;
            }
        }
        // A block with no END line at the end of the text is still returned as it is, and an empty
        // asset gives an empty list.
        if (block != null)
            keys.add(block.toString());
        return keys;
    }
}
