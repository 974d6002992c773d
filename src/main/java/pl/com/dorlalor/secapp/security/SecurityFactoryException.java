/*
 * A checked exception that carries a message, an optional cause and an integer error code; the
 * constructors without a code leave the code at 0.
 */
package pl.com.dorlalor.secapp.security;

public class SecurityFactoryException extends Exception {
    /**
     * Stays 0 unless one of the two code-taking constructors sets it, so 0 also stands for no
     * code.
     */
    private int errorCode = 0;

    public SecurityFactoryException(String message) {
        super(message);
    }

    public SecurityFactoryException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public SecurityFactoryException(String message, int errorCode, Throwable throwable) {
        super(message, throwable);
        this.errorCode = errorCode;
    }

    public SecurityFactoryException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
