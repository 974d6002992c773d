/*
 * Represents an RSA private key that stays inside a native key provider, named by provider and key
 * name, and carries no key material. The modulus comes from the certificate's public key when a
 * certificate is given. sign and decrypt choose the CSP or the KSP native call by useCsp, take the
 * provider name from KeyProvInfo when it has one, and share a single lazily created KspNative
 * across all instances.
 */
package pl.com.dorlalor.ksp;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.csp.CspNative;

public class KspPrivateKey implements RSAPrivateKey {
    private static final Logger log = LoggerFactory.getLogger(KspPrivateKey.class);
    private static final String ALGORITHM = "RSA";
    private static final String FORMAT = "PKCS#8";
    
    private final String providerName;
    private final String keyName;
    private final boolean useCsp;
    private final BigInteger modulus;
    private final KspNative.KeyProvInfo keyProvInfo;
    /**
     * Shared by every instance and created on the first sign or decrypt through getKspNative.
     */
    private static KspNative kspNative;
    
    /**
     * Constructor without certificate - modulus is not available
     */
    public KspPrivateKey(String providerName, String keyName, boolean useCsp) {
        this(providerName, keyName, useCsp, null, null);
    }
    
    /**
     * Constructor with certificate - loads modulus from certificate
     */
    public KspPrivateKey(String providerName, String keyName, boolean useCsp, X509Certificate cert) {
        this(providerName, keyName, useCsp, cert, null);
    }
    
    /**
     * Constructor with certificate and KeyProvInfo
     */
    public KspPrivateKey(String providerName, String keyName, boolean useCsp, X509Certificate cert, KspNative.KeyProvInfo keyProvInfo) {
        this.providerName = providerName;
        this.keyName = keyName;
        this.useCsp = useCsp;
        this.keyProvInfo = keyProvInfo;
        // Without a certificate, getModulus returns null; the cast throws ClassCastException when
        // the certificate's key is not RSA.
        if (cert != null) {
            RSAPublicKey rsaPublicKey = (RSAPublicKey) cert.getPublicKey();
            this.modulus = rsaPublicKey.getModulus();
        } else {
            this.modulus = null;
        }
    }
    
    @Override
    public String getAlgorithm() {
        return ALGORITHM;
    }
    
    @Override
    public String getFormat() {
        return FORMAT;
    }
    
    @Override
    public byte[] getEncoded() {
        // Return null since key is in external storage (KSP/CSP)
        return null;
    }
    
    @Override
    public BigInteger getPrivateExponent() {
        // RSA private key operations are delegated to external storage
        return BigInteger.ZERO;
    }

    @Override
    public BigInteger getModulus() {
        return this.modulus;
    }

    public String getProviderName() {
        return providerName;
    }
    
    /**
     * Returns the effective provider name - uses KeyProvInfo.providerName if available,
     * otherwise falls back to the provider name used when the key was loaded.
     */
    public String getEffectiveProviderName() {
        log.debug("getEffectiveProviderName: keyProvInfo={}, keyProvInfo.providerName={}, providerName={}", 
            keyProvInfo, keyProvInfo != null ? keyProvInfo.getProviderName() : "null", providerName);
        if (keyProvInfo != null && keyProvInfo.getProviderName() != null) {
            return keyProvInfo.getProviderName();
        }
        return providerName;
    }
    
    public String getKeyName() {
        return keyName;
    }
    
    /**
     * Loads both the KSP and the CSP native libraries before creating the shared instance, since
     * sign and decrypt may take either path. If loading fails the field stays null, so the next
     * call tries again, and callers see a RuntimeException.
     */
    private static KspNative getKspNative() {
        if (kspNative == null) {
            try {
                KspNative.loadNativeDll();
                CspNative.loadNativeDll();
                kspNative = new KspNative();
            } catch (Exception e) {
                log.error("Failed to load KspNative: {}", e.getMessage());
                throw new RuntimeException("Failed to load KspNative", e);
            }
        }
        return kspNative;
    }
    
    public boolean isUseCsp() {
        return useCsp;
    }
    
    /**
     * Signs data using the external key storage (KSP/CSP)
     */
    public byte[] sign(byte[] data) throws Exception {
        // SHA256 is the hash name passed on to the native call when none is given.
        return sign(data, "SHA256");
    }
    
    /**
     * Signs data using the external key storage (KSP/CSP)
     */
    public byte[] sign(byte[] data, String hashAlgorithm) throws Exception {
        // The provider name is worked out on each call, so a KeyProvInfo provider name takes
        // precedence over the one given to the constructor; hashAlgorithm goes to the native call
        // as given.
        String effectiveProviderName = getEffectiveProviderName();
        if (useCsp) {
            log.debug("Signing with CSP for key: {} using {} (provider: {})", keyName, hashAlgorithm, effectiveProviderName);
            return getKspNative().signDataCsp(effectiveProviderName, keyName, hashAlgorithm, data);
        } else {
            log.debug("Signing with KSP for key: {} using {} (provider: {})", keyName, hashAlgorithm, effectiveProviderName);
            return getKspNative().signData(effectiveProviderName, keyName, hashAlgorithm, data);
        }
    }
    
    /**
     * Decrypts data using the external key storage (KSP/CSP)
     */
    public byte[] decrypt(byte[] encryptedData) throws Exception {
        // Uses the same provider resolution and CSP/KSP choice as sign; the ciphertext goes to the
        // native call unchanged.
        String effectiveProviderName = getEffectiveProviderName();
        if (useCsp) {
            log.debug("Decrypting with CSP for key: {} (provider: {})", keyName, effectiveProviderName);
            return getKspNative().decryptDataCsp(effectiveProviderName, keyName, encryptedData);
        } else {
            log.debug("Decrypting with KSP for key: {} (provider: {})", keyName, effectiveProviderName);
            return getKspNative().decryptData(effectiveProviderName, keyName, encryptedData);
        }
    }
}
