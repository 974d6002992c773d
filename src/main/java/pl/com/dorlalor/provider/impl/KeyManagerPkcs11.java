/*
 * Uses a PKCS#11 token as key storage through the SunPKCS11 provider. load registers the library
 * path from UserConfiguration, creates a "PKCS11" KeyStore and logs in. It either asks for the PIN
 * in a loop (retrying after a wrong PIN, stopping on a locked PIN or a cancel) or leaves PIN entry
 * to a PIN pad. Key generation needs the keyStore set by load: it creates an RSA key on the token,
 * self-signs a certificate, stores the entry under an alias derived from the DN and reloads the
 * store. reload logs out, removes the provider and unregisters it, so the next load starts from
 * scratch.
 */
package pl.com.dorlalor.provider.impl;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.ProviderException;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.pkcs11.CertificateRequest;
import pl.com.dorlalor.pkcs11.PKCS11Helper;
import pl.com.dorlalor.pkcs11.PKCS11Object;
import pl.com.dorlalor.pkcs11.PKCSKeyGenerator;
import pl.com.dorlalor.pkcs11.PKCSRegister;
import pl.com.dorlalor.provider.exception.InitEnigmaProviderException;
import pl.com.dorlalor.provider.exception.KeyGenerateException;
import pl.com.dorlalor.provider.exception.UserAbortPasswordOperation;
import pl.com.dorlalor.provider.gui.impl.PasswordDialog;
import pl.com.dorlalor.type.ReturnValue;
import pl.com.dorlalor.utils.AliasUtils;
import pl.com.dorlalor.utils.ComponentUtils;
import pl.com.dorlalor.utils.LogUtils;
import pl.com.dorlalor.utils.StringUtils;

import sun.security.pkcs11.SunPKCS11;
import sun.security.pkcs11.wrapper.PKCS11Exception;
import sun.security.x509.X500Name;

public class KeyManagerPkcs11 extends KeyManager {

    private static final Logger log = LoggerFactory.getLogger(KeyManagerPkcs11.class);

    /**
     * Null until the first generation reaches the KeyPair step; getGeneratedPrivateKey reads it
     * without a null check.
     */
    private KeyPair m_lastGenKey;
    private static KeyManagerPkcs11 instance = null;
    private final String m_keyAlg = "RSA";
    
    /**
     * Read once, when the singleton is constructed, so a later change to the configured RSA length
     * is not seen by this instance.
     */
    private final int m_keyLength = UserConfiguration.getInstance().getRSAKeyLength();


    private KeyManagerPkcs11() {
        m_lastGenKey = null;
    }

    public static KeyManagerPkcs11 getInstance() {
        if (KeyManagerPkcs11.instance == null) {
            KeyManagerPkcs11.instance = new KeyManagerPkcs11();
        }
        return KeyManagerPkcs11.instance;
    }

    public KeyPair getLastGenKey() {
        return m_lastGenKey;
    }

    @Override
    public String getStorageName() {
        return "PKCS#11";
    }

    @Override
    public void reload() {
        // The certificate cache is cleared even when no keyStore was ever loaded.
        certificateCache = null;

        if (keyStore != null) {

            try {
                ((SunPKCS11) keyStore.getProvider()).logout();
            } 
            catch (final LoginException e) {
                log.error("KeyManagerPkcs11.reload - ", e);
                ((SunPKCS11) keyStore.getProvider()).clear();
            } 
            catch (final ProviderException e) {
                ((SunPKCS11) keyStore.getProvider()).clear();
                log.debug("KeyManagerPkcs11.reload - ", e);
            }
            
            // Order: logout or clear, then removal from the Security provider list by name, then
            // the KeyStore reference and flag are dropped.
            Security.removeProvider(keyStore.getProvider().getName());
            keyStore = null;
            keyStoreInitialized = false;
        }
        
        // Unregistering and clearing the selected token run whether or not a keyStore existed.
        PKCSRegister.getInstance().unRegister();
        PKCS11Helper.setSelectedToken(null);
    }

    /**
     * <li>Generuje klucze dla providera pkcs11</li>
     * <li>Zapisuje wygenerowane klucze do magazynu kluczy</li>
     * <li>Generuje certyfikat (selfsigned)</li>
     * 
     * @param dn dane wlasciciela certyfikatu
     * 
     * @return wygenerowany certyfikat
     * 
     * @throws pl.com.dorlalor.provider.exception.KeyGenerateException blad generowania kluczy
     */
    @Override
    public X509Certificate generateKeysAndSelfSignCertificateInt(String dn) throws KeyGenerateException {

        log.debug("KeyManagerPkcs11.generateKeysAndSelfSignCertificate - start: dn=" + LogUtils.toString(dn));
        this.showWaitDialog(this.resourceBundle.getString("KeyManagerPkcs11.GenerateKey"));
        try {

            dn = dn.replaceAll("(?i)\\bE=", "EMAIL=");
            
            log.debug("KeyManagerPkcs11.generateKeysAndSelfSignCertificate - after replace: dn=" + LogUtils.toString(dn));

            // keyStore must have been set by load; the key is generated under that provider's name
            // with the signature algorithm from PkiUtils.
            final PKCSKeyGenerator keyGenerator = new PKCSKeyGenerator(this.m_keyAlg, PkiUtils.getSignAlgorithm(), keyStore.getProvider().getName());
            
            final PrivateKey prvKey = keyGenerator.generateNewKey(this.m_keyLength);

            final X500Name userDN = new X500Name(dn);
            log.debug("KeyManagerPkcs11.generateKeysAndSelfSignCertificate - build userDN=" + LogUtils.toString(userDN));
            
            // The public key comes from the certificate request, not from the key generation call,
            // and is paired with the private key below.
            final CertificateRequest request = keyGenerator.prepareCertRequest(userDN);

            // Set before the certificate is built, so if a later step fails this field already
            // holds the new key pair.
            this.m_lastGenKey = new KeyPair(request.getPublicKey(), prvKey);

            final Date startDate = new Date();
            log.debug("KeyManagerPkcs11.generateKeysAndSelfSignCertificate - startDate=" + LogUtils.toString(startDate));
            
            // The certificate starts at the current time; the validity argument is passed through
            // unchanged.
            final X509Certificate genCert = keyGenerator.getSelfCertificate(userDN, startDate, 94694400L);
            log.debug("KeyManagerPkcs11.generateKeysAndSelfSignCertificate - generated cert=" + LogUtils.toString(genCert));

            final X509Certificate[] certificate = new X509Certificate[]{genCert};
            String alias = AliasUtils.generateAliasFromDn(dn);
            
            // Zapis klucza pod aliasem bez polskich znakow i ponowne odczytanie magazynu
            alias = StringUtils.removeCountrySigns(alias);
            // The entry has no key password, and its chain is only the self-signed certificate.
            keyStore.setKeyEntry(alias, prvKey, null, certificate);
            keyStore.load(null, null);
            return genCert;
        } catch (final Exception ex) {
            log.error("KeyManagerPkcs11.generateKeysAndSelfSignCertificate exception", ex);
            // Any failure, including an X500Name parse error for a malformed DN, is wrapped with
            // its cause kept.
            throw new KeyGenerateException("Error key generation for the PKCS#11", ex);
        } finally {
            this.hideWaitDialog();
        }
    }

    @Override
    public PrivateKey getGeneratedPrivateKey() {
        // Valid only after a generation in this instance has reached the KeyPair step.
        return m_lastGenKey.getPrivate();
    }

    /**
     * Rejestruje provider PKCS#11 i laduje magazyn kluczy. PIN jest pobierany od uzytkownika
     * (z ponowieniem przy blednym PIN-ie) albo podawany na PinPadzie.
     * 
     * @param password
     * 
     * @throws java.security.KeyStoreException
     * @throws java.security.cert.CertificateException
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.io.IOException
     */
    @Override
    public void load(char[] password) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        // Once loaded, the password is ignored and no prompt appears. reload() is the only shown
        // way to force a new login. A load that was cancelled or failed registers and asks again.
        if (keyStoreInitialized) {
            return;
        }

        log.debug("KeyManagerPkcs11.load - start");

        try {
            log.debug("KeyManagerPkcs11.load - register PKCS#11");
            // The provider is registered again on each load that runs while the store is
            // uninitialised, including after a cancelled or failed attempt.
            final Provider initProv = PKCSRegister.getInstance().register(UserConfiguration.getInstance().getPkcs11Path());
            keyStore = KeyStore.getInstance("PKCS11", initProv);

            // sprawdzamy czy PIN jest podawany na PinPadzie
            if (!PKCSRegister.getInstance().getIsPinPad()) {
                // The loop repeats only after a wrong PIN that the user chooses to retry; every
                // other outcome returns or throws.
                while (true) {
                    try {
                        log.debug("KeyManagerPkcs11.load - show get PIN dialog");
                        final char[] pin = this.getUserPIN();
                        // The PIN is handed to PKCS11Object before the login is tried, so a wrong
                        // PIN is stored there too until the next attempt.
                        PKCS11Object.getInstance().setPin(pin);
                        log.debug("KeyManagerPkcs11.load - keyStore loading PIN length = " + (pin == null ? "NULL" : String.valueOf(pin.length)));
                        keyStore.load(null, pin);
                        keyStoreInitialized = true;
                        return;
                    } catch (final IOException ex) {

                        // szukamy w lancuchu przyczyn wyjatku logowania
                        Throwable cause = null;
                        Throwable resultEx = ex;
                        // Walks the cause chain until the first LoginException
                        // (FailedLoginException is a subclass) or the end; the self-reference test
                        // stops a cause that points to itself. With no login exception in the
                        // chain, cause ends as null and neither branch below matches.
                        while (null != (cause = resultEx.getCause()) && resultEx != cause) {
                            resultEx = cause;

                            if (   resultEx instanceof FailedLoginException 
                                || resultEx instanceof LoginException
                                ) {
                                break;
                            }
                        }

                        // FailedLoginException is tested before LoginException because it is the
                        // more specific subclass.
                        if ((cause instanceof FailedLoginException)) { 

                            // The PKCS#11 error code is read from the cause of the login
                            // exception.
                            final Exception causePKCS = (java.lang.Exception) cause.getCause();

                            if ((causePKCS instanceof PKCS11Exception)) {
                                // 160 = CKR_PIN_INCORRECT
                                if (((PKCS11Exception) causePKCS).getErrorCode() == 160L) {
                                    final int result = ComponentUtils.showAlwaysOnTopConfirm(this.parentWindow,
                                            ComponentUtils.wrapTextToMainWindowWidth(this.resourceBundle.getString("KeyManagerPkcs11.EnteredWrongPIN")),
                                            this.resourceBundle.getString("KeyManagerPkcs11.EnterWrongPIN"),
                                            JOptionPane.YES_NO_OPTION);
                                    if (result == JOptionPane.NO_OPTION) {
                                        throw new KeyStoreException(this.resourceBundle.getString("KeyManagerPkcs11.InitPKCS11Aborted.Exception"));
                                    }
                                    // Yes goes back to the PIN dialog; No has already thrown
                                    // above.
                                    continue;
                                }
                            }
                        }
                        else if (cause instanceof LoginException) {
                            final Exception causePKCS = (java.lang.Exception) cause.getCause();
                            if ((causePKCS instanceof PKCS11Exception)) {
                                // 164 = CKR_PIN_LOCKED
                                if (((PKCS11Exception) causePKCS).getErrorCode() == 164L) {
                                    // A locked PIN is reported once and loading stops with no
                                    // retry.
                                    JOptionPane.showMessageDialog(this.parentWindow, ComponentUtils.wrapTextToMainWindowWidth(this.resourceBundle.getString("KeyManagerPkcs11.LockedPIN")), this.resourceBundle.getString("KeyManagerPkcs11.ErrorInitPKCS11.Exception"), JOptionPane.ERROR_MESSAGE);
                                    log.error("KeyManagerPkcs11.load - LoginException exception: locked PIN!");
                                    throw new KeyStoreException(this.resourceBundle.getString("KeyManagerPkcs11.ErrorInitPKCS11.Exception") + ": " + this.resourceBundle.getString("KeyManagerPkcs11.LockedPIN"));
                                }
                            }
                        }
                        // Reached for every other IOException, including login failures with other
                        // PKCS#11 codes or without a PKCS11Exception cause.
                        log.error("KeyManagerPkcs11.load - IOException exception: " + ex.getMessage(), ex);

                        throw new KeyStoreException(this.resourceBundle.getString("KeyManagerPkcs11.ErrorInitPKCS11.Exception"), ex);
                    }
                }
            } else { // PIN podawany na PinPadzie

                log.debug("KeyManagerPkcs11.load - enter PIN on PinPad");
                JOptionPane.showMessageDialog(this.parentWindow,
                        ComponentUtils.wrapTextToMainWindowWidth(this.resourceBundle.getString("KeyManagerPkcs11.EnterPinONPinPad")),
                        this.resourceBundle.getString("KeyManagerPkcs11.EnterPin.Title"),
                        JOptionPane.INFORMATION_MESSAGE);

                log.debug("KeyManagerPkcs11.load - keyStore loading PIN = NULL");
                // With a PIN pad the store is loaded with a null PIN after the information dialog
                // is closed.
                keyStore.load(null, null);
                keyStoreInitialized = true;
                return;
            }
        } catch (final UserAbortPasswordOperation abortEx) {
            // UserAbortPasswordOperation comes from getUserPIN when the PIN dialog is cancelled.
            log.error("KeyManagerPkcs11.load - PKCS11UserAbortOperation exception", abortEx);
            throw new KeyStoreException(this.resourceBundle.getString("KeyManagerPkcs11.InitPKCS11Aborted.Exception"));
        } catch (final InitEnigmaProviderException e) {
            log.error("KeyManagerPkcs11.load - InitEnigmaProviderException exception", e);
            throw new KeyStoreException(this.resourceBundle.getString("KeyManagerPkcs11.ErrorInitPKCS11.Exception"), e);
        } catch (final InterruptedException | InvocationTargetException e) {
            log.error("KeyManagerPkcs11.load - " + e.getClass() + " exception", e);
            throw new KeyStoreException(this.resourceBundle.getString("KeyManagerPkcs11.ErrorInitPKCS11.Exception"), e);
        }
    }

    @Override
    public void store() {
    }

    /**
     * Metoda prosi uzytkownika o podanie PIN-u do tokena
     * 
     * @return PIN - pusty gdy nie podano
     * 
     * @throws pl.com.dorlalor.provider.exception.UserAbortPasswordOperation
     */
    private char[] getUserPIN() throws UserAbortPasswordOperation, InterruptedException, InvocationTargetException {

        log.debug("getUserPIN - start ");
        // The dialog runs on the Swing event thread, so its result and PIN are passed back through
        // these holders; invokeAndWait blocks until the lambda ends, so both are filled before
        // they are read.
        final AtomicInteger returnValue = new AtomicInteger(ReturnValue.RET_CANCEL.ordinal());
        final StringBuilder sb = new StringBuilder();
        
        try {
            SwingUtilities.invokeAndWait( () -> {
                PasswordDialog getPinForm = new PasswordDialog(parentWindow, PasswordDialog.PswdDlgType.Pin, resourceBundle.getString("KeyManagerPkcs11.PINForCard"));
                getPinForm.setTokenInfo(PKCSRegister.getInstance().getSelectedToken());
                returnValue.set(getPinForm.showDialog().ordinal());

                // A null or empty password leaves the builder empty, so the method then returns an
                // empty array rather than null.
                if (getPinForm.getPassword() != null && !String.valueOf(getPinForm.getPassword()).isEmpty()) {
                    sb.append(getPinForm.getPassword());
                }

            });
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the exception is rethrown to load, which turns
            // it into a KeyStoreException.
            Thread.currentThread().interrupt();
            throw e;
        }

        // Only RET_CANCEL counts as an abort; any other dialog result returns whatever PIN was
        // typed.
        if (returnValue.get() == ReturnValue.RET_CANCEL.ordinal()) {
            log.debug("getUserPIN - user aborted get PIN");
            throw new UserAbortPasswordOperation(this.resourceBundle.getString("PKCSRegister.AbortedByUser.Exception"));
        }
        return sb.toString().toCharArray();
    }
    
}
