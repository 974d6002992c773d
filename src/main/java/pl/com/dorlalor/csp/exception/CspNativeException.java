package pl.com.dorlalor.csp.exception;

/**
 * Thrown by the native CSP library. Error code 1 means the user aborted the operation.
 */
public class CspNativeException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int error;
    private final String description;

    public CspNativeException(int error, String description) {
        super(description);
        this.error = error;
        this.description = description;
    }

    public int getError() {
        return error;
    }

    public String getDescription() {
        return description;
    }
}
