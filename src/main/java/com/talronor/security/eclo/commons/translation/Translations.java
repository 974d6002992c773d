package com.talronor.security.eclo.commons.translation;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Texts of the shared Swing helpers (SwingUtils, LoadingDialog). The bundle is loaded for the
 * default locale at the time of initInstance, so a language change needs another initInstance.
 */
public class Translations {
    private static final Logger log = LoggerFactory.getLogger(Translations.class);
    private static volatile ResourceBundle bundle;

    private Translations() {
    }

    /**
     * Loads (or reloads) the bundle. A missing bundle is only logged: texts then fall back to
     * their keys.
     */
    public static void initInstance(String bundleBaseName) {
        try {
            bundle = ResourceBundle.getBundle(bundleBaseName);
        } catch (MissingResourceException e) {
            log.error("Translations bundle not found: " + bundleBaseName);
        }
    }

    /**
     * Returns the text for key, or the key itself when there is no bundle or no such key.
     */
    public static String getString(String key) {
        ResourceBundle b = bundle;
        if (b != null && b.containsKey(key))
            return b.getString(key);
        return key;
    }
}
