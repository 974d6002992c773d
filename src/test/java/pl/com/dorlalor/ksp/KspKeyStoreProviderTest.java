package pl.com.dorlalor.ksp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;

import javax.crypto.Cipher;

import org.junit.jupiter.api.Test;

/**
 * The KSP provider comes first but takes only keys held by the Windows key store; software RSA keys
 * (which look alike to the JDK) stay with the JDK providers.
 */
class KspKeyStoreProviderTest {

    @Test
    void servesKspKeysOnlyAndReachesTheNativeProvider() throws Exception {
        KspKeyStoreProvider.ensureRegistered();
        KspKeyStoreProvider.ensureRegistered();
        try {
            assertEquals(KspKeyStoreProvider.PROVIDER_NAME, Security.getProviders()[0].getName());
            assertEquals(1, java.util.Arrays.stream(Security.getProviders())
                    .filter(p -> p.getName().equals(KspKeyStoreProvider.PROVIDER_NAME)).count());

            PrivateKey kspKey = new KspPrivateKey("Microsoft Software Key Storage Provider", "container", false);
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            PrivateKey softwareKey = generator.generateKeyPair().getPrivate();

            Signature kspSignature = Signature.getInstance("SHA256withRSA");
            kspSignature.initSign(kspKey);
            assertEquals(KspKeyStoreProvider.PROVIDER_NAME, kspSignature.getProvider().getName());
            kspSignature.update(new byte[] { 1 });
            // no native library on this system: the call gets as far as loading it
            assertThrows(RuntimeException.class, kspSignature::sign);

            Signature softwareSignature = Signature.getInstance("SHA256withRSA");
            softwareSignature.initSign(softwareKey);
            assertNotEquals(KspKeyStoreProvider.PROVIDER_NAME, softwareSignature.getProvider().getName());

            Cipher kspCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            kspCipher.init(Cipher.DECRYPT_MODE, kspKey);
            assertEquals(KspKeyStoreProvider.PROVIDER_NAME, kspCipher.getProvider().getName());

            Cipher softwareCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            softwareCipher.init(Cipher.DECRYPT_MODE, softwareKey);
            assertNotEquals(KspKeyStoreProvider.PROVIDER_NAME, softwareCipher.getProvider().getName());
        } finally {
            Security.removeProvider(KspKeyStoreProvider.PROVIDER_NAME);
        }
    }
}
