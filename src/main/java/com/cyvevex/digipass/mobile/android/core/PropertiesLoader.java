/*
 * StaticProperties subclass that reads conf/static.properties from the app's assets. install
 * replaces the shared StaticProperties instance, so later loads go through openStream here.
 */
package com.cyvevex.digipass.mobile.android.core;

import java.io.InputStream;

import lib.mobile.core.base.config.StaticProperties;
import lib.mobile.core.base.errors.ApplicationException;

public class PropertiesLoader
        extends StaticProperties {
    public static void install() {
        StaticProperties.instance = new PropertiesLoader();
    }

    @Override
    protected InputStream openStream()
            throws ApplicationException {
        try {
            // Needs the asset manager stored first. Otherwise the null dereference is caught and
            // wrapped as an ApplicationException.
            return DPMobileApplication.getAssetManager().open("conf/static.properties");
        }
        catch (Exception e) {
            throw new ApplicationException("Unable to read static properties file", e);
        }
    }
}
