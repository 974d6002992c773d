/*
 * A checked exception that pairs a message with a KeystoreHelper.KeyStoreErrCode, so callers
 * branch on the code; when the user cancels, KeystoreHelper leaves the message null.
 */
package pl.com.dorlalor.secapp.utils;

/**
 * A certificate cannot be found or chosen. The code tells why.
 */
public class KeyStoreHelperException extends Exception {

    private static final long serialVersionUID = 1L;

    private final KeystoreHelper.KeyStoreErrCode errCode;

    public KeyStoreHelperException(String message, KeystoreHelper.KeyStoreErrCode errCode) {
        super(message);
        this.errCode = errCode;
    }

    public KeyStoreHelperException(String message, KeystoreHelper.KeyStoreErrCode errCode, Throwable cause) {
        super(message, cause);
        this.errCode = errCode;
    }

    public KeystoreHelper.KeyStoreErrCode getErrCode() {
        return errCode;
    }
}
