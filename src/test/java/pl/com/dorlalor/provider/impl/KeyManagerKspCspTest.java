/*
 * Checks that KeyManagerKspCsp installs each certificate into the key container where its key was
 * generated, and that a failed install surfaces as KeyStoreException. The kspNative field is
 * replaced with a FakeKspNative that records installs, and the cspNative field with a CspNative
 * that lists no providers. A scripted user thread, started with Dialogs.play, confirms the
 * provider choice for both generations. Dialogs.finish joins that thread before any certificate is
 * installed.
 */
package pl.com.dorlalor.provider.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import pl.com.dorlalor.csp.CspNative;
import pl.com.dorlalor.csp.CspProvider;
import pl.com.dorlalor.csp.SelectCspProviderDialog;
import pl.com.dorlalor.ksp.FakeKspNative;

/**
 * Keys generated in the Windows key store and their certificates installed, on a stand-in for the
 * native library, with the provider choice answered as a user would.
 */
@Timeout(value = 60, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class KeyManagerKspCspTest {

    /**
     * Resource key of the OK button text, which Dialogs.click uses to find the button to press in
     * SelectCspProviderDialog.
     */
    private static final String OK = "SelectCspProviderDialog.okButton.text";

    @Test
    void installsCertificateInItsKeysContainerAndReportsAFailedInstall() throws Exception {
        KeyManagerKspCsp km = KeyManagerKspCsp.getInstance();
        FakeKspNative store = new FakeKspNative();
        FakeKspNative.inject(km, "kspNative", store);
        FakeKspNative.inject(km, "cspNative", new CspNative() {
            @Override
            public CspProvider[] enumProviders() {
                return new CspProvider[0];
            }
        });
        // One OK click for each of the two generateKeysAndSelfSignCertificate calls below.
        CompletableFuture<Void> user = Dialogs.play(() -> {
            Dialogs.click(SelectCspProviderDialog.class, OK);
            Dialogs.click(SelectCspProviderDialog.class, OK);
        });
        X509Certificate first = km.generateKeysAndSelfSignCertificate("CN=First,O=Test");
        // Read before the second generation, since these getters report the latest generation; the
        // second key is read the same way after its own generation.
        String firstContainer = km.getGeneratedAlias();
        PrivateKey firstKey = km.getGeneratedPrivateKey();
        X509Certificate second = km.generateKeysAndSelfSignCertificate("CN=Second,O=Test");
        Dialogs.finish(user);

        km.setKey("first", firstKey, null, new Certificate[] { first });
        km.setKey("second", km.getGeneratedPrivateKey(), null, new Certificate[] { second });
        // The store lists container names in install order, so each certificate must have gone to
        // the container of the key it was generated with.
        assertEquals(List.of(firstContainer, km.getGeneratedAlias()), store.installed);

        // With failInstall set, the same setKey that succeeded above must now throw
        // KeyStoreException instead of returning quietly.
        store.failInstall = true;
        assertThrows(KeyStoreException.class,
                () -> km.setKey("second", km.getGeneratedPrivateKey(), null, new Certificate[] { second }));
    }
}
