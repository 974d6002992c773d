package pl.com.dorlalor.provider.exception;

/**
 * Registering a key source (e.g. the PKCS#11 library and token) failed.
 */
public class InitEnigmaProviderException extends Exception {

    private static final long serialVersionUID = 1L;

    public InitEnigmaProviderException(String message) {
        super(message);
    }

    public InitEnigmaProviderException(String message, Throwable cause) {
        super(message, cause);
    }
}
