package pl.com.dorlalor.eclo.sopel.exceptions;

/**
 * A file cannot be read or is not of a known kind.
 */
public class InvalidFileSopelEx extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidFileSopelEx(String message) {
        super(message);
    }

    public InvalidFileSopelEx(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidFileSopelEx(Throwable cause) {
        super(cause);
    }
}
