/*
 * Exposes a native certificate store as a read-only Java KeyStore whose private keys stay inside
 * their native key provider. engineLoad settles the store name, then loadCertificatesFromStore
 * opens the store through KspNative, parses each certificate, builds a KspPrivateKey where
 * provider and container names are known, and indexes everything in keyCache and certInfoCache.
 * Lookups answer from those caches. On a miss, engineGetKey and engineGetCertificate first try
 * what KeyManagerKspCsp generated, then reload the whole store. Every write method of the KeyStore
 * API throws, and before a successful engineLoad most queries return empty results, except
 * engineGetKey, which throws.
 */
package pl.com.dorlalor.ksp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.provider.impl.KeyManagerKspCsp;
import pl.com.dorlalor.provider.impl.PkiUtils;

public class KspKeyStore extends KeyStoreSpi {
    private static final Logger log = LoggerFactory.getLogger(KspKeyStore.class);
    /**
     * Used by initializeStoreName when no name, or an empty one, was set before engineLoad.
     */
    private static final String DEFAULT_STORE_NAME = "My";
    
    private final KspNative kspNative;
    /**
     * Stays null until setStoreName or engineLoad runs; engineLoad replaces null or empty with
     * "My".
     */
    private String currentStoreName;
    /**
     * Private keys by lookup name; loadCertificatesFromStore files each key under its alias and,
     * when different, also under the certificate thumbprint, so either name finds it. Cleared on
     * every reload.
     */
    private final Map<String, Key> keyCache;
    /**
     * Certificate records indexed by alias, container name and thumbprint; like keyCache it is
     * cleared on every reload.
     */
    private final CertInfoCache certInfoCache;
    /**
     * Set only after engineLoad's load completes; the query methods check it before touching the
     * caches.
     */
    private boolean initialized = false;
    
    public KspKeyStore() {
        this.kspNative = new KspNative();
        this.keyCache = new HashMap<>();
        this.certInfoCache = new CertInfoCache();
    }
    
    /**
     * The name is read each time loadCertificatesFromStore opens the store, so a new name applies
     * at the next load or reload, not to entries already cached.
     */
    public void setStoreName(String storeName) {
        this.currentStoreName = storeName;
    }
    
    private void initializeStoreName() {
        if (currentStoreName == null || currentStoreName.isEmpty()) {
            currentStoreName = DEFAULT_STORE_NAME;
        }
    }
    
    /**
     * Searches three places in order: keyCache, then the key KeyManagerKspCsp generated if its
     * alias matches, then a full reload of the store. The password is not used. A reload clears
     * both caches first, so keys added through putKey or generated keys cached earlier are gone
     * afterwards. If the reload fails with an IOException, this returns null rather than throwing.
     */
    @Override
    public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
        if (!initialized) {
            throw new IllegalStateException("KeyStore not initialized");
        }
        Key key = keyCache.get(alias);
        if (key != null) {
            return key;
        }
        
        // Any failure here, including getting the KeyManagerKspCsp instance, is only logged at
        // debug level, and the search goes on to the store.
        try {
            KeyManagerKspCsp km = KeyManagerKspCsp.getInstance();
            PrivateKey genKey = km.getGeneratedPrivateKey();
            if (genKey != null && alias.equals(km.getGeneratedAlias())) {
                keyCache.put(alias, genKey);
                return genKey;
            }
        } catch (Exception e) {
            log.debug("Error checking generated key: {}", e.getMessage());
        }
        
        try {
            loadCertificatesFromStore();
        } catch (IOException e) {
            return null;
        }
        return keyCache.get(alias);
    }
    
    /**
     * Returns a one-element chain holding only the entry's own certificate, with no issuers. It
     * uses the same getByAny lookup that engineGetCertificate tries first, but without its
     * fallbacks, so a name the cache does not know gives null.
     */
    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        if (!initialized) {
            return null;
        }
        CertInfo cert = certInfoCache.getByAny(alias);
        if (cert != null) {
            return new Certificate[] { cert.getCert() };
        }
        return null;
    }
    
    /**
     * Same three-step search as engineGetKey: cache, then the certificate KeyManagerKspCsp
     * generated if the alias matches, then a full store reload. A generated certificate is cached
     * with only its certificate set, without bytes, subject or thumbprint, and a later reload
     * drops it. After the reload the lookup uses getByAlias rather than getByAny.
     */
    @Override
    public Certificate engineGetCertificate(String alias) {
        if (!initialized) {
            return null;
        }
        CertInfo cert = certInfoCache.getByAny(alias);
        if (cert != null) {
            return cert.getCert();
        }
        
        // Check generated certificate first
        try {
            KeyManagerKspCsp km = KeyManagerKspCsp.getInstance();
            X509Certificate genCert = km.getGeneratedCertificate();
            if (genCert != null && alias.equals(km.getGeneratedAlias())) {
                CertInfo genCertInfo = new CertInfo();
                genCertInfo.setCert(genCert);
                certInfoCache.putWithAlias(alias, genCertInfo);
                return genCert;
            }
        } catch (Exception e) {
            log.debug("Error checking generated certificate: {}", e.getMessage());
        }
        
        // If still not found, load from store and check again
        try {
            loadCertificatesFromStore();
        } catch (IOException e) {
            return null;
        }
        cert = certInfoCache.getByAlias(alias);
        if (cert != null) {
            return cert.getCert();
        }
        
        return null;
    }
    
    /**
     * Returns the time of the call rather than a stored date, so repeated calls differ and even
     * unknown aliases get a date.
     */
    @Override
    public Date engineGetCreationDate(String alias) {
        return new Date();
    }
    
    /**
     * Like every mutator here, throws UnsupportedOperationException rather than the declared
     * KeyStoreException.
     */
    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
        throw new UnsupportedOperationException("KeyStore supports read-only operations");
    }
    
    /**
     * Adds a key outside the store. It is not checked against initialized and is lost at the next
     * reload, which clears keyCache.
     */
    public void putKey(String alias, Key key) {
        keyCache.put(alias, key);
    }
    
    /**
     * Indexes a caller-supplied certificate under alias, filling the fields
     * loadCertificatesFromStore gets from the store, with a hex thumbprint from PkiUtils. The cast
     * makes a non-X.509 certificate throw ClassCastException. No key is registered, and the entry
     * is lost at the next reload.
     */
    public void putCertificate(String alias, Certificate cert) throws CertificateEncodingException, NoSuchAlgorithmException {
        CertInfo certInfo = new CertInfo();
        X509Certificate x509Certificate = (X509Certificate) cert;
        certInfo.setCert(x509Certificate);
        certInfo.setCertBytes(x509Certificate.getEncoded());
        certInfo.setSubject(x509Certificate.getSubjectDN().getName());
        certInfo.setThumbprint(PkiUtils.getCertThumbprint(x509Certificate, PkiUtils.ThumbprintFormat.Hex));
        certInfoCache.putWithAlias(alias, certInfo);
    }
    
    /**
     * Uses getByAlias, not the getByAny lookup the certificate getters use first.
     */
    public CertInfo getCertInfo(String alias) {
        if (!initialized) {
            return null;
        }
        return certInfoCache.getByAlias(alias);
    }
    
    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        throw new UnsupportedOperationException("KeyStore supports read-only operations");
    }
    
    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        throw new UnsupportedOperationException("KeyStore supports read-only operations");
    }
    
    @Override
    public void engineDeleteEntry(String alias) throws KeyStoreException {
        throw new UnsupportedOperationException("KeyStore supports read-only operations");
    }
    
    /**
     * Names come from the certificate index only, so a key added through putKey without a
     * certificate is not listed.
     */
    @Override
    public Enumeration<String> engineAliases() {
        if (!initialized) {
            return Collections.emptyEnumeration();
        }
        return Collections.enumeration(certInfoCache.getAllUniqueKeySets());
    }
    
    @Override
    public boolean engineContainsAlias(String alias) {
        if (!initialized) {
            return false;
        }
        return certInfoCache.anyContains(alias);
    }
    
    @Override
    public int engineSize() {
        if (!initialized) {
            return 0;
        }
        return certInfoCache.getSizeOfAllEntries();
    }
    
    /**
     * A name is a key entry only if keyCache holds it, which after a load includes the thumbprints
     * of certificates that got a key.
     */
    @Override
    public boolean engineIsKeyEntry(String alias) {
        if (!initialized) {
            return false;
        }
        return keyCache.containsKey(alias);
    }
    
    /**
     * True only for names indexed in certInfoCache with no key under the same name, so a loaded
     * key's alias or thumbprint reports false here.
     */
    @Override
    public boolean engineIsCertificateEntry(String alias) {
        if (!initialized) {
            return false;
        }
        return certInfoCache.anyContains(alias) && !keyCache.containsKey(alias);
    }
    
    /**
     * certInfo is compared by reference below, so the result is the first listed name whose lookup
     * returns that very object.
     */
    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        if (!initialized || cert == null) {
            return null;
        }
        CertInfo certInfo = certInfoCache.getByCertificate(cert);
        if (certInfo != null) {
            // The name the entry is listed under (engineAliases), not its friendly name, which may
            // be empty or shared with another entry.
            return Collections.list(engineAliases()).stream()
                    .filter(name -> certInfoCache.getByAny(name) == certInfo).findFirst().orElse(null);
        }
        return null;
    }
    
    @Override
    public void engineStore(OutputStream stream, char[] password) throws NoSuchAlgorithmException, IOException {
        // Store operation not supported - read-only
        throw new UnsupportedOperationException("KeyStore supports read-only operations");
    }
    
    /**
     * Stream and password are ignored because the data comes from the native store. If loading
     * throws, initialized is not set here, so a keystore that was never loaded stays unusable.
     */
    @Override
    public void engineLoad(InputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
        // Initialize store name (set value or default)
        initializeStoreName();
        
        // Load certificates and keys from the certificate store
        loadCertificatesFromStore();
        
        initialized = true;
        log.info("KSP KeyStore loaded with {} keys and {} certificates from store: {}", 
                keyCache.size(), certInfoCache.getSizeOfAllEntries(), currentStoreName);
        log.debug("Key aliases in cache: {}", keyCache.keySet());
        log.debug("Certificate aliases in cache: {}", certInfoCache.getAllUniqueKeySets());
    }
    
    /**
     * Rebuilds both caches from scratch. Each certificate is parsed, named by extractAlias, given
     * a KspPrivateKey when its KeyProvInfo has provider and container names, and indexed. A
     * failure on one certificate is logged and skipped. IOExceptions pass through unchanged, and
     * anything else is wrapped in one.
     */
    private void loadCertificatesFromStore() throws IOException {
        try {
            // Clearing happens before the store is opened, so a failed open leaves both caches
            // empty rather than holding stale entries.
            keyCache.clear();
            certInfoCache.clear();
            
            long hCertStore = kspNative.openCertStore(currentStoreName);
            if (hCertStore == 0) {
                throw new IOException("Failed to open certificate store: " + currentStoreName);
            }
            
            try {
                CertInfo[] certInfos = kspNative.enumCertificates(hCertStore);
                
                if (certInfos == null || certInfos.length == 0) {
                    log.info("KSP KeyStore loaded with 0 entries from store: {}", currentStoreName);
                    return;
                }
                
                log.info("Found {} certificates in store", certInfos.length);
                
                for (CertInfo ci : certInfos) {
                    log.debug("CertInfo in store: thumbprint={}, subject={}, friendlyName={}", 
                        ci.getThumbprint(), ci.getSubject(), ci.getFriendlyName());
                }
                
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                
                for (CertInfo certInfo : certInfos) {
                    String thumbprint = certInfo.getThumbprint();
                    String friendlyName = certInfo.getFriendlyName();
                    
                    // Per-certificate failures, such as unparsable bytes, a non-X.509 result or a
                    // native error, end up in the catch below, and the loop moves on to the next
                    // certificate.
                    try {
                        byte[] certBytes = certInfo.getCertBytes();
                        
                        if (certBytes != null && certBytes.length > 0) {
                            X509Certificate cert = (X509Certificate) certFactory.generateCertificate(
                                new ByteArrayInputStream(certBytes));
                            certInfo.setCert(cert);
                            
                            // extractAlias checks names already indexed, so it must run before
                            // this certificate's own putWithAlias below.
                            String alias = extractAlias(cert, hCertStore, friendlyName, thumbprint);
                            
                            log.debug("Loading certificate with alias: {}", alias);
                            
                            KspNative.KeyProvInfo keyProvInfo = kspNative.getKeyProvInfoByThumbprint(hCertStore, thumbprint);
                            certInfo.setKeyProvInfo(keyProvInfo);
                            
                            if (keyProvInfo != null) {
                                String providerName = keyProvInfo.getProviderName();
                                String containerName = keyProvInfo.getContainerName();
                                
                                log.debug("KeyProvInfo - provider: {}, container: {}", providerName, containerName);
                                
                                // Provider type 0 is treated as KSP; any other value gives the key
                                // useCsp true, so it signs and decrypts through the CSP native
                                // calls.
                                boolean isKsp = keyProvInfo.getProviderType() == 0;
                                if (providerName != null && containerName != null) {
                                    log.debug("Adding key to cache for alias: {} (useCsp={}, providerName={}, containerName={})", 
                                        alias, !isKsp, providerName, containerName);
                                    log.debug("KeyProvInfo to be passed: {}", keyProvInfo);
                                    PrivateKey key = new KspPrivateKey(providerName, containerName, !isKsp, cert, keyProvInfo);
                                    keyCache.put(alias, key);
                                    
                                    // Second key entry so lookups by thumbprint also succeed; it
                                    // is skipped when the alias already is the thumbprint, which
                                    // happens when there is no friendly name.
                                    if (!alias.equals(thumbprint)) {
                                        log.debug("Adding key to cache also under thumbprint: {}", thumbprint);
                                        keyCache.put(thumbprint, key);
                                    }
                                }
                            } else {
                                log.debug("No KeyProvInfo for certificate: {}", alias);
                            }
                            
                            // Indexed under the alias even when no key was made, so certificates
                            // without a private key still appear as entries.
                            certInfoCache.putWithAlias(alias, certInfo);
                            
                            if (keyProvInfo != null && keyProvInfo.getContainerName() != null) {
                                String containerName = keyProvInfo.getContainerName();
                                // Container and thumbprint entries only take free names: the first
                                // certificate to claim a name keeps it, and an alias is never
                                // replaced. Example: when two certificates share one container,
                                // the container name keeps pointing at the earlier one.
                                if (!certInfoCache.anyContains(containerName)) {
                                    certInfoCache.putWithContainerName(containerName, certInfo);
                                    log.debug("Indexed certificate also under containerName: {}", containerName);
                                }
                            }
                            
                            if (!certInfoCache.anyContains(thumbprint)) {
                                certInfoCache.putWithThumbprint(thumbprint, certInfo);
                                log.debug("Indexed certificate also under thumbprint: {}", thumbprint);
                            }
                        } else {
                            log.debug("No certificate data for thumbprint: {}", thumbprint);
                        }
                        
                    } catch (Exception e) {
                        log.warn("Failed to load certificate: {} - {}", thumbprint, e.getMessage());
                    }
                }
            } finally {
                // Runs on every path after a successful open, including the early return for an
                // empty store; freeing failures are only logged so they do not hide the load
                // result or an exception already in flight.
                try {
                    kspNative.freeCertStore(hCertStore);
                } catch (Exception e) {
                    log.warn("Failed to close certificate store: {}", e.getMessage());
                }
            }
            
        } catch (IOException e) {
            log.error("Failed to load KSP KeyStore: {}", e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            // Wraps any other failure, including native errors and a missing X.509
            // CertificateFactory, in the IOException this method declares.
            log.error("Failed to load KSP KeyStore: {}", e.getMessage(), e);
            throw new IOException("Failed to load KSP KeyStore: " + e.getMessage(), e);
        }
    }
    
    /**
     * Returns the friendly name, made unique with a counter, or the thumbprint when there is no
     * friendly name. Example: with "Signing" and "Signing (1)" already indexed, the loop tries
     * "Signing", then "Signing (1)", then returns "Signing (2)".
     */
    private String extractAlias(X509Certificate cert, long hCertStore, String friendlyName, String thumbprint) {
        log.debug("extractAlias: thumbprint='{}', friendlyName='{}'", thumbprint, friendlyName);
        if (friendlyName != null && !friendlyName.isEmpty()) {
            String uniqueAlias = friendlyName;
            int counter = 1;
            while (certInfoCache.anyContains(uniqueAlias)) {
                uniqueAlias = friendlyName + " (" + counter + ")";
                counter++;
            }
            return uniqueAlias;
        }
        
        return thumbprint;
    }
    
    /**
     * Returns the live cache, not a copy, so changes made through it affect this keystore's
     * lookups.
     */
    public CertInfoCache getCertInfoCache() {
        return certInfoCache;
    }
    
}
