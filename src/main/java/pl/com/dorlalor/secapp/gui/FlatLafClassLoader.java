package pl.com.dorlalor.secapp.gui;

import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Installs the FlatLaf light look and feel, loaded by class name.
 */
public class FlatLafClassLoader {
    private static final Logger log = LoggerFactory.getLogger(FlatLafClassLoader.class);
    private static final String FLAT_LIGHT_LAF = "com.formdev.flatlaf.FlatLightLaf";

    private FlatLafClassLoader() {
    }

    /**
     * On failure the current look and feel stays and the error is only logged.
     */
    public static void loadFlatLightLaf() {
        try {
            UIManager.setLookAndFeel(FLAT_LIGHT_LAF);
        } catch (Exception e) {
            log.error("An error occurred while loading look and feel " + FLAT_LIGHT_LAF, e);
        }
    }
}
