/*
 * Generates a key pair and a self-signed certificate through a native CSP or KSP provider that the
 * user picks, and installs certificates back into that provider's key container. The generation
 * method lists both provider families, shows a selection dialog and calls the matching native
 * generator. It then records the new container name in keyContainerCache under the certificate's
 * hex thumbprint, and keeps the key, certificate, container and friendly name in fields. setKey
 * depends on that state: it finds the container from the last generation or from the cache, then
 * installs through the CSP or KSP API. load must run first so that keyStore wraps kspKeyStore.
 */
package pl.com.dorlalor.provider.impl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.csp.CspKeyGenResult;
import pl.com.dorlalor.csp.CspNative;
import pl.com.dorlalor.csp.CspProvider;
import pl.com.dorlalor.csp.SelectCspProviderDialog;
import pl.com.dorlalor.csp.exception.CspNativeException;
import pl.com.dorlalor.ksp.CertInfo;
import pl.com.dorlalor.ksp.KeyGenResult;
import pl.com.dorlalor.ksp.KspKeyStore;
import pl.com.dorlalor.ksp.KspKeyStoreProvider;
import pl.com.dorlalor.ksp.KspNative;
import pl.com.dorlalor.ksp.KspPrivateKey;
import pl.com.dorlalor.ksp.KspProvider;
import pl.com.dorlalor.ms.MSProvider;
import pl.com.dorlalor.provider.exception.KeyGenerateException;
import pl.com.dorlalor.type.ReturnValue;
import pl.com.dorlalor.utils.AliasUtils;

public class KeyManagerKspCsp extends KeyManager {
    private static final Logger log = LoggerFactory.getLogger(KeyManagerKspCsp.class);
    /**
     * Created lazily on the first getInstance call and shared by every caller, so the generation
     * fields set by one call are still there when setKey runs later.
     */
    private static KeyManagerKspCsp instance = null;
    
    /**
     * The same object backs the KeyStore built in load, so certificates and keys put here are
     * visible through keyStore.
     */
    private final KspKeyStore kspKeyStore;
    private final KspNative kspNative;
    private CspNative cspNative;
    private PrivateKey generatedPrivateKey;
    private X509Certificate generatedCertificate;
    private String generatedAlias;
    private String generatedFriendlyName;
    /**
     * Set from the dialog on each generation that gets past the dialog; setKey uses it for keys
     * that are not KspPrivateKey and installs nothing while it is still null.
     */
    private String selectedProviderName = null;


    private KeyManagerKspCsp() {
        this.kspKeyStore = new KspKeyStore();
        // keyStore stays null until load builds the wrapper around kspKeyStore.
        this.keyStore = null; 
        this.kspNative = new KspNative();
        this.cspNative = new CspNative();
    }

    public static KeyManagerKspCsp getInstance() {
        if (KeyManagerKspCsp.instance == null) {
            KeyManagerKspCsp.instance = new KeyManagerKspCsp();
        }
        return KeyManagerKspCsp.instance;
    }
    
    @Override
    public String getStorageName() {
        return "CSP/KSP";
    }

    @Override
    public void reload() {
        // Only the certificate cache and the initialised flag are reset; kspKeyStore,
        // keyContainerCache and the generated* fields survive, so the next load wraps the same
        // in-memory store again.
        certificateCache = null;
        keyStoreInitialized = false;
    }

    @Override
    public void load(char[] password) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        // Null oznacza zainicjalizowanie magazynu, ale pustego
        keyStore = new KeyStoreWrapper(kspKeyStore, new KspKeyStoreProvider(), "KSP");
        keyStore.load(null, null);
        keyStoreInitialized = true;

    }

    /**
     * No-op: certificates reach the native store only through the installCert calls in setKey.
     */
    @Override
    public void store() {
    }

    /**
     * <br><b>Generuje przez wybrany provider CSP lub KSP klucze oraz certyfikat (selfsigned)</b>
     * <br><br>Przedtem uzytkownik wybiera provider
     * 
     * @param dn dane wlasciciela certyfikatu
     * 
     * @return wygenerowany certyfikat lub null, gdy uzytkownik anulowal operacje
     * 
     * @throws pl.com.dorlalor.provider.exception.KeyGenerateException blad generowania kluczy
     */
    @Override
    public X509Certificate generateKeysAndSelfSignCertificateInt(String dn) throws KeyGenerateException {

        // Both provider lists are read before any dialog is shown; a failure in either ends
        // generation with a KeyGenerateException.
        KspProvider[] kspProviders;
        try {
            kspProviders = this.kspNative.enumProviders();
        } catch(Exception e) {
            throw new KeyGenerateException("Failed to enumerate KSP providers", e);
        }
        
        CspProvider[] cspProviders;
        try {
            cspProviders = this.cspNative.enumProviders();
        } catch(Exception e) {
            throw new KeyGenerateException("Failed to enumerate KSP providers", e);
        }
        
        // The dialog receives the KSP providers first, followed by the CSP ones.
        List<MSProvider> msProviders = new ArrayList<MSProvider>(Arrays.asList(kspProviders));
        msProviders.addAll(Arrays.asList(cspProviders));
        
        
        SelectCspProviderDialog dialog = new SelectCspProviderDialog(
            this.parentWindow,
            this.resourceBundle.getString("KeyManagerKsp.SelectKSP"),
            msProviders
        );
        // On cancel nothing is generated, and the generated* fields keep the values from any
        // earlier run.
        if (dialog.showDialog() == ReturnValue.RET_CANCEL) {
            return null;
        }
                
        // The friendly name is derived from the DN as passed in, before the attribute names below
        // are rewritten.
        String friendlyName = AliasUtils.generateAliasFromDn(dn);
        
        X509Certificate genCert;
        byte[] certBytes = null;
        String actualContainerName = null;

        try {
            this.selectedProviderName = dialog.getProviderName();
            log.debug("chosen KSP provider name: "+ this.selectedProviderName);
            this.showWaitDialog(this.resourceBundle.getString("KeyManagerKsp.GenerateKeyForKSP"));
            
            dn = dn.replaceAll("(?i)\\bE=", "Email=");
            dn = dn.replaceAll("(?i)\\bEMAILADDRESS=", "Email=");
            dn = dn.replaceAll("(?i)\\bUID=", "OID.0.9.2342.19200300.100.1.1=");
            dn = dn.replaceAll("(?i)\\bSURNAME=", "SN=");
            
            // The CSP list is checked first, so a name present in both lists takes the CSP path;
            // the CSP generator gets the DN as UTF-8 bytes, the KSP one as UTF-16LE.
            if(Arrays.stream(cspProviders).anyMatch(cspProvider -> cspProvider.getProviderName().equals(selectedProviderName))) {
                byte[] utf8 = dn.getBytes("UTF-8");
                CspKeyGenResult cspResult = this.cspNative.generateKeyAndSelfSignCert(this.selectedProviderName, friendlyName, utf8);
                certBytes = cspResult.getCertificate();
                actualContainerName = cspResult.getContainerName();
                
                // The returned certificate is parsed and put into kspKeyStore under the container
                // name, so it is listed by keyStore right away.
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                ByteArrayInputStream bais = new ByteArrayInputStream(certBytes);
                X509Certificate cspCert = (X509Certificate) cf.generateCertificate(bais);
                this.kspKeyStore.putCertificate(actualContainerName, cspCert);
            } else if(Arrays.stream(kspProviders).anyMatch(kspProvider -> kspProvider.getProviderName().equals(selectedProviderName))) {
                byte[] utf16 = dn.getBytes(StandardCharsets.UTF_16LE);
                
                // Provider kind is guessed by case-insensitive substrings of the name: "Microsoft
                // Software Key Storage Provider" gives true for the flag passed below, while names
                // that also contain "Smart Card" or "Platform" give false.
                boolean isMicrosoftProvider = this.selectedProviderName.toUpperCase().contains("Microsoft".toUpperCase());
                boolean isSmartCardProvider = this.selectedProviderName.toUpperCase().contains("Smart Card".toUpperCase());
                boolean isTpmProvider = this.selectedProviderName.toUpperCase().contains("Platform".toUpperCase());
                boolean isBuggyMSProvider = isMicrosoftProvider && (!isSmartCardProvider) && (!isTpmProvider);
                
                KeyGenResult kspResult = kspNative.generateKeyAndSelfSignCert(this.selectedProviderName, friendlyName, utf16, isBuggyMSProvider);
                certBytes = kspResult.getCertificate();
                actualContainerName = kspResult.getContainerName();
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                ByteArrayInputStream bais = new ByteArrayInputStream(certBytes);
                X509Certificate kspCert = (X509Certificate) cf.generateCertificate(bais);
                this.kspKeyStore.putCertificate(actualContainerName, kspCert);
            } else {
                // A name found in neither list ends up in the catch below and becomes a
                // KeyGenerateException.
                throw new Exception("Nie rozpoznano wybranego providera");
            }
         
        } catch(Exception e) {
            // A native code of 1 is handled like a dialog cancel and returns null; every other
            // native code or exception becomes a KeyGenerateException carrying only the message
            // text.
            if ( e instanceof CspNativeException ) {
                CspNativeException ce = (CspNativeException) e;
                // kod 1 - uzytkownik przerwal operacje
                if (ce.getError() == 1) {
                    log.warn("ksp generate key. user abort pass operation");
                    return null;
                } else {
                    log.error("ksp generate key. native exception: " + ce.getDescription());
                    throw new KeyGenerateException("ksp generate key. native exception: " + ce.getDescription());
                }
            } else {
                log.error("ksp generate key. exception: " + e.getMessage());
                throw new KeyGenerateException("ksp generate key. exception: " + e.getMessage());
            }
        } finally {
            // Runs on every exit from the block above, including the null return.
            this.hideWaitDialog();
        }

        try {
            // The certificate bytes are parsed again here, and the thumbprint-to-container entry
            // lets setKey find this container later, even after another generation has replaced
            // the generated* fields.
            InputStream in = new ByteArrayInputStream(certBytes);
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            genCert = (X509Certificate) certFactory.generateCertificate(in);
            String fingerprint = PkiUtils.getCertThumbprint(genCert, PkiUtils.ThumbprintFormat.Hex);
            keyContainerCache.put(fingerprint, actualContainerName);
            
            // Store generated key and certificate for public access
            boolean isCspProvider = Arrays.stream(cspProviders).anyMatch(cspProvider -> cspProvider.getProviderName().equals(this.selectedProviderName));
            // The CSP flag is computed with the same test that chose the branch above; the key
            // object holds the provider name, container name, API flag and certificate rather than
            // key material.
            this.generatedPrivateKey = new KspPrivateKey(this.selectedProviderName, actualContainerName, isCspProvider, genCert);
            this.generatedCertificate = genCert;
            this.generatedAlias = actualContainerName;
            this.generatedFriendlyName = friendlyName;
        } catch (Exception e) {
            log.error("ksp generate key. generate cert hash exception: " + e.getMessage());
            throw new KeyGenerateException("ksp generate key. generate cert hash exception: " + e.getMessage());
        }
        return genCert;
    }


    // Okresla, które API dostawcy było używane dla danego certyfikatu (alias)
    public enum ProviderType { KSP, CSP }

    // Okresla typ providera dla certyfikatu na podstawie KeyProvInfo
    private ProviderType determineProviderType(CertInfo certInfo) {
        if (certInfo == null) {
            return ProviderType.CSP; // Domyślnie CSP, chyba że udowodnimy inaczej
        }

        try {
            // Jeśli providerType jest 0 -> KSP
            // W przeciwnym razie -> CSP
            KspNative.KeyProvInfo kpi = certInfo.getKeyProvInfo();
            if (kpi == null) {
                 log.debug("No KeyProvInfo for certInfo, assuming CSP");
                 return ProviderType.CSP;
            }
            
            // Any other providerType value, as well as a missing or unreadable KeyProvInfo, yields
            // CSP.
            boolean isKsp = (kpi.getProviderType() == 0);
            log.debug("KeyProvInfo for alias, providerType={}, isKSP={}", kpi.getProviderType(), isKsp);
            return isKsp ? ProviderType.KSP : ProviderType.CSP;
        } catch (Exception e) {
            // W razie błędu lub braków w strukturze certyfikatu
            log.warn("Failed to determine provider type, assuming CSP", e);
            return ProviderType.CSP;
        }
    }

    @Override
    public void setKey(String alias, Key key, char[] password, java.security.cert.Certificate[] chain) throws KeyStoreException {
        // Only chain[0] is used; an empty chain or a non-X.509 first certificate is logged and the
        // method returns normally without installing anything.
        if (chain.length == 0) { log.error("setKey. empty chain of certificates");return; }
        java.security.cert.Certificate c = chain[0];
        if (!(c instanceof X509Certificate)) { log.error("setKey. cert is not X509Certificate certificate");return; }

        X509Certificate cert = (X509Certificate) c;

        // Install the certificate into the MS store
        try {
            // Values from the last generation are used for a certificate of the generated key.
            boolean ofGeneratedKey = generatedCertificate != null && cert.getPublicKey().equals(generatedCertificate.getPublicKey());
            // Matching is by public key, so any certificate for the generated key, not just the
            // self-signed one, picks up the generated container and friendly name.
            String containerName = ofGeneratedKey ? generatedAlias : null;
            String friendlyName = ofGeneratedKey ? generatedFriendlyName : null;

            // For any other certificate, fall back to the thumbprint cache.
            if (containerName == null) {
                String fingerprint = PkiUtils.getCertThumbprint(cert, PkiUtils.ThumbprintFormat.Hex);
                containerName = keyContainerCache.get(fingerprint);
                friendlyName = null;
            }

            // With no container nothing is installed, and the caller gets an exception.
            if (containerName == null) {
                log.error("setKey. containerName not found in cache for cert");
                throw new KeyStoreException("setKey. containerName not found in cache for cert");
            }
            log.debug("setKey: key={}, isCsp={}, selectedProviderName={}, generatedAlias={}, friendlyName={}",
                key.getClass().getName(),
                (key instanceof KspPrivateKey) ? ((KspPrivateKey) key).isUseCsp() : "not KspPrivateKey",
                this.selectedProviderName, this.generatedAlias, friendlyName);

            if(key instanceof KspPrivateKey) {
                // For a KspPrivateKey, its own provider name and CSP flag decide where the
                // certificate goes; a difference from the dialog's selection is only logged.
                String effectiveProviderName = ((KspPrivateKey) key).getEffectiveProviderName();
                log.debug("setKey: effectiveProviderName={}", effectiveProviderName);
                if (!this.selectedProviderName.equals(effectiveProviderName)) {
                    log.debug("setKey: effectiveProviderName ({}) not equal to selectedProviderName ({}). Choosing the effective one.",
                        effectiveProviderName, this.selectedProviderName);
                }

                if(((KspPrivateKey) key).isUseCsp()) {
                    this.cspNative.installCert(cert.getEncoded(), effectiveProviderName, containerName, friendlyName);
                } else {
                    this.kspNative.installCert(cert.getEncoded(), effectiveProviderName, containerName, friendlyName);
                }
            } else {
                // Keys of any other type are always installed through KSP with the dialog's
                // provider; with no selection the method returns without installing or caching.
                if (this.selectedProviderName == null) {
                    log.error("setKey. selectedProviderName is null");
                    return;
                }
                this.kspNative.installCert(cert.getEncoded(), this.selectedProviderName, containerName, friendlyName);
            }

            // Store fingerprint -> container mapping.
            String certThumbprint = PkiUtils.getCertThumbprint(cert, PkiUtils.ThumbprintFormat.Hex);
            // Recorded only after a successful install. Any exception above is logged and thrown
            // to the caller as a KeyStoreException.
            keyContainerCache.put(certThumbprint, containerName);

            // Cache the key under the certificate thumbprint.
            this.kspKeyStore.putKey(certThumbprint, key);
            // The key is cached under the thumbprint, while generation put the certificate into
            // kspKeyStore under the container name.
            log.debug("setKey: cached key under thumbprint: {}", certThumbprint);
        } catch (Exception e) {
            log.error("setKey exception: {}", e.getMessage(), e);
            // A KeyStoreException raised above is rethrown as is; any other checked or runtime
            // exception is wrapped, so callers see a single exception type.
            throw e instanceof KeyStoreException ? (KeyStoreException) e : new KeyStoreException(e);
        }
    }

    /**
     * Returns the generated private key from the last key generation operation.
     * 
     * @return the generated PrivateKey, or null if no key has been generated yet
     */
    @Override
    public PrivateKey getGeneratedPrivateKey() {
        // Replaced on each generation that completes; stays null until the first one.
        return generatedPrivateKey;
    }
    
    /**
     * Returns the generated certificate from the last key generation operation.
     * 
     * @return the generated X509Certificate, or null if no certificate has been generated yet
     */
    public X509Certificate getGeneratedCertificate() {
        return generatedCertificate;
    }
    
    /**
     * Returns the alias (container name) of the generated key.
     * 
     * @return the alias, or null if no key has been generated yet
     */
    public String getGeneratedAlias() {
        return generatedAlias;
    }
    
    /**
     * Returns the friendly name of the generated certificate.
     * 
     * @return the friendly name, or null if no key has been generated yet
     */
    public String getGeneratedFriendlyName() {
        return generatedFriendlyName;
    }

    /**
     * KeyStore's constructor is protected, so this subclass lets load build a KeyStore directly
     * over the KspKeyStore SPI without looking a provider up through Security.
     */
    public static class KeyStoreWrapper extends KeyStore {
        protected KeyStoreWrapper(KeyStoreSpi spi, Provider provider, String type) {
            super(spi, provider, type);
        }
    }
}
