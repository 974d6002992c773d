package pl.com.dorlalor.secapp.utils;

/**
 * A log filter or appender cannot be set up as asked.
 */
public class LoggerException extends Exception {

    private static final long serialVersionUID = 1L;

    public LoggerException(String message) {
        super(message);
    }
}
