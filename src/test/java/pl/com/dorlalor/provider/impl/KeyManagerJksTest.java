/*
 * Tests KeyManager in JKS mode against a key store written once to the user home, holding one RSA
 * key pair under certificates that differ in key usage, extended key usage, validity and
 * self-issuing. Before each test the settings select that file, the KeyManager singleton is
 * fetched and reloaded. User input comes from a Dialogs script on another thread, which is started
 * before the blocking KeyManager call and joined with Dialogs.finish afterwards, so failures on
 * either side surface. The cases cover the filtered certificate choice and how it is saved,
 * cancelling, an unreadable store, key generation with certificate installation, and repeated
 * wrong passwords.
 */
package pl.com.dorlalor.provider.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import pl.com.dorlalor.provider.gui.impl.CertificateSelectDialog;

/**
 * The JKS key source through KeyManager, with the password and certificate dialogs answered as a
 * user would.
 */
@Timeout(value = 60, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class KeyManagerJksTest {

    /**
     * The name passed to getCertificate and getKey to get the user's chosen signing certificate;
     * the entry actually chosen is saved as the alias good.
     */
    private static final String SIGNATURE = "ENIGMA_SELECTED_CERT_SIGNATURE_ALIAS";
    private static final String PASSWORD = "secret";
    /**
     * Key usage of the plain signing entries; other entries add or drop bits to build certificates
     * that the filter must treat differently.
     */
    private static final int SIGNING = KeyUsage.digitalSignature | KeyUsage.nonRepudiation;

    private static TestPki pki;
    private static KeyPair userKeys;
    private static File jks;
    private KeyManager km;

    @BeforeAll
    static void createStore() throws Exception {
        pki = new TestPki();
        userKeys = TestPki.rsa();
        jks = new File(System.getProperty("user.home"), "user.jks");
        Files.createDirectories(jks.getParentFile().toPath());

        KeyStore store = KeyStore.getInstance("JKS");
        store.load(null, null);
        // Every entry shares one key pair and PASSWORD, and only the certificate varies; in the
        // first test, only good and email reach the selection list.
        add(store, "good", "CN=Good Signer,O=Test", 0, 30, SIGNING, false);
        add(store, "email", "CN=Mail Signer,O=Test", 0, 30, KeyUsage.digitalSignature, false,
                KeyPurposeId.id_kp_emailProtection);
        add(store, "nousage", "CN=No Usage,O=Test", 0, 30, 0, false);
        add(store, "encipher", "CN=Sign And Encipher,O=Test", 0, 30, SIGNING | KeyUsage.keyEncipherment, false);
        add(store, "tls", "CN=Tls Client,O=Test", 0, 30, KeyUsage.digitalSignature, false,
                KeyPurposeId.id_kp_clientAuth);
        add(store, "expired", "CN=Expired,O=Test", -30, -1, SIGNING, false);
        add(store, "future", "CN=Future,O=Test", 1, 30, SIGNING, false);
        add(store, "self", "CN=Self Issued,O=Test", 0, 30, SIGNING, true);
        try (FileOutputStream out = new FileOutputStream(jks)) {
            // The store password differs from PASSWORD, which protects each key.
            store.store(out, "storepass".toCharArray());
        }
    }

    private static void add(KeyStore store, String alias, String subject, long from, long to, int keyUsage,
            boolean selfIssued, KeyPurposeId... purposes) throws Exception {
        X509Certificate cert = pki.issue(subject, userKeys.getPublic(), from, to, keyUsage, selfIssued, purposes);
        store.setKeyEntry(alias, userKeys.getPrivate(), PASSWORD.toCharArray(), new Certificate[] { cert });
    }

    @BeforeEach
    void selectJks() throws Exception {
        // The settings are written before getInstance so the singleton is a KeyManagerJks for this
        // file; setCertFilter and reload then start each test from those settings.
        TestPki.configure("selectedType", "JKS", "jksFilePath", jks.getAbsolutePath(), "rsaKeyLength", "2048");
        km = KeyManager.getInstance();
        assertInstanceOf(KeyManagerJks.class, km);
        km.setCertFilter();
        km.reload();
    }

    @Test
    void selectsSigningCertificateFromFilteredListAndRemembersIt() throws Exception {
        // The script starts first because getCertificate below blocks until the dialogs are
        // answered.
        CompletableFuture<Void> user = Dialogs.play(() -> {
            // one password per listed certificate, then the list itself
            Dialogs.password(PASSWORD, true);
            Dialogs.password(PASSWORD, true);
            // Of eight entries only Good Signer and Mail Signer are listed; the list is sorted
            // because its order is not fixed.
            List<String> listed = Dialogs.selectCertificate("Good Signer");
            Collections.sort(listed);
            assertEquals(List.of("Good Signer", "Mail Signer"), listed);
            // A third password unlocks the chosen key for getKey.
            Dialogs.password(PASSWORD, true);
        });
        X509Certificate cert = (X509Certificate) km.getCertificate(SIGNATURE);
        PrivateKey key = (PrivateKey) km.getKey(SIGNATURE, null);
        // finish waits at most 30 seconds and rethrows any assertion failure from the script
        // thread.
        Dialogs.finish(user);

        assertTrue(cert.getSubjectX500Principal().getName().contains("CN=Good Signer"));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key);
        signature.update(new byte[] { 1, 2, 3 });
        byte[] signed = signature.sign();
        signature.initVerify(cert);
        signature.update(new byte[] { 1, 2, 3 });
        assertTrue(signature.verify(signed));

        // the choice is in the settings file and is used without asking again
        UserConfiguration saved = UserConfiguration.getInstance(UserConfiguration.DEFAULT_FILE_NAME, true, false);
        assertEquals("good", saved.getCertSignAlias());
        // The serial is saved as lowercase hex, as BigInteger.toString(16) gives it.
        assertEquals(cert.getSerialNumber().toString(16), saved.getCertSignSN());
        // No script is running now, so this call returns only because the saved choice is reused
        // without any dialog.
        assertEquals(cert, km.getCertificate(SIGNATURE));
    }

    @Test
    void cancelledCertificateChoiceGivesNoKey() throws Exception {
        // After an explicit load, three passwords come before the list, and Cancel ends the
        // choice.
        km.load(null);
        CompletableFuture<Void> user = Dialogs.play(() -> {
            Dialogs.password(PASSWORD, true);
            Dialogs.password(PASSWORD, true);
            Dialogs.password(PASSWORD, true);
            Dialogs.click(CertificateSelectDialog.class, "CertificateSelectDialog.cancelButton.text");
        });
        Key key = km.getKey(SIGNATURE, null);
        Dialogs.finish(user);
        // A cancelled choice gives null rather than an exception.
        assertNull(key);
    }

    @Test
    void failedStoreLeavesTheKeyStoreFileAsItWas() throws Exception {
        // a key store of a type the program cannot read, so it is left unloaded
        File jceks = new File(System.getProperty("user.home"), "user.jceks");
        KeyStore store = KeyStore.getInstance("JCEKS");
        store.load(null, null);
        add(store, "good", "CN=Good Signer,O=Test", 0, 30, SIGNING, false);
        try (FileOutputStream out = new FileOutputStream(jceks)) {
            store.store(out, "storepass".toCharArray());
        }
        // The bytes are read first, so the final check proves that the failed store did not
        // rewrite or truncate the file.
        byte[] saved = Files.readAllBytes(jceks.toPath());
        TestPki.configure("selectedType", "JKS", "jksFilePath", jceks.getAbsolutePath(), "rsaKeyLength", "2048");

        // Loading JCEKS data as JKS fails with IOException, and store on the manager left unloaded
        // then throws KeyStoreException.
        assertThrows(IOException.class, () -> km.load(null));
        assertThrows(KeyStoreException.class, km::store);
        assertArrayEquals(saved, Files.readAllBytes(jceks.toPath()));
    }

    @Test
    void generatesKeyAndInstallsIssuedCertificate() throws Exception {
        km.load(null);
        CompletableFuture<Void> user = Dialogs.play(() -> Dialogs.password("newpass", true));
        // The dialog answer sets the new key's password; the returned certificate is self-signed,
        // so its issuer equals its subject.
        X509Certificate generated = km.generateKeysAndSelfSignCertificate("CN=Anna Nowak/O=Firma;EMAIL=anna@example.com");
        Dialogs.finish(user);
        assertEquals(generated.getSubjectX500Principal(), generated.getIssuerX500Principal());

        // the key store keeps aliases in lower case, so the key's password is asked again
        X509Certificate issued = pki.issue("CN=Anna Nowak,O=Firma", generated.getPublicKey(), 0, 365, SIGNING, false);
        CompletableFuture<Void> install = Dialogs.play(() -> Dialogs.password("newpass", true));
        km.installUserCertificate(TestPki.pem(issued));
        Dialogs.finish(install);

        KeyStore onDisk = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(jks)) {
            // A null password loads the entries without checking the store's integrity.
            onDisk.load(in, null);
        }
        // The alias is found by prefix only: the lowercased common name and an underscore,
        // followed by a part this test does not fix.
        String alias = Collections.list(onDisk.aliases()).stream().filter(a -> a.startsWith("anna nowak_"))
                .findFirst().orElseThrow();
        assertEquals(issued, onDisk.getCertificate(alias));
        // The key in the file must be the generated one, read back with the password typed in the
        // dialog.
        assertEquals(km.getGeneratedPrivateKey(), onDisk.getKey(alias, "newpass".toCharArray()));
    }

    @Test
    void wrongPasswordIsAskedAgainUntilUserGivesUp() throws Exception {
        km.load(null);
        CompletableFuture<Void> user = Dialogs.play(() -> {
            Dialogs.password("wrong", true);
            Dialogs.answer(0); // try again
            Dialogs.password("wrong again", true);
            Dialogs.answer(1); // give up
        });
        // The second answer, No, ends the retries, and getKey throws UnrecoverableKeyException
        // carrying the localized abort message.
        UnrecoverableKeyException e = assertThrows(UnrecoverableKeyException.class, () -> km.getKey("good", null));
        Dialogs.finish(user);
        assertEquals(ResourceBundle.getBundle("Locale.lang").getString("KeyManagerJks.InitJKS.AbortedByUser.Exception"),
                e.getMessage());

        CompletableFuture<Void> retry = Dialogs.play(() -> Dialogs.password(PASSWORD, true));
        // The abort leaves no stale state behind: a new getKey asks again, and the right password
        // yields the stored private key.
        Key key = km.getKey("good", null);
        Dialogs.finish(retry);
        assertEquals(userKeys.getPrivate(), key);
    }
}
