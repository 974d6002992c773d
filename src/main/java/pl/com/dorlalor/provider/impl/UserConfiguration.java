/*
 * Keeps the user's settings as a Properties table read from one file in the settings folder and
 * written back only by save. One shared instance is kept: getInstance() loads the default file on
 * first use, while getInstance(name, reload, createIfMissing) replaces the instance when another
 * file or a reload is asked for. Typed getters read trimmed strings, treat blank values as absent
 * and fall back to defaults for missing or unparsable values; setters change only memory until
 * save. load fills in defaults for screenScale and scaleMultiplier and records whether the file
 * lacked them, a flag a successful save clears.
 */
package pl.com.dorlalor.provider.impl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.utils.OsUtils;

/**
 * The user's settings, kept as a .properties file in the folder ".secapp" under the user's home
 * (e.g. ~/.secapp/enigmaProviderSecApp.properties). The key source is chosen by editing the file:
 * selectedType=JKS with jksFilePath, selectedType=PKCS11 with pkcs11LibraryPath, or
 * selectedType=CSP (Windows only).
 */
public class UserConfiguration {

    private static final Logger log = LoggerFactory.getLogger(UserConfiguration.class);

    public enum ProviderType {
        PROVIDER_TYPE_NOT_SELECTED, PROVIDER_TYPE_JKS, PROVIDER_TYPE_CSP, PROVIDER_TYPE_PKCS11
    }

    public enum AppletType {
        DESKTOP, SERVER, CERTSIGN
    }

    public enum Language {
        EN, PL, NOTSET
    }

    public static final String CONFIG_FOLDER = ".secapp";
    public static final String DEFAULT_FILE_NAME = "enigmaProviderSecApp.properties";

    private static final String SELECTED_TYPE = "selectedType";
    private static final String JKS_FILE_PATH = "jksFilePath";
    private static final String PKCS11_PATH = "pkcs11LibraryPath";
    private static final String RSA_KEY_LENGTH = "rsaKeyLength";
    private static final String CERT_SIGN = "certSign";
    private static final String CERT_ENC = "certEnc";
    private static final String APPLET_TYPE = "appletType";
    private static final String LANGUAGE = "language";
    private static final String SCREEN_SCALE = "screenScale";
    private static final String SCALE_MULTIPLIER = "scaleMultiplier";

    private static final int DEFAULT_RSA_KEY_LENGTH = 2048;

    /**
     * The shared instance; getInstance may replace it, so a caller holding an older reference
     * keeps working on the previous file's settings.
     */
    private static UserConfiguration instance = null;

    private final File file;
    private final Properties properties = new Properties();
    /**
     * True while the file as read had no screenScale value; set by load and cleared by a
     * successful save.
     */
    private boolean screenScaleNull;
    private boolean scaleMultiplierNull;

    private UserConfiguration(String propertiesFileName) {
        // For example, user.home "/home/ola" with the default name gives
        // /home/ola/.secapp/enigmaProviderSecApp.properties; loading at once makes a new instance
        // ready to use.
        this.file = new File(new File(System.getProperty("user.home"), CONFIG_FOLDER), propertiesFileName);
        load();
    }

    /**
     * The settings loaded so far, or those of the default file when none were loaded yet.
     */
    public static synchronized UserConfiguration getInstance() {
        if (instance == null) {
            instance = new UserConfiguration(DEFAULT_FILE_NAME);
        }
        return instance;
    }

    /**
     * The settings of the given file.
     *
     * @param propertiesFileName file name in the settings folder
     * @param reload read the file again even if it is the one already loaded
     * @param createIfMissing write a file with the defaults at once when there is none
     */
    public static synchronized UserConfiguration getInstance(String propertiesFileName, boolean reload,
            boolean createIfMissing) {
        // A new instance is made when there is none, on reload, or when the name differs from the
        // current file's; only the name is compared, since every file lives in the same folder.
        if (instance == null || reload || !instance.file.getName().equals(propertiesFileName)) {
            instance = new UserConfiguration(propertiesFileName);
        }
        // The file written holds the current properties, including the screenScale and
        // scaleMultiplier defaults that load added.
        if (createIfMissing && !instance.file.exists()) {
            instance.save();
        }
        return instance;
    }

    private synchronized void load() {
        properties.clear();
        if (file.isFile()) {
            try (InputStream in = Files.newInputStream(file.toPath())) {
                properties.load(in);
                log.debug("load. user configuration read from " + file.getAbsolutePath());
            } catch (IOException e) {
                log.error("load. cannot read user configuration " + file.getAbsolutePath(), e);
            }
        } else {
            log.info("load. no user configuration in " + file.getAbsolutePath() + ", defaults are used");
        }
        // The flags are computed before the defaults are inserted, so they describe the file;
        // afterwards both keys are always present in memory. For example, "scaleMultiplier=  "
        // counts as missing and becomes "1.0".
        screenScaleNull = isEmpty(properties.getProperty(SCREEN_SCALE));
        scaleMultiplierNull = isEmpty(properties.getProperty(SCALE_MULTIPLIER));
        if (screenScaleNull) {
            properties.setProperty(SCREEN_SCALE, "-1");
        }
        if (scaleMultiplierNull) {
            properties.setProperty(SCALE_MULTIPLIER, "1.0");
        }
    }

    /**
     * Writes the settings to the file; a failure is logged.
     */
    public synchronized void save() {
        try {
            // The settings folder is created when missing; the flags are cleared only after the
            // write succeeded, because only then are the defaults in the file.
            Files.createDirectories(file.getParentFile().toPath());
            try (OutputStream out = Files.newOutputStream(file.toPath())) {
                properties.store(out, "Security - user configuration");
            }
            screenScaleNull = false;
            scaleMultiplierNull = false;
        } catch (IOException e) {
            log.error("save. cannot write user configuration " + file.getAbsolutePath(), e);
        }
    }

    public synchronized String getEnigmaPropertiesPath() {
        return file.getAbsolutePath();
    }

    /**
     * The key source; CSP counts as not selected outside Windows, where its native libraries cannot
     * exist.
     */
    public synchronized ProviderType getSelectedType() {
        String value = get(SELECTED_TYPE);
        if (value == null) {
            return ProviderType.PROVIDER_TYPE_NOT_SELECTED;
        }
        // Example: " pkcs#11 " becomes "PKCS11" and then "PROVIDER_TYPE_PKCS11"; "jks" becomes
        // PROVIDER_TYPE_JKS. The root locale keeps upper-casing independent of the default locale.
        String name = value.trim().toUpperCase(Locale.ROOT).replace("#", "");
        if (!name.startsWith("PROVIDER_TYPE_")) {
            name = "PROVIDER_TYPE_" + name;
        }
        ProviderType type;
        try {
            type = ProviderType.valueOf(name);
        } catch (IllegalArgumentException e) {
            log.warn("getSelectedType. unknown key source: " + value);
            return ProviderType.PROVIDER_TYPE_NOT_SELECTED;
        }
        // The CSP check follows the name lookup, so a CSP value elsewhere than Windows is logged
        // as a wrong platform rather than as an unknown key source.
        if (type == ProviderType.PROVIDER_TYPE_CSP && OsUtils.getOperatingSystmeType() != OsUtils.OSType.Windows) {
            log.warn("getSelectedType. CSP/KSP key source is available on Windows only");
            return ProviderType.PROVIDER_TYPE_NOT_SELECTED;
        }
        return type;
    }

    public synchronized String getJksFilePath() {
        return get(JKS_FILE_PATH);
    }

    public synchronized String getPkcs11Path() {
        return get(PKCS11_PATH);
    }

    public synchronized int getRSAKeyLength() {
        // A missing or non-numeric value, for example "abc", gives 2048.
        return getInt(RSA_KEY_LENGTH, DEFAULT_RSA_KEY_LENGTH);
    }

    public synchronized String getCertSignAlias() {
        // Certificate keys are a prefix plus a suffix, for example certSignAlias or
        // certEncSubject; setCert writes the same five suffixes.
        return get(CERT_SIGN + "Alias");
    }

    public synchronized String getCertSignIssuer() {
        return get(CERT_SIGN + "Issuer");
    }

    public synchronized String getCertSignValidTo() {
        return get(CERT_SIGN + "ValidTo");
    }

    public synchronized String getCertSignSN() {
        return get(CERT_SIGN + "SN");
    }

    public synchronized String getCertSignSubject() {
        return get(CERT_SIGN + "Subject");
    }

    public synchronized void setCertSignAlias(String alias, String issuer, String validTo, String serialNumber,
            String subject) {
        setCert(CERT_SIGN, alias, issuer, validTo, serialNumber, subject);
    }

    public synchronized String getCertEncAlias() {
        return get(CERT_ENC + "Alias");
    }

    public synchronized void setCertEncAlias(String alias, String issuer, String validTo, String serialNumber,
            String subject) {
        setCert(CERT_ENC, alias, issuer, validTo, serialNumber, subject);
    }

    public synchronized AppletType getAppletType() {
        String value = get(APPLET_TYPE);
        if (value == null) {
            // A missing or unknown applet type gives null, whereas an unknown language gives
            // NOTSET.
            return null;
        }
        try {
            return AppletType.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            log.warn("getAppletType. unknown applet type: " + value);
            return null;
        }
    }

    public synchronized void setAppletType(AppletType appletType) {
        set(APPLET_TYPE, appletType == null ? null : appletType.name());
    }

    public synchronized Language getLastLanguage() {
        String value = get(LANGUAGE);
        if (value != null) {
            try {
                return Language.valueOf(value.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                log.warn("getLastLanguage. unknown language: " + value);
            }
        }
        return Language.NOTSET;
    }

    public synchronized void setLanguage(Language language) {
        set(LANGUAGE, language == null ? null : language.name());
    }

    /**
     * System screen scale in percent, -1 when not set.
     */
    public synchronized int getScreenScale() {
        // -1 means not set and matches the default that load writes.
        return getInt(SCREEN_SCALE, -1);
    }

    /**
     * Font size multiplier chosen with the font size buttons (1.0 for the standard size).
     */
    public synchronized double getScaleMultiplier() {
        try {
            // load always puts a value here, so the fallback covers text that is not a number, for
            // example "1,25", which gives 1.0.
            return Double.parseDouble(get(SCALE_MULTIPLIER));
        } catch (NumberFormatException | NullPointerException e) {
            return 1.0;
        }
    }

    public synchronized void setScaleMultiplier(double multiplier) {
        set(SCALE_MULTIPLIER, Double.toString(multiplier));
    }

    /**
     * True when the file had no screenScale value (the default was taken) and was not saved since.
     */
    public synchronized boolean wasScreenScaleNull() {
        return screenScaleNull;
    }

    public synchronized boolean wasScaleMultiplierNull() {
        return scaleMultiplierNull;
    }

    /**
     * Writes all five certificate keys together; a null argument removes its key rather than
     * storing the text "null".
     */
    private void setCert(String prefix, String alias, String issuer, String validTo, String serialNumber,
            String subject) {
        set(prefix + "Alias", alias);
        set(prefix + "Issuer", issuer);
        set(prefix + "ValidTo", validTo);
        set(prefix + "SN", serialNumber);
        set(prefix + "Subject", subject);
    }

    private String get(String key) {
        String value = properties.getProperty(key);
        // A blank value counts as absent and values are trimmed, so "  2048 " parses as 2048.
        return isEmpty(value) ? null : value.trim();
    }

    private int getInt(String key, int defaultValue) {
        String value = get(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            log.warn("getInt. not a number in " + key + ": " + value);
            return defaultValue;
        }
    }

    /**
     * Removing a key on null means save writes no entry for it and get then returns null.
     */
    private void set(String key, String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
