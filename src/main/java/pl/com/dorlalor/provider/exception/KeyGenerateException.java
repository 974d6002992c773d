package pl.com.dorlalor.provider.exception;

/**
 * Generating a key pair or its certificate failed.
 */
public class KeyGenerateException extends Exception {

    private static final long serialVersionUID = 1L;

    public KeyGenerateException(String message) {
        super(message);
    }

    public KeyGenerateException(String message, Throwable cause) {
        super(message, cause);
    }
}
