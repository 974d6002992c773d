package pl.com.dorlalor.provider.exception;

/**
 * The user cancelled a password, PIN or token choice.
 */
public class UserAbortPasswordOperation extends Exception {

    private static final long serialVersionUID = 1L;

    public UserAbortPasswordOperation(String message) {
        super(message);
    }
}
