/*
 * Loads key-value configuration from a stream supplied by a subclass and lets callers look values
 * up statically through the shared instance. load must run on the installed instance before
 * lookups find anything. While instance is null, getProperty answers null for every name.
 */
package lib.mobile.core.base.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import lib.mobile.core.base.errors.ApplicationException;

/**
 * The application's static configuration: one set of properties, read by load() from the stream
 * the installed subclass opens, and looked up by name through getProperty.
 */
public abstract class StaticProperties {
    protected static StaticProperties instance;
    private final Properties properties = new Properties();

    public static StaticProperties getInstance() {
        return instance;
    }

    public void load() throws ApplicationException {
        // The stream is closed after loading and a read failure is wrapped in
        // ApplicationException. A second load adds to the same set and overwrites matching keys
        // rather than clearing it.
        try (InputStream in = openStream()) {
            properties.load(in);
        } catch (IOException e) {
            throw new ApplicationException("Unable to read static properties file", e);
        }
    }

    /** The named property, or null when it is not set or nothing is loaded. */
    public static String getProperty(String name) {
        return instance == null ? null : instance.properties.getProperty(name);
    }

    protected abstract InputStream openStream() throws ApplicationException;
}
