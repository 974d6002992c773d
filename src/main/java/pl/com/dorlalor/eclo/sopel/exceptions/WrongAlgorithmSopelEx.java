package pl.com.dorlalor.eclo.sopel.exceptions;

/**
 * An algorithm that the operation does not handle.
 */
public class WrongAlgorithmSopelEx extends Exception {

    private static final long serialVersionUID = 1L;

    public WrongAlgorithmSopelEx(String message) {
        super(message);
    }
}
