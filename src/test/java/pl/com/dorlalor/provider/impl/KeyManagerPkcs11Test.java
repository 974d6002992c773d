/*
 * Tests KeyManagerPkcs11 against a SoftHSM2 token. initToken runs once: it points the SoftHSM2
 * config at an emptied token directory and initialises one labelled token with a known PIN. Before
 * each test, selectToken writes user settings choosing PKCS11, so KeyManager.getInstance returns
 * the PKCS#11 manager, and then reloads it. PIN and certificate dialogs are answered by a script
 * thread started with Dialogs.play and joined with Dialogs.finish. The tests cover a wrong PIN
 * followed by a retry, a cancelled PIN, key generation on the token, installing a CA-issued
 * certificate, selecting it, and signing with the token key.
 */
package pl.com.dorlalor.provider.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import pl.com.dorlalor.provider.gui.impl.PasswordDialog;

/**
 * The PKCS#11 key source through KeyManager against a SoftHSM2 token made for the test (SOFTHSM2_CONF
 * is set for the test JVM in pom.xml).
 */
@Timeout(value = 60, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class KeyManagerPkcs11Test {

    /**
     * Fixed module path; the tests fail to load the token unless the SoftHSM2 library is installed
     * here.
     */
    private static final String LIBRARY = "/usr/lib/softhsm/libsofthsm2.so";
    private static final String TOKEN = "Test token";
    /**
     * User PIN given to the token by initToken; the PIN dialogs must receive exactly this value to
     * succeed.
     */
    private static final String PIN = "1234";
    /**
     * Bundle used to compare exception messages with the localised text the key manager produces.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("Locale.lang");

    private static TestPki pki;
    private KeyManager km;

    @BeforeAll
    static void initToken() throws Exception {
        String conf = System.getenv("SOFTHSM2_CONF");
        assertNotNull(conf, "SOFTHSM2_CONF must be set for the tests");
        // The token directory sits beside the config file and is deleted first, so each run starts
        // with no tokens and --free takes the first slot.
        File tokens = new File(new File(conf).getParentFile(), "softhsm-tokens");
        FileUtils.deleteDirectory(tokens);
        Files.createDirectories(tokens.toPath());
        // Overwrites the config so SoftHSM2 keeps its objects as files in that directory and logs
        // only errors.
        Files.writeString(new File(conf).toPath(), "directories.tokendir = " + tokens.getAbsolutePath()
                + "\nobjectstore.backend = file\nlog.level = ERROR\n");
        Process init = new ProcessBuilder("softhsm2-util", "--init-token", "--free", "--label", TOKEN, "--pin", PIN,
                "--so-pin", "12345678").redirectErrorStream(true).start();
        // Output is read fully before waitFor so a filled pipe cannot stall the tool; it becomes
        // the failure message if the exit code is not 0.
        String output = new String(init.getInputStream().readAllBytes());
        assertEquals(0, init.waitFor(), output);
        pki = new TestPki();
    }

    @BeforeEach
    void selectToken() throws Exception {
        // Written before getInstance so the manager it returns is built from these settings, with
        // the library path and 2048-bit RSA.
        TestPki.configure("selectedType", "PKCS11", "pkcs11LibraryPath", LIBRARY, "rsaKeyLength", "2048");
        km = KeyManager.getInstance();
        assertInstanceOf(KeyManagerPkcs11.class, km);
        // Filter reset and reload give each test a fresh view of the token, whatever an earlier
        // test left in the manager.
        km.setCertFilter();
        km.reload();
    }

    @Test
    void generatesKeyOnTokenInstallsCertificateAndSelectsIt() throws Exception {
        // Script: a wrong PIN first, and the dialog must name the token; answer(0) chooses to
        // enter it again, then the right PIN follows.
        CompletableFuture<Void> user = Dialogs.play(() -> {
            PasswordDialog pinDialog = Dialogs.password("0000", true);
            assertTrue(Dialogs.hasText(pinDialog, TOKEN), "token label shown in the PIN dialog");
            Dialogs.answer(0); // wrong PIN, enter again
            Dialogs.password(PIN, true);
        });
        // load blocks until the script thread has answered every PIN dialog.
        km.load(null);
        Dialogs.finish(user);

        X509Certificate generated = km.generateKeysAndSelfSignCertificate("CN=Jan Kowalski,O=Firma");
        assertEquals(generated.getSubjectX500Principal(), generated.getIssuerX500Principal());
        // CA-issued for the token's public key, valid from now for 365 days, with nonRepudiation
        // as the only key usage and no extended key usage.
        X509Certificate issued = pki.issue("CN=Jan Kowalski,O=Firma", generated.getPublicKey(), 0, 365,
                KeyUsage.nonRepudiation, false);
        // Given as PEM text, so the manager must parse it and pair it with the key already on the
        // token.
        km.installUserCertificate(TestPki.pem(issued));

        // The selection dialog must offer exactly one certificate, shown by its common name, which
        // the script then picks.
        CompletableFuture<Void> select = Dialogs.play(() ->
                assertEquals(List.of("Jan Kowalski"), Dialogs.selectCertificate("Jan Kowalski")));
        // Reading this alias opens the selection dialog, so both getters run while the script is
        // still answering, before finish.
        X509Certificate cert = (X509Certificate) km.getCertificate("ENIGMA_SELECTED_CERT_SIGNATURE_ALIAS");
        PrivateKey key = (PrivateKey) km.getKey("ENIGMA_SELECTED_CERT_SIGNATURE_ALIAS", null);
        Dialogs.finish(select);
        assertEquals(issued, cert);

        // Signing with the token key and verifying with the selected certificate's public key
        // proves that the two belong together.
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key);
        signature.update(new byte[] { 4, 5, 6 });
        byte[] signed = signature.sign();
        signature.initVerify(cert.getPublicKey());
        signature.update(new byte[] { 4, 5, 6 });
        assertTrue(signature.verify(signed));
    }

    @Test
    void cancelledPinAbortsLoadingAndIsAskedAgain() throws Exception {
        // Closing the PIN dialog without confirming (false) must abort load with the localised
        // InitPKCS11Aborted message.
        CompletableFuture<Void> user = Dialogs.play(() -> Dialogs.password("", false));
        KeyStoreException e = assertThrows(KeyStoreException.class, () -> km.load(null));
        Dialogs.finish(user);
        assertEquals(BUNDLE.getString("KeyManagerPkcs11.InitPKCS11Aborted.Exception"), e.getMessage());

        // The cancel is not remembered: the next load asks for the PIN again and must succeed.
        CompletableFuture<Void> again = Dialogs.play(() -> Dialogs.password(PIN, true));
        km.load(null);
        Dialogs.finish(again);
        // aliases() must not throw once the keystore has been loaded.
        km.getKeyStore().aliases();
    }
}
