package pl.com.dorlalor.ksp;

import java.security.Provider;
import java.security.Security;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JCA provider of the Windows key store (KSP/CSP): the "KSP" KeyStore, RSA signatures and RSA
 * decryption with keys that stay in the native provider. Signature and Cipher serve KspPrivateKey
 * keys only, so every other key still goes to the JDK providers although this one comes first.
 */
public class KspKeyStoreProvider extends Provider {

    private static final long serialVersionUID = 1L;
    private static final Logger log = LoggerFactory.getLogger(KspKeyStoreProvider.class);

    public static final String PROVIDER_NAME = "KSP";

    private static final String KSP_KEYS = KspPrivateKey.class.getName();

    public KspKeyStoreProvider() {
        super(PROVIDER_NAME, "1.0", "Windows KSP/CSP key store provider");

        put("KeyStore.KSP", KspKeyStore.class.getName());

        putSignature("SHA1withRSA", KspSignature.SHA1.class);
        putSignature("SHA256withRSA", KspSignature.SHA256.class);
        putSignature("SHA384withRSA", KspSignature.SHA384.class);
        putSignature("SHA512withRSA", KspSignature.SHA512.class);

        put("Cipher.RSA", KspCipherSpi.class.getName());
        put("Cipher.RSA SupportedModes", "ECB");
        put("Cipher.RSA SupportedPaddings", "PKCS1PADDING");
        put("Cipher.RSA SupportedKeyClasses", KSP_KEYS);
    }

    private void putSignature(String algorithm, Class<?> implementation) {
        put("Signature." + algorithm, implementation.getName());
        put("Signature." + algorithm + " SupportedKeyClasses", KSP_KEYS);
    }

    /**
     * Registers the provider ahead of all others, once. No native code is loaded here.
     */
    public static synchronized void ensureRegistered() {
        if (Security.getProvider(PROVIDER_NAME) == null) {
            Security.insertProviderAt(new KspKeyStoreProvider(), 1);
            log.info("KSP provider registered");
        }
    }
}
