package pl.com.dorlalor.secapp.utils;

import java.awt.Window;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.WeakHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.pkcs11.exception.PKCS11OperationException;
import pl.com.dorlalor.provider.impl.KeyManager;
import pl.com.dorlalor.provider.impl.UserConfiguration;
import pl.com.dorlalor.secapp.security.WaitFormManager;

/**
 * Finding and choosing the user's signing and encryption certificates through KeyManager, and
 * keeping the choice in the user configuration.
 */
public class KeystoreHelper {

    private static final Logger log = LoggerFactory.getLogger(KeystoreHelper.class);

    public enum CrtType {
        SIGNING,
        ENCRYPT
    }

    public enum KeyStoreErrCode {
        /** The key store has no certificate of the asked type. */
        CRT_NOT_FOUND,
        CANCELED_BY_USER,
        /** The key store cannot be opened or read. */
        KEYSTORE_ERROR
    }

    private static final String SIGNATURE_ALIAS = "ENIGMA_SELECTED_CERT_SIGNATURE_ALIAS";
    private static final String DECRYPT_ALIAS = "ENIGMA_SELECTED_CERT_DECRYPT_ALIAS";

    /**
     * Key usages a certificate may have, as KeyManager.setCertificateKeyUsageFiltering takes them
     * (bit i is X509Certificate.getKeyUsage()[i]). Signing: digitalSignature, nonRepudiation.
     * Encryption: digitalSignature, keyEncipherment, dataEncipherment, keyAgreement.
     */
    private static final int SIGNING_KEY_USAGE = 0x03;
    private static final int ENCRYPT_KEY_USAGE = 0x1D;

    /** Managers whose extended key usage filter is set; setCertFilter adds to it on each call. */
    private static final Set<KeyManager> filteredManagers = Collections.newSetFromMap(new WeakHashMap<>());

    private static final String DATE_FORMAT = "dd/MM/yyyy HH:mm:ss";

    /**
     * The current KeyManager, filtering certificates for the given type. The filter takes effect
     * on the certificate list when the key store is (re)loaded.
     */
    public static KeyManager getKeyManager(CrtType type) {
        KeyManager keyManager = KeyManager.getInstance();
        synchronized (filteredManagers) {
            if (filteredManagers.add(keyManager)) {
                keyManager.setCertFilter();
            }
        }
        keyManager.setCertificateKeyUsageFiltering(type == CrtType.SIGNING ? SIGNING_KEY_USAGE : ENCRYPT_KEY_USAGE);
        return keyManager;
    }

    /**
     * The certificate stored under alias, whatever its key usage; null if there is none. The key
     * store is loaded on first use, which may ask for the PIN.
     */
    public static X509Certificate getCertificate(String alias, WaitFormManager waitForm) throws KeyStoreException {
        showWait(waitForm);
        try {
            KeyManager keyManager = KeyManager.getInstance();
            Certificate cert = keyManager.getCertificate(alias);
            if (cert == null && keyManager.getKeyStore() != null) {
                // KeyManager leaves out certificates its usage filter rejects.
                cert = keyManager.getKeyStore().getCertificate(alias);
            }
            return cert instanceof X509Certificate ? (X509Certificate) cert : null;
        } finally {
            hideWait(waitForm);
        }
    }

    /**
     * Stores the certificate's alias, issuer, expiry, serial number and subject as the chosen
     * certificate of the type. Without the certificate in the key store, the alias stays the
     * configured one.
     */
    public static void saveSelectedCertInfoInConfig(CrtType type, X509Certificate crt) {
        UserConfiguration cfg = UserConfiguration.getInstance();
        String alias = null;
        KeyStore keyStore = KeyManager.getInstance().getKeyStore();
        try {
            if (keyStore != null) {
                alias = keyStore.getCertificateAlias(crt);
            }
        } catch (KeyStoreException e) {
            log.error("saveSelectedCertInfoInConfig: " + e.getMessage());
        }
        if (alias == null) {
            alias = type == CrtType.SIGNING ? cfg.getCertSignAlias() : cfg.getCertEncAlias();
        }
        storeSelection(type, alias, crt);
    }

    /**
     * The first PKCS11OperationException in the cause chain of e, or null.
     */
    public static PKCS11OperationException getPKCS11Exception(Throwable e) {
        Throwable t = e;
        while (t != null) {
            if (t instanceof PKCS11OperationException) {
                return (PKCS11OperationException) t;
            }
            if (t.getCause() == t) {
                break;
            }
            t = t.getCause();
        }
        return null;
    }

    /**
     * Reloads the key store and lets the user choose among its certificates of the type, which
     * then becomes the chosen one. On cancel or error the previous choice stays.
     */
    public static X509Certificate selectCertificate(Window parent, CrtType type, WaitFormManager waitForm) throws KeyStoreHelperException {
        ResourceBundle bundle = ResourceBundle.getBundle("serverstatusform");
        UserConfiguration cfg = UserConfiguration.getInstance();
        String previousAlias = type == CrtType.SIGNING ? cfg.getCertSignAlias() : cfg.getCertEncAlias();
        String[] previousInfo = type == CrtType.SIGNING
                ? new String[] { cfg.getCertSignIssuer(), cfg.getCertSignValidTo(), cfg.getCertSignSN(), cfg.getCertSignSubject() }
                : null;
        if (parent != null) {
            KeyManager.setParentWindow(parent);
        }

        X509Certificate selected = null;
        KeyManager keyManager;
        showWait(waitForm);
        try {
            // A fresh list: the token may have changed, and the cached list may have been filtered
            // for the other type.
            KeyManager.getInstance().reload();
            keyManager = getKeyManager(type);
            // KeyManager shows its choice only while no certificate is chosen.
            storeSelection(type, "", null);
            hideWait(waitForm);
            Certificate cert = keyManager.getCertificate(type == CrtType.SIGNING ? SIGNATURE_ALIAS : DECRYPT_ALIAS);
            if (cert instanceof X509Certificate) {
                selected = (X509Certificate) cert;
                return selected;
            }
        } catch (RuntimeException e) {
            log.error("selectCertificate: " + e.getMessage(), e);
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            throw new KeyStoreHelperException(cause.getMessage(), KeyStoreErrCode.KEYSTORE_ERROR, e);
        } finally {
            hideWait(waitForm);
            if (selected == null) {
                restoreSelection(type, previousAlias, previousInfo);
            }
        }

        if (hasCertificates(keyManager)) {
            throw new KeyStoreHelperException(null, KeyStoreErrCode.CANCELED_BY_USER);
        }
        throw new KeyStoreHelperException(bundle.getString("MainApp.enptystorage"), KeyStoreErrCode.CRT_NOT_FOUND);
    }

    /**
     * Whether the loaded key store has a key entry whose certificate passes the manager's filter
     * (KeyManager returns a certificate for a plain alias only if it does).
     */
    private static boolean hasCertificates(KeyManager keyManager) {
        KeyStore keyStore = keyManager.getKeyStore();
        if (keyStore == null) {
            return false;
        }
        try {
            for (String alias : Collections.list(keyStore.aliases())) {
                if (keyStore.isKeyEntry(alias) && keyManager.getCertificate(alias) != null) {
                    return true;
                }
            }
        } catch (KeyStoreException | RuntimeException e) {
            log.error("hasCertificates: " + e.getMessage());
        }
        return false;
    }

    private static void restoreSelection(CrtType type, String alias, String[] info) {
        if (alias == null || alias.isEmpty()) {
            storeSelection(type, "", null);
            return;
        }
        if (info != null) {
            UserConfiguration cfg = UserConfiguration.getInstance();
            cfg.setCertSignAlias(alias, info[0], info[1], info[2], info[3]);
            cfg.save();
            return;
        }
        X509Certificate cert = null;
        try {
            KeyStore keyStore = KeyManager.getInstance().getKeyStore();
            Certificate c = keyStore != null ? keyStore.getCertificate(alias) : null;
            cert = c instanceof X509Certificate ? (X509Certificate) c : null;
        } catch (KeyStoreException e) {
            log.error("restoreSelection: " + e.getMessage());
        }
        storeSelection(type, alias, cert);
    }

    /**
     * Stores alias and, from crt, issuer, expiry, serial number (hex) and subject; without crt
     * these are empty.
     */
    private static void storeSelection(CrtType type, String alias, X509Certificate crt) {
        String issuer = crt != null ? crt.getIssuerDN().getName() : "";
        String validTo = crt != null ? new SimpleDateFormat(DATE_FORMAT).format(crt.getNotAfter()) : "";
        String serial = crt != null ? crt.getSerialNumber().toString(16) : "";
        String subject = crt != null ? crt.getSubjectDN().getName() : "";
        UserConfiguration cfg = UserConfiguration.getInstance();
        if (type == CrtType.SIGNING) {
            cfg.setCertSignAlias(alias, issuer, validTo, serial, subject);
        } else {
            cfg.setCertEncAlias(alias, issuer, validTo, serial, subject);
        }
        cfg.save();
    }

    private static void showWait(WaitFormManager waitForm) {
        if (waitForm != null) {
            waitForm.show(ResourceBundle.getBundle("serverstatusform").getString("KeyStoreHelper.wait"));
        }
    }

    private static void hideWait(WaitFormManager waitForm) {
        if (waitForm != null) {
            waitForm.hide();
        }
    }
}
