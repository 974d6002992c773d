package pl.com.dorlalor.eclo.sopel.exceptions;

import lombok.Getter;

import pl.com.dorlalor.eclo.sopel.types.ExceptionErrorCode;

/**
 * A signing failure with an error code. Without an explicit code, a wrapped SignServiceException
 * passes its code on, so re-wrapping keeps it; otherwise the code is GENERAL_ERROR.
 */
public class SignServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    @Getter
    private final ExceptionErrorCode errorCode;

    public SignServiceException(String message) {
        this(message, ExceptionErrorCode.GENERAL_ERROR);
    }

    public SignServiceException(String message, ExceptionErrorCode errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public SignServiceException(String message, ExceptionErrorCode errorCode, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public SignServiceException(String message, Throwable cause) {
        this(message, cause instanceof SignServiceException
                ? ((SignServiceException) cause).getErrorCode() : ExceptionErrorCode.GENERAL_ERROR, cause);
    }
}
