/*
 * Repairs, on the token chosen at registration, the link between a certificate and its RSA key
 * pair by writing the certificate's identifier and the alias onto the matching key objects. A
 * lazily created singleton keeps a copy of the user PIN from setPin. fixAttributes takes the
 * selected token from PKCS11Helper and the library path from UserConfiguration, opens a read-write
 * session, logs in and searches objects with find. A registered token and a prior setPin are
 * needed first, and the instance lock runs PIN changes and repairs one at a time.
 */
package pl.com.dorlalor.pkcs11;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyStoreException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.provider.impl.UserConfiguration;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

/**
 * Objects on the selected token, handled directly through the PKCS#11 library.
 */
public class PKCS11Object {

    private static final Logger log = LoggerFactory.getLogger(PKCS11Object.class);

    /**
     * The PKCS#11 return value CKR_USER_ALREADY_LOGGED_IN, which login accepts as success.
     */
    private static final long CKR_USER_ALREADY_LOGGED_IN = 0x100L;

    private static PKCS11Object instance = null;

    private char[] pin = null;

    private PKCS11Object() {
    }

    public static synchronized PKCS11Object getInstance() {
        if (instance == null) {
            instance = new PKCS11Object();
        }
        return instance;
    }

    /**
     * The user PIN of the selected token, used to log in for fixAttributes.
     */
    public synchronized void setPin(char[] pin) {
        // Cloned, so the caller can wipe its own array without changing the stored PIN; null
        // clears it.
        this.pin = pin == null ? null : pin.clone();
    }

    /**
     * Pairs the private key of the certificate with the given alias the way the key store reads it:
     * the RSA private (and public) key with the certificate's modulus gets the certificate's CKA_ID
     * and the alias as CKA_LABEL.
     *
     * @param alias CKA_LABEL (or CKA_ID) of the certificate
     * @throws KeyStoreException no certificate or key found, or the token refused the change
     */
    public synchronized void fixAttributes(String alias) throws KeyStoreException {
        PKCSTokenData token = PKCS11Helper.getSelectedToken();
        if (token == null) {
            throw new KeyStoreException("fixAttributes: no token selected");
        }
        PKCS11 p11;
        long session;
        try {
            p11 = PKCS11Helper.getModule(UserConfiguration.getInstance().getPkcs11Path());
            // A read-write session is needed because key attributes are modified later in the same
            // session.
            session = p11.C_OpenSession(token.getSlotId(),
                    PKCS11Constants.CKF_SERIAL_SESSION | PKCS11Constants.CKF_RW_SESSION, null, null);
        } catch (Exception e) {
            throw new KeyStoreException("fixAttributes: cannot open a session on the token", e);
        }
        try {
            login(p11, session);

            // The alias is tried as the certificate label first and only then as its CKA_ID. With
            // several matches, the first handle is used.
            List<Long> certs = find(p11, session, PKCS11Constants.CKO_CERTIFICATE, PKCS11Constants.CKA_LABEL, alias);
            if (certs.isEmpty()) {
                certs = find(p11, session, PKCS11Constants.CKO_CERTIFICATE, PKCS11Constants.CKA_ID, alias);
            }
            if (certs.isEmpty()) {
                throw new KeyStoreException("fixAttributes: no certificate for alias " + alias);
            }
            CK_ATTRIBUTE[] certAttrs = { new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_ID) };
            p11.C_GetAttributeValue(session, certs.get(0), certAttrs);
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(certAttrs[0].getByteArray()));
            // A certificate without CKA_ID gets the alias bytes instead. Alias "sig" gives the
            // three UTF-8 bytes 0x73 0x69 0x67, which then become the keys' CKA_ID.
            byte[] id = certAttrs[1].getByteArray() != null ? certAttrs[1].getByteArray()
                    : alias.getBytes(StandardCharsets.UTF_8);
            // A certificate whose key is not RSA fails this cast, which ends up as a
            // KeyStoreException from the generic catch below.
            BigInteger modulus = ((RSAPublicKey) cert.getPublicKey()).getModulus();

            int fixed = 0;
            // Private and public keys are both scanned, so both halves of the pair can end up with
            // the same CKA_ID.
            for (long objectClass : new long[] { PKCS11Constants.CKO_PRIVATE_KEY, PKCS11Constants.CKO_PUBLIC_KEY }) {
                for (long key : find(p11, session, objectClass, -1, null)) {
                    CK_ATTRIBUTE[] keyAttrs = { new CK_ATTRIBUTE(PKCS11Constants.CKA_MODULUS),
                            new CK_ATTRIBUTE(PKCS11Constants.CKA_ID) };
                    try {
                        p11.C_GetAttributeValue(session, key, keyAttrs);
                    } catch (PKCS11Exception e) {
                        continue; // not an RSA key
                    }
                    if (!modulus.equals(keyAttrs[0].getBigInteger())) {
                        continue;
                    }
                    // Both attributes are written only when the ID differs, so a key that already
                    // carries the certificate's ID keeps its current label.
                    if (!Arrays.equals(id, keyAttrs[1].getByteArray())) {
                        p11.C_SetAttributeValue(session, key, new CK_ATTRIBUTE[] {
                                new CK_ATTRIBUTE(PKCS11Constants.CKA_ID, id),
                                new CK_ATTRIBUTE(PKCS11Constants.CKA_LABEL, alias) });
                    }
                    // Counted even when nothing was written, so fixed is the number of private
                    // keys with the certificate's modulus; zero means none exists.
                    if (objectClass == PKCS11Constants.CKO_PRIVATE_KEY) {
                        fixed++;
                    }
                }
            }
            if (fixed == 0) {
                throw new KeyStoreException("fixAttributes: no private key for alias " + alias);
            }
            log.info("fixAttributes. private key of alias " + alias + " paired with its certificate");
        } catch (KeyStoreException e) {
            // Rethrown unchanged, so the catch below does not wrap this method's own messages a
            // second time.
            throw e;
        } catch (Exception e) {
            throw new KeyStoreException("fixAttributes: " + e.getMessage(), e);
        } finally {
            try {
                // Runs once the session is open, whatever happens. A close failure is only logged,
                // so it cannot replace the exception already being thrown.
                p11.C_CloseSession(session);
            } catch (PKCS11Exception e) {
                log.warn("fixAttributes. close session: " + e.getMessage());
            }
        }
    }

    /**
     * Under PKCS#11 the login state is shared by all of the application's sessions on a token. An
     * earlier login therefore shows up here as already logged in, and that is accepted.
     */
    private void login(PKCS11 p11, long session) throws PKCS11Exception {
        try {
            p11.C_Login(session, PKCS11Constants.CKU_USER, pin);
        } catch (PKCS11Exception e) {
            if (e.getErrorCode() != CKR_USER_ALREADY_LOGGED_IN) {
                throw e;
            }
        }
    }

    /**
     * Handles of the objects of the class; with an attribute type other than -1 only those whose
     * attribute has the value.
     */
    private static List<Long> find(PKCS11 p11, long session, long objectClass, long attribute, Object value)
            throws PKCS11Exception {
        // The template is CKA_CLASS alone, or CKA_CLASS plus the requested attribute; for example,
        // CKO_CERTIFICATE with CKA_LABEL "sig" matches only certificates labelled so.
        CK_ATTRIBUTE[] template = attribute == -1
                ? new CK_ATTRIBUTE[] { new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, objectClass) }
                : new CK_ATTRIBUTE[] { new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, objectClass),
                        new CK_ATTRIBUTE(attribute, value) };
        List<Long> handles = new ArrayList<>();
        p11.C_FindObjectsInit(session, template);
        try {
            long[] found;
            // Handles are fetched in batches of up to 32 until an empty batch marks the end.
            while ((found = p11.C_FindObjects(session, 32)).length > 0) {
                for (long handle : found) {
                    handles.add(handle);
                }
            }
        } finally {
            // PKCS#11 allows one search per session at a time, so the search is finalised even on
            // failure and later find calls on the same session can start.
            p11.C_FindObjectsFinal(session);
        }
        return handles;
    }
}
