package com.synolix.mythology.quiz.helpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's CMS constants: the settings in constants.properties beside this class, read once.
 */
public class Constants {

    /**
     * Loaded on the first getInstance; synchronized so two threads cannot both load it.
     */
    private static Constants instance;

    private final Properties values = new Properties();

    private Constants() {
        // Looked up in this class's package on the class path; a missing file gives a null stream.
        try (InputStream in = Constants.class.getResourceAsStream("constants.properties")) {
            values.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("constants.properties cannot be read", e);
        }
    }

    public static synchronized Constants getInstance() {
        if (instance == null) {
            instance = new Constants();
        }
        return instance;
    }

    /** The constant's value, or null when the app has none for key. */
    public String getValue(String key) {
        return values.getProperty(key);
    }
}
