/*
 * Checks ConfigurationUtils' static appCfg, which is saved to and read from a
 * "-settings.properties" file named after the user configuration's properties file. Each test
 * first deletes that file and gives RunArguments an empty command line, so no earlier file or
 * options carry over. The tests cover the round trip of saved settings with command-line options
 * layered on top, the defaults when there is no file, blank addresses, the refusal of an address
 * without a scheme, and the rule for a complete LDAP configuration.
 */
package pl.com.dorlalor.secapp.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import pl.com.dorlalor.provider.impl.Dialogs;
import pl.com.dorlalor.provider.impl.UserConfiguration;
import pl.com.dorlalor.secapp.beans.AppSettingsBean;
import pl.com.dorlalor.secapp.websocket.commandArgs.RunArguments;

/**
 * The settings kept beside the user configuration, as the settings dialogs save them and the
 * start reads them.
 */
@Timeout(value = 60, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ConfigurationUtilsTest {

    /**
     * Derived from the user configuration path, e.g. enigmaProviderSecAppSettingsTest.properties
     * gives enigmaProviderSecAppSettingsTest-settings.properties in the same folder.
     */
    private File settingsFile;

    @BeforeEach
    void noSettingsYet() throws Exception {
        UserConfiguration cfg = UserConfiguration.getInstance("enigmaProviderSecAppSettingsTest.properties", true, false);
        settingsFile = new File(cfg.getEnigmaPropertiesPath().replace(".properties", "-settings.properties"));
        // The result is ignored; when no file is there yet, delete returns false.
        settingsFile.delete();
        RunArguments.getInstance().parseArguments(new String[0]);
    }

    @Test
    void savedSettingsAreReadBackWithTheCommandLineOptionsOnTop() throws Exception {
        AppSettingsBean saved = new AppSettingsBean();
        saved.TSAAddress = "http://127.0.0.1:3180/";
        saved.sopelWSAddress = "https://127.0.0.1:8443/wer?wsdl";
        saved.ldapHost = "127.0.0.1";
        saved.ldapPort = 389;
        // '=' and '#' have special meaning in properties files, so this value checks that the
        // saved password survives the round trip unchanged.
        saved.ldapPass = "p=ss#1";
        saved.ldapbaseDN = "dc=test";
        saved.ldapLimit = 50;
        saved.isSecured = false;
        saved.isMultipleSignatureDefault = true;
        // A successful write returns true and makes the saved object itself the current settings.
        assertTrue(ConfigurationUtils.writeLdapConfig(null, saved));
        assertSame(saved, ConfigurationUtils.appCfg);

        // These options are set only after saving, so they must override what the file holds.
        RunArguments.getInstance().parseArguments(new String[] { "-tsa", "http://127.0.0.1:3181/", "-ldapport", "1389",
                "-ldapconnectiontype", "1" });
        ConfigurationUtils.readAppCfg(null);

        AppSettingsBean read = ConfigurationUtils.appCfg;
        assertEquals("http://127.0.0.1:3181/", ConfigurationUtils.getTSAAddress());
        assertEquals("https://127.0.0.1:8443/wer?wsdl", ConfigurationUtils.getWSWERAddress());
        assertEquals(1389, read.ldapPort);
        // Connection type 1 turns on isSecured even though false was saved.
        assertTrue(read.isSecured);
        assertEquals("p=ss#1", read.ldapPass);
        assertEquals(50, read.ldapLimit);
        // Comes from the file, since no option sets it.
        assertTrue(ConfigurationUtils.isMultipleSignatureDefault());
        assertTrue(ConfigurationUtils.isCorrectLDAPConfiguration());
    }

    @Test
    void withoutSettingsFileNothingIsSetAndFlagsAreFalse() {
        // Without a file, reading still leaves a settings object in place, with null addresses and
        // false flags.
        ConfigurationUtils.readAppCfg(null);

        assertNull(ConfigurationUtils.getTSAAddress());
        assertNull(ConfigurationUtils.getWSWERAddress());
        assertFalse(ConfigurationUtils.isMultipleSignatureDefault());
        assertFalse(ConfigurationUtils.appCfg.isSecured);
        assertFalse(ConfigurationUtils.isCorrectLDAPConfiguration());
    }

    @Test
    void blankAddressesCountAsNotSet() {
        ConfigurationUtils.readAppCfg(null);
        // A blank or empty address is reported as unset, that is, null.
        ConfigurationUtils.appCfg.TSAAddress = " ";
        ConfigurationUtils.appCfg.sopelWSAddress = "";

        assertNull(ConfigurationUtils.getTSAAddress());
        assertNull(ConfigurationUtils.getWSWERAddress());
    }

    @Test
    void addressWithoutHttpIsRefusedAndNothingIsSaved() throws Exception {
        ConfigurationUtils.readAppCfg(null);
        AppSettingsBean current = ConfigurationUtils.appCfg;
        AppSettingsBean edited = new AppSettingsBean();
        // An address with no http scheme.
        edited.TSAAddress = "127.0.0.1:3180";

        // The script answers the message dialog shown on refusal; it starts before writeLdapConfig
        // blocks on that dialog.
        CompletableFuture<Void> user = Dialogs.play(() -> Dialogs.answer(0));
        assertFalse(ConfigurationUtils.writeLdapConfig(null, edited));
        Dialogs.finish(user);

        // The refused settings neither replace the current object nor get written to the file.
        assertSame(current, ConfigurationUtils.appCfg);
        assertFalse(settingsFile.exists());
    }

    @Test
    void ldapNeedsHostBaseDnAndPortInRange() {
        ConfigurationUtils.readAppCfg(null);
        AppSettingsBean cfg = ConfigurationUtils.appCfg;
        cfg.ldapHost = "127.0.0.1";
        cfg.ldapbaseDN = "dc=test";
        // 65536 is one past the largest TCP port, 65535, so the configuration is incomplete; 636
        // is in range.
        cfg.ldapPort = 65536;
        assertFalse(ConfigurationUtils.isCorrectLDAPConfiguration());
        cfg.ldapPort = 636;
        assertTrue(ConfigurationUtils.isCorrectLDAPConfiguration());
        // A blank base DN makes the configuration incomplete again.
        cfg.ldapbaseDN = " ";
        assertFalse(ConfigurationUtils.isCorrectLDAPConfiguration());
    }
}
