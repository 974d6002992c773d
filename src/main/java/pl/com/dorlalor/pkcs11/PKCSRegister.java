/*
 * Turns a PKCS#11 library path into an installed SunPKCS11 provider bound to one token. register
 * first undoes any earlier registration, checks the path and lists tokens through PKCS11Helper,
 * letting the user pick when there are several. It then writes a temporary configuration file, has
 * SunPKCS11 configure a new provider from it and installs that provider. On success the token
 * becomes PKCS11Helper's selected token and its PIN-pad flag is kept. Failures reach the caller as
 * InitEnigmaProviderException with a coded PKCS11OperationException as the cause.
 */
package pl.com.dorlalor.pkcs11;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Provider;
import java.security.Security;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.pkcs11.exception.PKCS11OperationException;
import pl.com.dorlalor.pkcs11.exception.PKCS11OperationException.PKCS11ErrorCode;
import pl.com.dorlalor.provider.exception.InitEnigmaProviderException;
import pl.com.dorlalor.provider.exception.UserAbortPasswordOperation;
import pl.com.dorlalor.utils.ComponentUtils;

import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Exception;

/**
 * Registers a SunPKCS11 provider for the configured library and the token chosen in it. Keys
 * generated through the provider are created on the token as private, non-extractable objects.
 */
public class PKCSRegister {

    private static final Logger log = LoggerFactory.getLogger(PKCSRegister.class);

    /**
     * The provider is named "SunPKCS11-" + this.
     */
    private static final String CONFIG_NAME = "EnigmaPKCS11";

    private static PKCSRegister instance = null;

    /**
     * The provider installed by the last successful register; null before that and after
     * unRegister.
     */
    private Provider provider = null;
    private boolean isPinPad = false;

    private PKCSRegister() {
    }

    public static synchronized PKCSRegister getInstance() {
        if (instance == null) {
            instance = new PKCSRegister();
        }
        return instance;
    }

    /**
     * Loads the library, picks its token (asking the user when there are several) and registers a
     * SunPKCS11 provider for it.
     *
     * @param pkcs11LibPath path of the PKCS#11 library
     * @return the registered provider
     * @throws InitEnigmaProviderException no library, no token or a library error; the cause is a
     *         PKCS11OperationException with the reason
     * @throws UserAbortPasswordOperation the user cancelled the token choice
     */
    public synchronized Provider register(String pkcs11LibPath)
            throws InitEnigmaProviderException, UserAbortPasswordOperation {
        // Undone before anything is checked, so a failed call leaves no provider installed and no
        // token selected.
        unRegister();
        ResourceBundle bundle = ResourceBundle.getBundle("Locale.lang");

        // A null or blank path, or one that is not a regular file, ends here with E_NO_LIBRARY.
        if (pkcs11LibPath == null || pkcs11LibPath.trim().isEmpty() || !new File(pkcs11LibPath.trim()).isFile()) {
            String msg = bundle.getString("PKCSRegister.NoLibrary") + ": " + pkcs11LibPath;
            throw new InitEnigmaProviderException(msg,
                    new PKCS11OperationException(PKCS11ErrorCode.E_NO_LIBRARY, msg));
        }
        String libraryPath = new File(pkcs11LibPath.trim()).getAbsolutePath();

        List<PKCSTokenData> tokens;
        try {
            PKCS11 p11 = PKCS11Helper.getModule(libraryPath);
            tokens = PKCS11Helper.getTokens(p11);
        } catch (IOException | PKCS11Exception | RuntimeException e) {
            String msg = bundle.getString("PKCSRegister.LibraryError") + ": " + libraryPath;
            log.error("register. " + msg, e);
            throw new InitEnigmaProviderException(msg,
                    new PKCS11OperationException(PKCS11ErrorCode.E_LIBRARY_ERROR, msg, e));
        }

        if (tokens.isEmpty()) {
            String msg = bundle.getString("PKCSRegister.NoToken");
            throw new InitEnigmaProviderException(msg, new PKCS11OperationException(PKCS11ErrorCode.E_NO_CARD, msg));
        }

        PKCSTokenData token = tokens.size() == 1 ? tokens.get(0) : chooseToken(tokens, bundle);
        log.info("register. token: " + token);

        Provider configured;
        File configFile = null;
        try {
            configFile = File.createTempFile("pkcs11", ".cfg");
            Files.write(configFile.toPath(), buildConfig(libraryPath, token.getSlotId()).getBytes(StandardCharsets.ISO_8859_1));
            // Configuring SunPKCS11 returns a new provider instance. If no SunPKCS11 provider is
            // installed, getProvider returns null, and the resulting NullPointerException is
            // handled below as a library error.
            configured = Security.getProvider("SunPKCS11").configure(configFile.getAbsolutePath());
        } catch (IOException | RuntimeException e) {
            // a bad configuration or library comes as InvalidParameterException or ProviderException
            String msg = bundle.getString("PKCSRegister.LibraryError") + ": " + libraryPath;
            log.error("register. " + msg, e);
            throw new InitEnigmaProviderException(msg,
                    new PKCS11OperationException(PKCS11ErrorCode.E_LIBRARY_ERROR, msg, e));
        } finally {
            // The file is removed once configure has run, whether or not it succeeded. If deletion
            // fails, the file is left for removal when the JVM exits.
            if (configFile != null && !configFile.delete()) {
                configFile.deleteOnExit();
            }
        }

        // Security.addProvider does nothing when a provider of that name is already installed, so
        // an older "SunPKCS11-EnigmaPKCS11" is removed first. The new provider goes to the end of
        // the preference list.
        Security.removeProvider(configured.getName());
        Security.addProvider(configured);
        this.provider = configured;
        this.isPinPad = token.isPinPad();
        // Set last, so the selected token is published only once the provider is installed.
        PKCS11Helper.setSelectedToken(token);
        return configured;
    }

    /**
     * The attributes block applies to RSA private keys generated through the provider. It makes
     * them token objects that need a login, stay sensitive and non-extractable, and can sign and
     * decrypt. For slot 1 the third line reads "slot = 1".
     */
    private static String buildConfig(String libraryPath, long slotId) {
        return "name = " + CONFIG_NAME + "\n"
                + "library = " + libraryPath + "\n"
                + "slot = " + slotId + "\n"
                + "attributes(generate, CKO_PRIVATE_KEY, CKK_RSA) = {\n"
                + "  CKA_TOKEN = true\n"
                + "  CKA_PRIVATE = true\n"
                + "  CKA_SENSITIVE = true\n"
                + "  CKA_EXTRACTABLE = false\n"
                + "  CKA_SIGN = true\n"
                + "  CKA_DECRYPT = true\n"
                + "}\n";
    }

    /**
     * Shows a modal choice of the tokens, labelled by PKCSTokenData.toString and preset to the
     * first. The dialog must run on the Swing event thread, so it runs in place when already there
     * and otherwise through invokeAndWait, which blocks until it closes. The AtomicReference
     * carries the answer back across threads. Cancelling or closing the dialog gives null, which
     * becomes UserAbortPasswordOperation.
     */
    private static PKCSTokenData chooseToken(List<PKCSTokenData> tokens, ResourceBundle bundle)
            throws UserAbortPasswordOperation, InitEnigmaProviderException {
        AtomicReference<Object> choice = new AtomicReference<>();
        Runnable ask = () -> choice.set(JOptionPane.showInputDialog(null,
                ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("PKCSRegister.SelectToken")),
                bundle.getString("PKCSRegister.SelectToken.Title"), JOptionPane.QUESTION_MESSAGE, null,
                tokens.toArray(), tokens.get(0)));
        try {
            if (SwingUtilities.isEventDispatchThread()) {
                ask.run();
            } else {
                SwingUtilities.invokeAndWait(ask);
            }
        } catch (InterruptedException | InvocationTargetException e) {
            Thread.currentThread().interrupt();
            throw new InitEnigmaProviderException(bundle.getString("PKCSRegister.LibraryError"), e);
        }
        if (choice.get() == null) {
            throw new UserAbortPasswordOperation(bundle.getString("PKCSRegister.AbortedByUser.Exception"));
        }
        return (PKCSTokenData) choice.get();
    }

    /**
     * Removes the registered provider and forgets the token; safe when nothing is registered.
     */
    public synchronized void unRegister() {
        if (provider != null) {
            Security.removeProvider(provider.getName());
            provider = null;
        }
        isPinPad = false;
        // Clears the shared selection even when no provider was installed.
        PKCS11Helper.setSelectedToken(null);
    }

    /**
     * True when the PIN of the selected token is entered on the reader.
     */
    public synchronized boolean getIsPinPad() {
        return isPinPad;
    }

    /**
     * Not synchronized on this instance; the read goes through PKCS11Helper's class-level lock.
     */
    public PKCSTokenData getSelectedToken() {
        return PKCS11Helper.getSelectedToken();
    }
}
