/*
 * Checks that KspKeyStoreProvider, once registered, sits first among the providers and is chosen
 * by Signature and Cipher only for KspPrivateKey objects, while an ordinary RSA key falls through
 * to the JDK providers. Two tests inject a FakeKspNative store into a kspNative field, of
 * KspPrivateKey or of one KspKeyStore, so signing and alias lookups run without the native
 * library. The cipher test checks that the output size the provider reports is large enough for a
 * whole RSA block.
 */
package pl.com.dorlalor.ksp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.jupiter.api.Test;

import pl.com.dorlalor.provider.impl.TestPki;

/**
 * The KSP provider comes first but takes only keys held by the Windows key store; software RSA keys
 * (which look alike to the JDK) stay with the JDK providers. The key store and the signature run
 * on a stand-in for the native store.
 */
class KspKeyStoreProviderTest {

    @Test
    void servesKspKeysOnlyAndReachesTheNativeProvider() throws Exception {
        // Registering twice must not add a second copy; the count check below expects exactly one
        // provider of this name.
        KspKeyStoreProvider.ensureRegistered();
        KspKeyStoreProvider.ensureRegistered();
        try {
            // Index 0 is the highest preference, so delayed provider selection at initSign or init
            // offers the key to this provider before any JDK one.
            assertEquals(KspKeyStoreProvider.PROVIDER_NAME, Security.getProviders()[0].getName());
            assertEquals(1, java.util.Arrays.stream(Security.getProviders())
                    .filter(p -> p.getName().equals(KspKeyStoreProvider.PROVIDER_NAME)).count());

            // The key is only constructed from names and never opened, so anything that needs the
            // native store fails later, at sign.
            PrivateKey kspKey = new KspPrivateKey("Microsoft Software Key Storage Provider", "container", false);
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            PrivateKey softwareKey = generator.generateKeyPair().getPrivate();

            // getInstance binds no provider yet; the binding happens at initSign, once the key is
            // known, which is what the next assertion checks.
            Signature kspSignature = Signature.getInstance("SHA256withRSA");
            kspSignature.initSign(kspKey);
            assertEquals(KspKeyStoreProvider.PROVIDER_NAME, kspSignature.getProvider().getName());
            kspSignature.update(new byte[] { 1 });
            // no native library on this system: the call gets as far as loading it
            assertThrows(RuntimeException.class, kspSignature::sign);

            Signature softwareSignature = Signature.getInstance("SHA256withRSA");
            softwareSignature.initSign(softwareKey);
            // The software key must be declined by this provider's key check, so selection moves
            // on to a JDK provider.
            assertNotEquals(KspKeyStoreProvider.PROVIDER_NAME, softwareSignature.getProvider().getName());

            Cipher kspCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            kspCipher.init(Cipher.DECRYPT_MODE, kspKey);
            assertEquals(KspKeyStoreProvider.PROVIDER_NAME, kspCipher.getProvider().getName());

            Cipher softwareCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            softwareCipher.init(Cipher.DECRYPT_MODE, softwareKey);
            assertNotEquals(KspKeyStoreProvider.PROVIDER_NAME, softwareCipher.getProvider().getName());
        } finally {
            // Removing the provider in finally leaves the JVM-wide provider list as it was for the
            // other tests.
            Security.removeProvider(KspKeyStoreProvider.PROVIDER_NAME);
        }
    }

    @Test
    void signsAndVerifiesMessagesInTurn() throws Exception {
        new TestPki(); // registers BC, which verifies
        KspKeyStoreProvider provider = new KspKeyStoreProvider();
        KeyPair keys = TestPki.rsa();
        FakeKspNative store = new FakeKspNative();
        store.addKey("container", keys);
        byte[] first = { 1, 2, 3 };
        byte[] second = { 4, 5 };
        // The store is injected on the class KspPrivateKey rather than on one key, so it is reset
        // to null in finally to keep it out of later tests.
        FakeKspNative.inject(KspPrivateKey.class, "kspNative", store);
        try {
            Signature signer = Signature.getInstance("SHA256withRSA", provider);
            signer.initSign(new KspPrivateKey(FakeKspNative.PROVIDER, "container", false));
            signer.update(first);
            // The first signature is discarded; sign resets the engine, so the second one covers
            // only second, which is what the SunRsaSign verifier below checks.
            signer.sign();
            signer.update(second);
            byte[] signed = signer.sign();
            Signature software = Signature.getInstance("SHA256withRSA", "SunRsaSign");
            software.initVerify(keys.getPublic());
            software.update(second);
            assertTrue(software.verify(signed));
        } finally {
            FakeKspNative.inject(KspPrivateKey.class, "kspNative", null);
        }

        // Verification needs only the public key, so it works after the store is cleared;
        // store.signData is then called directly to make the signatures.
        Signature verifier = Signature.getInstance("SHA256withRSA", provider);
        verifier.initVerify(keys.getPublic());
        verifier.update(first);
        // Each verify resets the verifier: the next update feeds second alone, and the last
        // verify, with no update at all, must match a signature over an empty array.
        assertTrue(verifier.verify(store.signData(null, "container", "SHA256", first)));
        verifier.update(second);
        assertTrue(verifier.verify(store.signData(null, "container", "SHA256", second)));
        assertTrue(verifier.verify(store.signData(null, "container", "SHA256", new byte[0])));
    }

    @Test
    void cipherOutputFitsTheSizeItReports() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(3072);
        // A 3072-bit modulus gives 3072 / 8 = 384-byte blocks, so encrypting 32 bytes yields 384
        // bytes; getOutputSize(32) must cover that or doFinal into the array would fail.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", new KspKeyStoreProvider());
        cipher.init(Cipher.ENCRYPT_MODE, generator.generateKeyPair().getPublic());
        byte[] output = new byte[cipher.getOutputSize(32)];
        assertEquals(384, cipher.doFinal(new byte[32], 0, 32, output, 0));
    }

    @Test
    void certificateAliasIsTheNameTheEntryIsListedUnder() throws Exception {
        TestPki pki = new TestPki();
        KeyPair keys = TestPki.rsa();
        FakeKspNative store = new FakeKspNative();
        List<X509Certificate> certs = new ArrayList<>();
        // two certificates of one friendly name, and one without a friendly name
        for (String friendlyName : new String[] { "Signing", "Signing", "" }) {
            X509Certificate cert = pki.issue("CN=Signer " + certs.size() + ",O=Test", keys.getPublic(), 0, 30,
                    KeyUsage.digitalSignature, false);
            // Each certificate gets its own container name, numbered by certs.size() before the
            // add, so 0, 1 and 2.
            store.add(cert, friendlyName, "container " + certs.size());
            certs.add(cert);
        }
        KspKeyStore spi = new KspKeyStore();
        FakeKspNative.inject(spi, "kspNative", store);
        // The KeyStore constructor is protected, hence the empty anonymous subclass; it lets the
        // test hand over the spi that already holds the injected store.
        KeyStore keyStore = new KeyStore(spi, new KspKeyStoreProvider(), "KSP") { };
        keyStore.load(null, null);

        for (X509Certificate cert : certs) {
            String alias = keyStore.getCertificateAlias(cert);
            // Every certificate, including the two sharing a friendly name and the one with an
            // empty name, must get an alias that aliases() lists and that maps back to that same
            // certificate.
            assertTrue(Collections.list(keyStore.aliases()).contains(alias), alias);
            assertEquals(cert, keyStore.getCertificate(alias));
        }
    }
}
