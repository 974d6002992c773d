/*
 * Tests DESKTOP-window rules without opening a window. Font-size buttons are clicked on a panel,
 * and the saved scale is read back through a fresh UserConfiguration. An encryption-only
 * certificate in a temporary JKS must be found despite the signing filter, and the stored choice
 * must survive a reload. The log appender must write to its text area on the event thread, and
 * LDAPSettingsDialog.parseNumber has its bounds and empty-input default checked.
 */
package pl.com.dorlalor.secapp.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.LoggingEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.provider.gui.impl.ChangeFontSizeButton;
import pl.com.dorlalor.provider.gui.impl.ChangeFontSizeButton.FontSize;
import pl.com.dorlalor.provider.impl.KeyManager;
import pl.com.dorlalor.provider.impl.TestPki;
import pl.com.dorlalor.provider.impl.UserConfiguration;
import pl.com.dorlalor.secapp.utils.KeystoreHelper;

/**
 * Rules of the DESKTOP window's jobs that need no screen: the font size buttons, the stored
 * certificate choice and the LDAP settings' numbers.
 */
@Timeout(value = 60, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class DesktopSettingsTest {

    /**
     * Reads the settings file again, as a new start of the program does, so assertions see what
     * was saved rather than what is held in memory.
     */
    private static UserConfiguration nextStart() {
        return UserConfiguration.getInstance(UserConfiguration.DEFAULT_FILE_NAME, true, false);
    }

    private static void click(FontSize size, JPanel window) {
        // A new button for each click, so each scaling must work without any state left in an
        // earlier button.
        ChangeFontSizeButton button = new ChangeFontSizeButton();
        button.setComponentParameters(size);
        button.changeFonts(window);
    }

    @Test
    void fontSizeButtonsScaleFromTheUnscaledFontAndTheSizeIsKeptForTheNextStart() throws Exception {
        // A known settings file first, so the scale read back comes only from the clicks below.
        TestPki.configure("selectedType", "JKS");
        JPanel window = new JPanel();
        JLabel label = new JLabel("Status");
        label.setFont(label.getFont().deriveFont(12f));
        window.add(label);

        click(FontSize.LARGE, window);
        click(FontSize.LARGEST, window);
        // 18 from 12 after LARGE then LARGEST shows that LARGEST scales the unscaled 12 by 1.5
        // instead of compounding on LARGE's size.
        assertEquals(18f, label.getFont().getSize2D());
        assertEquals(FontSize.LARGEST, FontSize.fromMultiplier(nextStart().getScaleMultiplier()));

        click(FontSize.STANDARD, window);
        // STANDARD must restore exactly 12, again starting from the unscaled font.
        assertEquals(12f, label.getFont().getSize2D());
    }

    @Test
    void chosenEncryptionCertificateIsStoredAndFoundAtTheNextStartThoughTheSigningFilterDropsIt() throws Exception {
        KeyPair keys = TestPki.rsa();
        // keyEncipherment is its only key usage, which is why the signing filter leaves this
        // certificate out.
        X509Certificate enc = new TestPki().issue("CN=Ewa Nowak,O=Test", keys.getPublic(), 0, 30, KeyUsage.keyEncipherment, false);
        KeyStore store = KeyStore.getInstance("JKS");
        store.load(null, null);
        store.setKeyEntry("enc", keys.getPrivate(), "pass".toCharArray(), new Certificate[] { enc });
        // Created under user.home, with key password "pass" and store password "storepass"; the
        // settings below point the JKS source at it.
        File jks = File.createTempFile("enc", ".jks", new File(System.getProperty("user.home")));
        try (FileOutputStream out = new FileOutputStream(jks)) {
            store.store(out, "storepass".toCharArray());
        }
        TestPki.configure("selectedType", "JKS", "jksFilePath", jks.getAbsolutePath());
        KeyManager.getInstance().reload();
        // Requesting the SIGNING manager applies the signing filter before the look-up below,
        // which must still return the certificate.
        KeystoreHelper.getKeyManager(KeystoreHelper.CrtType.SIGNING);

        assertEquals(enc, KeystoreHelper.getCertificate("enc", null));
        // Saving it as the ENCRYPT choice must store the alias "enc", which the fresh
        // configuration then reports.
        KeystoreHelper.saveSelectedCertInfoInConfig(KeystoreHelper.CrtType.ENCRYPT, enc);

        UserConfiguration cfg = nextStart();
        assertEquals("enc", cfg.getCertEncAlias());
        // Reloaded as at a new start, the stored alias must lead back to the same certificate.
        KeyManager.getInstance().reload();
        assertEquals(enc, KeystoreHelper.getCertificate(cfg.getCertEncAlias(), null));
    }

    @Test
    void logLinesFromAnotherThreadReachTheLogPaneOnTheEventThread() throws Exception {
        JTextArea pane = new JTextArea();
        new JScrollPane(pane);
        // Thread-safe list, because the listener runs on whichever thread inserts into the
        // document.
        List<Boolean> onEventThread = new CopyOnWriteArrayList<>();
        pane.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                onEventThread.add(SwingUtilities.isEventDispatchThread());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });
        JTextAreaAppender appender = new JTextAreaAppender();
        appender.setTextArea(pane);
        appender.start();

        // Appended from the test thread, not the event thread.
        appender.doAppend(new LoggingEvent(getClass().getName(), (Logger) LoggerFactory.getLogger(getClass()), Level.INFO, "Podpisano", null, null));
        // Waiting for an empty task makes sure every earlier queued task, including the appender's
        // insert, has run.
        SwingUtilities.invokeAndWait(() -> { });

        // The line must end with the level, the message and CRLF.
        assertTrue(pane.getText().endsWith(" INFO Podpisano\r\n"), pane.getText());
        // Exactly two inserts reach the document for this line, and both arrive on the event
        // thread.
        assertEquals(List.of(true, true), onEventThread);
    }

    @Test
    void ldapPortMustBeInRangeAndAnEmptyLimitMeansNone() {
        // Surrounding spaces are trimmed before parsing, and 1389 lies within 1..65535.
        assertEquals(1389, LDAPSettingsDialog.parseNumber(" 1389 ", 1, 65535, null));
        // Out of range gives null: 70000 > 65535.
        assertNull(LDAPSettingsDialog.parseNumber("70000", 1, 65535, null));
        // Text that is not a number gives null, not the default.
        assertNull(LDAPSettingsDialog.parseNumber("ten", 0, Integer.MAX_VALUE, 0));
        // Empty input gives the last argument, here 0, meaning no limit.
        assertEquals(0, LDAPSettingsDialog.parseNumber("", 0, Integer.MAX_VALUE, 0));
    }
}
