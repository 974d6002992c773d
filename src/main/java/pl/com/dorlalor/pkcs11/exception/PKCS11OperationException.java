package pl.com.dorlalor.pkcs11.exception;

/**
 * A PKCS#11 operation failed for a reason the user can act on, given by its code.
 */
public class PKCS11OperationException extends Exception {

    private static final long serialVersionUID = 1L;

    public enum PKCS11ErrorCode {
        /** no token in any slot */
        E_NO_CARD,
        /** the configured library is not set or not found */
        E_NO_LIBRARY,
        /** the library could not be loaded or answered with an error */
        E_LIBRARY_ERROR
    }

    private final PKCS11ErrorCode code;

    public PKCS11OperationException(PKCS11ErrorCode code, String message) {
        super(message);
        this.code = code;
    }

    public PKCS11OperationException(PKCS11ErrorCode code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public PKCS11ErrorCode getCode() {
        return code;
    }
}
