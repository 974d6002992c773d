package pl.com.dorlalor.eclo.sopel.exceptions;

/**
 * A file's character encoding cannot be read.
 */
public class EncodingSopelEx extends Exception {

    private static final long serialVersionUID = 1L;

    public EncodingSopelEx(String message, Throwable cause) {
        super(message, cause);
    }

    public EncodingSopelEx(Throwable cause) {
        super(cause);
    }
}
