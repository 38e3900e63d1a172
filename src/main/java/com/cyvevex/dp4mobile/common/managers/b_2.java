package com.cyvevex.dp4mobile.common.managers;

import android.content.res.AssetManager;

import app.common.errors.CoreException;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Source of the server public keys that PinnedTrustManager pins: the PEM blocks of the asset
 * conf/pins.pem ('#' lines and blank lines between blocks are ignored), read through the
 * application's asset manager. Field a holds the installed source; e() installs this one when
 * none is.
 */
public class b_2 {
    public static final String PINS_ASSET = "conf/pins.pem";
    public static b_2 a;

    public static b_2 e() {
        if (a == null)
            a = new b_2();
        return a;
    }

    /** Each PEM block of the asset, from its BEGIN line to its END line, lines joined by '\n'. */
    public List<String> d() throws CoreException {
        AssetManager assets = DPMobileApplication.getAssets2();
        if (assets == null)
            throw new CoreException("No assets to read " + PINS_ASSET + " from");
        List<String> keys = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open(PINS_ASSET), StandardCharsets.US_ASCII))) {
            StringBuilder block = null;
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                if (block == null && (line.isEmpty() || line.startsWith("#")))
                    continue;
                block = block == null ? new StringBuilder(line) : block.append('\n').append(line);
                if (line.startsWith("-----END")) {
                    keys.add(block.toString());
                    block = null;
                }
            }
            if (block != null)
                keys.add(block.toString());
        } catch (IOException ex) {
            throw new CoreException("Unable to read " + PINS_ASSET, ex);
        }
        return keys;
    }
}
