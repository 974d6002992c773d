/*
 * Finds tokens through the JDK's low-level PKCS#11 wrapper and keeps the token that the provider
 * was registered for. getModule yields the initialised library for a path. getTokens walks that
 * library's slots into PKCSTokenData. The selected token is static state that PKCSRegister sets
 * and clears and that PKCS11Object reads when it opens a session.
 */
package pl.com.dorlalor.pkcs11;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.security.pkcs11.wrapper.CK_C_INITIALIZE_ARGS;
import sun.security.pkcs11.wrapper.CK_SLOT_INFO;
import sun.security.pkcs11.wrapper.CK_TOKEN_INFO;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

/**
 * Direct calls to the PKCS#11 library (through the JDK wrapper) and the token selected for the
 * session.
 */
public class PKCS11Helper {

    private static final Logger log = LoggerFactory.getLogger(PKCS11Helper.class);

    /**
     * Shared by the whole class and guarded by the class lock through the two synchronized
     * accessors; it is null while no provider is registered.
     */
    private static PKCSTokenData selectedToken = null;

    private PKCS11Helper() {
    }

    public static synchronized PKCSTokenData getSelectedToken() {
        return selectedToken;
    }

    public static synchronized void setSelectedToken(PKCSTokenData token) {
        selectedToken = token;
    }

    /**
     * The initialised library; the wrapper loads and initialises each library path once, and
     * SunPKCS11 then shares the same instance.
     */
    public static PKCS11 getModule(String libraryPath) throws IOException, PKCS11Exception {
        CK_C_INITIALIZE_ARGS initArgs = new CK_C_INITIALIZE_ARGS();
        // Lets the library use the operating system's locking, so the module can be called from
        // several threads.
        initArgs.flags = PKCS11Constants.CKF_OS_LOCKING_OK;
        return PKCS11.getInstance(libraryPath, "C_GetFunctionList", initArgs, false);
    }

    /**
     * Initialised tokens present in the slots of the library.
     */
    public static List<PKCSTokenData> getTokens(PKCS11 p11) throws PKCS11Exception {
        List<PKCSTokenData> tokens = new ArrayList<>();
        // With true, only slots that hold a token are listed, so a library with no token present
        // yields an empty list.
        for (long slotId : p11.C_GetSlotList(true)) {
            CK_TOKEN_INFO tokenInfo = p11.C_GetTokenInfo(slotId);
            if ((tokenInfo.flags & PKCS11Constants.CKF_TOKEN_INITIALIZED) == 0) {
                log.debug("getTokens. slot " + slotId + ": token not initialised, skipped");
                continue;
            }
            CK_SLOT_INFO slotInfo = p11.C_GetSlotInfo(slotId);
            // PKCS#11 text fields are fixed-length and padded with blanks, hence the trims. A
            // token that asks for its PIN on the reader is marked as a PIN pad.
            PKCSTokenData token = new PKCSTokenData(slotId, trim(slotInfo.slotDescription),
                    trim(tokenInfo.serialNumber), trim(tokenInfo.label),
                    (tokenInfo.flags & PKCS11Constants.CKF_PROTECTED_AUTHENTICATION_PATH) != 0);
            log.debug("getTokens. slot " + slotId + ": " + token);
            tokens.add(token);
        }
        return tokens;
    }

    private static String trim(char[] blankPadded) {
        return blankPadded == null ? "" : new String(blankPadded).trim();
    }
}
