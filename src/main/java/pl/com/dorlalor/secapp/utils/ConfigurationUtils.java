package pl.com.dorlalor.secapp.utils;

import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.provider.impl.UserConfiguration;
import pl.com.dorlalor.secapp.beans.AppSettingsBean;
import pl.com.dorlalor.secapp.websocket.commandArgs.RunArguments;
import pl.com.dorlalor.utils.ComponentUtils;

/**
 * The application settings (service addresses, LDAP, multiple-signature default). They are kept
 * in a properties file next to the user configuration file, named after it with
 * "-settings.properties" in place of ".properties", so each mode and the test version have their
 * own.
 */
public class ConfigurationUtils {

    private static final Logger log = LoggerFactory.getLogger(ConfigurationUtils.class);

    /** Classpath names of the HTTPS/WSS keystores (JKS, password CHANGEME). */
    public static final String TEST_JKS = "secappTest.jks";
    public static final String PROD_JKS = "secapp.jks";

    /** The current settings; null until readAppCfg has run. */
    public static AppSettingsBean appCfg = null;

    private static final String KEY_LDAP_HOST = "ldapHost";
    private static final String KEY_LDAP_PORT = "ldapPort";
    private static final String KEY_LDAP_LOGIN = "ldapLogin";
    private static final String KEY_LDAP_PASS = "ldapPass";
    private static final String KEY_LDAP_BASE_DN = "ldapBaseDN";
    private static final String KEY_LDAP_LIMIT = "ldapLimit";
    private static final String KEY_LDAP_SECURED = "ldapSecured";
    private static final String KEY_WS_ADDRESS = "sopelWSAddress";
    private static final String KEY_TSA_ADDRESS = "tsaAddress";
    private static final String KEY_MULTIPLE_SIGNATURE = "multipleSignatureDefault";

    /**
     * Loads the settings file, then lets the -tsa, -wsdl and -ldap* options override what it
     * says. A missing or unreadable file leaves the defaults (nothing set, no multiple signature,
     * unsecured LDAP). The owner is not used; errors are only logged, so startup goes on.
     */
    public static void readAppCfg(JFrame owner) {
        AppSettingsBean cfg = new AppSettingsBean();
        cfg.isSecured = false;
        cfg.isMultipleSignatureDefault = false;

        File file = getSettingsFile();
        if (file.isFile()) {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
                cfg.ldapHost = p.getProperty(KEY_LDAP_HOST);
                cfg.ldapPort = parseInteger(p.getProperty(KEY_LDAP_PORT));
                cfg.ldapLogin = p.getProperty(KEY_LDAP_LOGIN);
                cfg.ldapPass = p.getProperty(KEY_LDAP_PASS);
                cfg.ldapbaseDN = p.getProperty(KEY_LDAP_BASE_DN);
                Integer limit = parseInteger(p.getProperty(KEY_LDAP_LIMIT));
                cfg.ldapLimit = limit == null ? 0 : limit;
                cfg.isSecured = Boolean.parseBoolean(p.getProperty(KEY_LDAP_SECURED));
                cfg.sopelWSAddress = p.getProperty(KEY_WS_ADDRESS);
                cfg.TSAAddress = p.getProperty(KEY_TSA_ADDRESS);
                cfg.isMultipleSignatureDefault = Boolean.parseBoolean(p.getProperty(KEY_MULTIPLE_SIGNATURE));
            } catch (IOException | IllegalArgumentException e) {
                log.error("Could not read the settings file " + file + ": " + e.getMessage());
            }
        } else {
            log.info("No settings file " + file + ", default settings are used");
        }

        RunArguments args = RunArguments.getInstance();
        if (args.getTsaAddress() != null)
            cfg.TSAAddress = args.getTsaAddress();
        if (args.getWsdlAddress() != null)
            cfg.sopelWSAddress = args.getWsdlAddress();
        if (args.getLdapHost() != null)
            cfg.ldapHost = args.getLdapHost();
        if (args.getLdapPort() != null)
            cfg.ldapPort = args.getLdapPort();
        if (args.getLdapBaseDn() != null)
            cfg.ldapbaseDN = args.getLdapBaseDn();
        if (args.getLdapLimit() != null)
            cfg.ldapLimit = args.getLdapLimit();
        // Connection type 0 is a plain connection, any other value a secured one.
        if (args.getLdapConnectionType() != null)
            cfg.isSecured = args.getLdapConnectionType() != 0;

        appCfg = cfg;
    }

    public static boolean isMultipleSignatureDefault() {
        return appCfg != null && Boolean.TRUE.equals(appCfg.isMultipleSignatureDefault);
    }

    /**
     * Null when no TSA address is set (empty or blank counts as not set).
     */
    public static String getTSAAddress() {
        return appCfg == null ? null : emptyToNull(appCfg.TSAAddress);
    }

    /**
     * Address of the verification service; null when not set (empty or blank counts as not set).
     */
    public static String getWSWERAddress() {
        return appCfg == null ? null : emptyToNull(appCfg.sopelWSAddress);
    }

    /**
     * Host, a port from 1 to 65535 and a base DN are needed; login and password may be empty
     * (anonymous bind).
     */
    public static boolean isCorrectLDAPConfiguration() {
        return appCfg != null
                && emptyToNull(appCfg.ldapHost) != null
                && appCfg.ldapPort != null && appCfg.ldapPort > 0 && appCfg.ldapPort <= 65535
                && emptyToNull(appCfg.ldapbaseDN) != null;
    }

    /**
     * Saves all the settings (not only LDAP) and makes them the current ones. A TSA or service
     * address that is set must be an http or https URL; otherwise, or when the file cannot be
     * written, a message is shown over parent, nothing changes and false is returned.
     */
    public static boolean writeLdapConfig(Container parent, AppSettingsBean cfg) {
        ResourceBundle bundle = ResourceBundle.getBundle("serverstatusform");
        if (!isHttpUrlOrEmpty(cfg.TSAAddress)) {
            showError(parent, bundle.getString("SignForm.badTSAAddress"), bundle);
            return false;
        }
        if (!isHttpUrlOrEmpty(cfg.sopelWSAddress)) {
            showError(parent, bundle.getString("VerifForm.wrongWSWERAddress"), bundle);
            return false;
        }

        Properties p = new Properties();
        putIfSet(p, KEY_LDAP_HOST, cfg.ldapHost);
        putIfSet(p, KEY_LDAP_PORT, cfg.ldapPort == null ? null : cfg.ldapPort.toString());
        putIfSet(p, KEY_LDAP_LOGIN, cfg.ldapLogin);
        putIfSet(p, KEY_LDAP_PASS, cfg.ldapPass);
        putIfSet(p, KEY_LDAP_BASE_DN, cfg.ldapbaseDN);
        p.setProperty(KEY_LDAP_LIMIT, String.valueOf(cfg.ldapLimit));
        p.setProperty(KEY_LDAP_SECURED, String.valueOf(Boolean.TRUE.equals(cfg.isSecured)));
        putIfSet(p, KEY_WS_ADDRESS, cfg.sopelWSAddress);
        putIfSet(p, KEY_TSA_ADDRESS, cfg.TSAAddress);
        p.setProperty(KEY_MULTIPLE_SIGNATURE, String.valueOf(Boolean.TRUE.equals(cfg.isMultipleSignatureDefault)));

        File file = getSettingsFile();
        try {
            if (file.getParentFile() != null)
                file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                p.store(out, "SecApp settings");
            }
        } catch (IOException e) {
            log.error("Could not write the settings file " + file, e);
            showError(parent, e.toString(), bundle);
            return false;
        }

        if (cfg.isSecured == null)
            cfg.isSecured = false;
        if (cfg.isMultipleSignatureDefault == null)
            cfg.isMultipleSignatureDefault = false;
        appCfg = cfg;
        log.info("Settings saved to " + file);
        return true;
    }

    private static File getSettingsFile() {
        File userCfg = new File(UserConfiguration.getInstance().getEnigmaPropertiesPath()).getAbsoluteFile();
        String name = userCfg.getName().replaceFirst("\\.properties$", "") + "-settings.properties";
        return new File(userCfg.getParentFile(), name);
    }

    private static boolean isHttpUrlOrEmpty(String address) {
        if (emptyToNull(address) == null)
            return true;
        try {
            String protocol = new URL(address.trim()).getProtocol();
            return protocol.equals("http") || protocol.equals("https");
        } catch (MalformedURLException e) {
            return false;
        }
    }

    private static void showError(Container parent, String message, ResourceBundle bundle) {
        JOptionPane.showMessageDialog(parent, ComponentUtils.wrapTextToMainWindowWidth(message),
                bundle.getString("ServerStatusForm.error"), JOptionPane.ERROR_MESSAGE);
    }

    private static void putIfSet(Properties p, String key, String value) {
        if (value != null)
            p.setProperty(key, value);
    }

    private static Integer parseInteger(String value) {
        if (emptyToNull(value) == null)
            return null;
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            log.error("Not a number in the settings file: " + value);
            return null;
        }
    }

    private static String emptyToNull(String value) {
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }
}
