/*
 * Keeps a keystore file, whose path comes from UserConfiguration, in step with the in-memory
 * keyStore. It loads the file, writes it back, and creates an RSA key pair with a one-year
 * self-signed certificate. Keys are saved and read under per-alias passwords taken from Swing
 * dialogs. A single shared instance holds passwordCache (alias to password) and the last generated
 * key pair. load must run before setKey, getKey or store can use keyStore, and reload clears the
 * cached state so that the next use asks for passwords again.
 */
package pl.com.dorlalor.provider.impl;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.provider.exception.KeyGenerateException;
import pl.com.dorlalor.provider.exception.UserAbortPasswordOperation;
import pl.com.dorlalor.provider.gui.impl.PasswordDialog;
import pl.com.dorlalor.type.ReturnValue;
import pl.com.dorlalor.utils.AliasUtils;
import pl.com.dorlalor.utils.ComponentUtils;
import pl.com.dorlalor.utils.LogUtils;

/**
 *  Class extends {@link KeyManager}: implements method for get password from user and methods using for JKS format.
 */
public class KeyManagerJks extends KeyManager {

    private static final Logger log = LoggerFactory.getLogger(KeyManagerJks.class);

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static KeyManagerJks instance = null;

    /**
     * Cache for entered password JKS file (by alias)
     */
    private Map<String, char[]> passwordCache = new HashMap<>();

    /**
     * Holds the pair from the most recent generateKeysAndSelfSignCertificateInt call, so
     * getGeneratedPrivateKey needs such a call to have run first.
     */
    private KeyPair generatedKeyPair;

    /**
     * Private, so instances come only from getInstance.
     */
    private KeyManagerJks() {}

    /**
     * Get instance of this singleton class.
     *
     * @return instance of the singleton.
     */
    public static KeyManagerJks getInstance() {
        if (instance == null) {
            instance = new KeyManagerJks();
        }
        return instance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reload() {

        // Clearing passwordCache means the next setKey or getKey without an explicit password
        // falls through to a dialog, and resetting the flag marks the keystore as not loaded.
        certificateCache = null;
        passwordCache.clear();
        keyStoreInitialized = false;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getStorageName() {
        return "JKS";
    }

    /**
     * Generate keys and self-sign certificate in JKS.
     *
     * @param dn Distinguished Name string for certificate.
     * @return generated certificate.
     */
    @Override
    public X509Certificate generateKeysAndSelfSignCertificateInt(String dn) throws KeyGenerateException {
        log.debug("generateKeysAndSelfSignCertificate - start: dn=" + LogUtils.toString(dn));
        KeyPairGenerator keyGen = null;
        try {
            log.debug("generateKeysAndSelfSignCertificate - call KeyPairGenerator.getInstance() for RSA");
            // A missing RSA provider is rethrown as KeyGenerateException carrying only the
            // original message.
            keyGen = KeyPairGenerator.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            log.error("generateKeysAndSelfSignCertificate - jks key gen. get instance of rsa generator NoSuchAlgorithmException exception: ", e);
            throw new KeyGenerateException("jks key gen. get instance of rsa generator exception: " + e.getMessage());
        }
        // The key size comes from user configuration and is passed to initialize unchanged.
        int rsaKeyLength = UserConfiguration.getInstance().getRSAKeyLength();
        log.debug("generateKeysAndSelfSignCertificate - call keyGen.initialize(" + rsaKeyLength + ")");
        keyGen.initialize(rsaKeyLength);

        // The wait dialog is hidden in the finally block so it closes even when key generation
        // throws.
        showWaitDialog(resourceBundle.getString("KeyManagerJks.GenerateKey"));
        try {
            log.debug("generateKeysAndSelfSignCertificate - call keyGen.generateKeyPair()");
            // Kept in the field, not a local, so getGeneratedPrivateKey can return this private
            // key after the method ends.
            generatedKeyPair = keyGen.generateKeyPair();
        } finally {
            hideWaitDialog();
        }

        log.debug("generateKeysAndSelfSignCertificate - create object: new JcaContentSignerBuilder(\"" + PkiUtils.getSignAlgorithm() + "\") ");
        // The signer signs with the new private key, so the certificate is verifiable with its own
        // public key.
        JcaContentSignerBuilder signerBuilder = new JcaContentSignerBuilder(PkiUtils.getSignAlgorithm());
        ContentSigner signer = null;
        try {
            log.debug("generateKeysAndSelfSignCertificate - call signerBuilder.build()");
            signer = signerBuilder.build(generatedKeyPair.getPrivate());
        } catch (OperatorCreationException e) {
            log.error("generateKeysAndSelfSignCertificate - jks key gen. content signer build OperatorCreationException exception: ", e);
            throw new KeyGenerateException("jks key gen. content signer build exception: " + e.getMessage());
        }

        // getEncoded yields the DER SubjectPublicKeyInfo structure, which is parsed back into the
        // Bouncy Castle form the certificate builder expects.
        byte[] publicEncoded = generatedKeyPair.getPublic().getEncoded();
        SubjectPublicKeyInfo subjectPubKeyInfo = new SubjectPublicKeyInfo(ASN1Sequence.getInstance(publicEncoded));

        // Validity runs from now to the same instant one year later: a key made at noon expires at
        // noon on the same calendar day next year.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, 1);
        Date startDate = new Date();
        Date endDate = cal.getTime();
        log.debug("generateKeysAndSelfSignCertificate - [startDate]=" + startDate + ", [endDate]=" + endDate);

        // X500Name parses the DN string; a malformed DN throws an unchecked exception that is not
        // wrapped here.
        X500Name certDn = new X500Name(dn);
        log.debug("generateKeysAndSelfSignCertificate - [certDn]=" + certDn.toString());

        // Issuer and subject are the same name, which makes the certificate self-signed; the
        // serial number is always 1.
        X509v3CertificateBuilder certBuilder = new X509v3CertificateBuilder(
                certDn, BigInteger.ONE, startDate, endDate,
                certDn, subjectPubKeyInfo);
        log.debug("generateKeysAndSelfSignCertificate - create certBuilder certBuilder=" + certBuilder.toString());
        X509CertificateHolder certHolder = certBuilder.build(signer);
        log.debug("generateKeysAndSelfSignCertificate - get certHolder=" + certHolder.toString());

        X509Certificate genCert = null;
        try {
            log.debug("generateKeysAndSelfSignCertificate - generate certyficate for certHolder");
            // Converts the Bouncy Castle holder into a standard java.security X509Certificate.
            genCert = new JcaX509CertificateConverter().getCertificate(certHolder);
        } catch (CertificateException e) {
            log.error("generateKeysAndSelfSignCertificate - jks key gen. generate certificate CertificateException exception: ", e);
            throw new KeyGenerateException("jks key gen. generate certificate exception: " + e.getMessage());
        }

        // The chain has just the self-signed certificate, as no CA is involved.
        Certificate[] chain = new Certificate[]{genCert};
        // The alias derived from the DN is also the passwordCache key for this entry.
        String alias = AliasUtils.generateAliasFromDn(dn);
        log.info("generateKeysAndSelfSignCertificate - jks key gen. generated certificate. issuer: " + genCert.getIssuerDN().getName() +
                ", subject: " + genCert.getSubjectDN().getName());
        log.info("generateKeysAndSelfSignCertificate - jks key gen. generated alias: " + alias);

        try {
            log.debug("generateKeysAndSelfSignCertificate - set generated key");
            // Passing a null password makes setKey use a cached password for the alias or ask for
            // a new one; store then writes the whole keystore to the file.
            setKey(alias, generatedKeyPair.getPrivate(), null, chain);
            store();
        } catch (Exception e) {
            // setKey wraps a cancelled dialog in a KeyStoreException, so the cause is checked:
            // cancelling yields null rather than an exception, though generatedKeyPair has already
            // been replaced.
            if (e.getCause() instanceof UserAbortPasswordOperation) {
                log.warn("generateKeysAndSelfSignCertificate - jks key gen. user abort pass operation");
                return null;
            } else {
                log.error("generateKeysAndSelfSignCertificate - jks key gen. setKey or store exception: ", e);
                throw new KeyGenerateException("jks key gen. setKey or store exception: " + e.getMessage());
            }
        }

        log.debug("generateKeysAndSelfSignCertificate - return generated certificate:" + ((genCert != null) ? genCert.toString() : "null"));
        return genCert;
    }

    @Override
    public PrivateKey getGeneratedPrivateKey() {
        return generatedKeyPair.getPrivate();
    }

    /**
     * Set key in keyStore by user password.
     *
     * @param alias    Alias for set key.
     * @param key      Key to set.
     * @param password Password key encryption.
     * @param chain    Certificate chain.
     * @throws KeyStoreException
     */
    @Override
    public void setKey(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
        log.debug("setKey - start: [alias]=" + LogUtils.toString(alias));
        // Password resolution order: the explicit argument, then the cached password for the
        // alias, then the new-password dialog.
        char[] pinOrPass = password;
        try {
            if (pinOrPass == null) {
                if (passwordCache.containsKey(alias)) {
                    pinOrPass = passwordCache.get(alias);
                } else {
                    pinOrPass = getUserNewPassword();
                }
            }
        } catch (UserAbortPasswordOperation | InterruptedException | InvocationTargetException e) {
            log.error("setKey - " + e.getClass() + " exception", e);
            // Each failure is wrapped with its cause kept, which lets callers such as the generate
            // method spot a user cancel.
            throw new KeyStoreException(e);
        }
        log.debug("setKey - call setKey() ");
        super.setKey(alias, key, pinOrPass, chain);
        log.debug("setKey - put password to cache");
        // Cached only after super.setKey returns, so a rejected entry leaves no password behind;
        // explicitly passed passwords are cached too.
        passwordCache.put(alias, pinOrPass);
    }

    /**
     * Get keys from keyStore by user password.
     *
     * @param alias    Alias for get key.
     * @param password Password key encryption.
     * @return Key from keyStore.
     * @throws NoSuchAlgorithmException
     * @throws UnrecoverableKeyException
     */
    @Override
    public Key getKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
        // The bundle is reloaded on each call so the messages below use the current default
        // locale.
        resourceBundle = ResourceBundle.getBundle("Locale.lang");
        log.debug("getKey - start: [alias]=" + LogUtils.toString(alias));
        // Loops until the key is recovered or an exception ends it; a wrong password leads to a
        // confirm dialog and then another attempt.
        while (true) {
            try {
                // Resolved again on each pass, so a new prompt appears only when no explicit
                // password was given and the alias has no cached password.
                char[] pinOrPass = password;
                if (pinOrPass == null) {
                    if (passwordCache.containsKey(alias)) {
                        pinOrPass = passwordCache.get(alias);
                    } else {
                        pinOrPass = getUserPassword();
                    }
                }
                Key key = super.getKey(alias, pinOrPass);
                // Only a password that actually recovered the key is cached.
                passwordCache.put(alias, pinOrPass);
                return key;
            } catch (UserAbortPasswordOperation e) {
                log.error("getKey - UserAbortPasswordOperation exception", e);
                // A cancelled password dialog becomes an UnrecoverableKeyException with a
                // localized message.
                throw new UnrecoverableKeyException(resourceBundle.getString("KeyManagerJks.InitJKS.AbortedByUser.Exception"));
            } catch (UnrecoverableKeyException e) {
                log.warn("getKey - UnrecoverableKeyException exception - wrong password");
                int result = ComponentUtils.showAlwaysOnTopConfirm(parentWindow,
                        ComponentUtils.wrapTextToMainWindowWidth(resourceBundle.getString("KeyManagerJks.WrongPassword")),
                        resourceBundle.getString("KeyManagerJks.WrongPassword.Title"), JOptionPane.YES_NO_OPTION);
                // Only an explicit No ends the retries; any other answer loops back for another
                // attempt.
                if (result == JOptionPane.NO_OPTION) {
                    log.debug("getKey - wrong password, aborted by user, throw UnrecoverableKeyException");
                    throw new UnrecoverableKeyException(resourceBundle.getString("KeyManagerJks.InitJKS.AbortedByUser.Exception"));
                }
            } catch (InterruptedException | InvocationTargetException e) {
                log.error("getKey - " + e.getClass() + " exception", e);
                // Failures of the Swing dialog call are reported as UnrecoverableKeyException with
                // the original message.
                throw new UnrecoverableKeyException(e.getMessage());
            }
        }
    }

    @Override
    public void load(char[] password) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        log.debug("load - start");

        String jksFilePath = UserConfiguration.getInstance().getJksFilePath();
        log.debug("load - jksFilePath=" + LogUtils.toString(jksFilePath));
        FileInputStream inputStream = null;
        try {
            // A missing file is rethrown as KeyStoreException with the FileNotFoundException as
            // cause.
            inputStream = new FileInputStream(jksFilePath);
        } catch (FileNotFoundException e) {
            log.error("load - catch FileNotFoundException when load jks . Error opening file: " + LogUtils.toString(jksFilePath));
            throw new KeyStoreException("Błąd otwarcia pliku: " + LogUtils.toString(jksFilePath), e);
        }

        try {
            // The type is the platform default from the keystore.type security property; each load
            // replaces the previous keyStore object.
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            log.debug("load - call keyStore.load()");
            // No keystore password is given here; entry passwords are supplied per alias later
            // through getKey and setKey.
            keyStore.load(inputStream, null);
        } finally {
            try {
                // Closed in finally so the stream is released even when load throws; a close
                // failure is only logged and does not hide the load exception.
                inputStream.close();
            } catch (IOException e) {
                log.error("load - load jks. error closing keystore stream", e);
            }
        }

        // Set only after load succeeds, so a failed load leaves the flag unchanged.
        keyStoreInitialized = true;
    }

    @Override
    public void store() throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {
        log.debug("store - start");
        String jksFilePath = UserConfiguration.getInstance().getJksFilePath();
        log.debug("store - jksFilePath=" + LogUtils.toString(jksFilePath));
        FileOutputStream outputStream = null;
        try {
            log.debug("store - call keyStore.store()");
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // keyStore must already be loaded; KeyStore.store throws KeyStoreException for an
            // uninitialized keystore, and then the file is never opened.
            keyStore.store(buffer, new char[0]);
            // Opening the stream truncates the existing file, so it is opened only once the
            // keystore has been written out in full.
            outputStream = new FileOutputStream(jksFilePath);
            // Copies the fully serialized keystore into the file in one step.
            buffer.writeTo(outputStream);
        } finally {
            // Stays null when serialization or opening the file failed, leaving nothing to close.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    log.error("store - store jks. error closing keystore stream", e);
                }
            }
        }
    }

    /**
     * Show user PasswordDialog for set and repeat new password.
     *
     * @return new password.
     */
    private char[] getUserNewPassword() throws UserAbortPasswordOperation, InterruptedException, InvocationTargetException {
        log.debug("getUserNewPassword - start ");
        // Starts as RET_CANCEL so that a dialog which never sets a result counts as a cancel;
        // AtomicInteger and StringBuilder carry results out of the lambda, which cannot reassign
        // local variables.
        AtomicInteger returnValue = new AtomicInteger(ReturnValue.RET_CANCEL.ordinal());
        StringBuilder sb = new StringBuilder();
        try {
            // invokeAndWait runs the dialog on the event dispatch thread and blocks until it
            // closes; calling it from that thread itself throws an Error.
            SwingUtilities.invokeAndWait(() -> {
                PasswordDialog getPinForm = new PasswordDialog(parentWindow, PasswordDialog.PswdDlgType.SetPassword,
                        resourceBundle.getString("KeyManagerJks.NewPasswordForJKS"));
                getPinForm.setFileDescription(UserConfiguration.getInstance().getJksFilePath());
                returnValue.set(getPinForm.showDialog().ordinal());
                // An empty or null password leaves sb empty, so the method then returns an empty
                // array, never null.
                if (getPinForm.getPassword() != null && !new String(getPinForm.getPassword()).isEmpty()) {
                    sb.append(getPinForm.getPassword());
                }
            });
        } catch (InterruptedException e) {
            // Re-asserts the interrupt status before rethrowing.
            Thread.currentThread().interrupt();
            throw e;
        }

        // Only RET_CANCEL aborts; any other result accepts whatever was typed, even nothing.
        if (returnValue.get() == ReturnValue.RET_CANCEL.ordinal()) {
            log.debug("getUserNewPassword - user aborted ");
            throw new UserAbortPasswordOperation(resourceBundle.getString("KeyManagerJks.AbortedByUser.Exception"));
        }
        return sb.toString().toCharArray();
    }

    /**
     * Show user PasswordDialog for input password.
     *
     * @return password.
     */
    private char[] getUserPassword() throws UserAbortPasswordOperation, InterruptedException, InvocationTargetException {
        log.debug("getUserPassword - start ");
        AtomicInteger returnValue = new AtomicInteger(ReturnValue.RET_CANCEL.ordinal());
        StringBuilder sb = new StringBuilder();
        try {
            SwingUtilities.invokeAndWait(() -> {
                // Uses the Password dialog type, which asks for an existing password once, unlike
                // the SetPassword type used for a new one.
                PasswordDialog getPinForm = new PasswordDialog(parentWindow, PasswordDialog.PswdDlgType.Password,
                        resourceBundle.getString("KeyManagerJks.NewPassword.Title"));
                getPinForm.setFileDescription(UserConfiguration.getInstance().getJksFilePath());
                returnValue.set(getPinForm.showDialog().ordinal());
                if (getPinForm.getPassword() != null && !new String(getPinForm.getPassword()).isEmpty()) {
                    sb.append(getPinForm.getPassword());
                }
            });
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw e;
        }

        // Same rule as for a new password: only RET_CANCEL raises UserAbortPasswordOperation, and
        // any other result returns the typed text, possibly empty.
        if (returnValue.get() == ReturnValue.RET_CANCEL.ordinal()) {
            log.debug("getUserNewPassword - user aborted ");
            throw new UserAbortPasswordOperation(resourceBundle.getString("KeyManagerJks.AbortedByUser.Exception"));
        }
        return sb.toString().toCharArray();
    }

}
