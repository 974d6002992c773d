package pl.com.dorlalor.eclo.sopel.exceptions;

import lombok.Getter;

import pl.com.dorlalor.eclo.sopel.types.ExceptionErrorCode;

/**
 * A failure to reach or use the signing key. Its error code is KEY_ERROR; the key error code says
 * what went wrong.
 */
public class CertificateSignServiceException extends SignServiceException {

    private static final long serialVersionUID = 1L;

    public enum KeyErrorCode {
        E_TOKEN_NOT_FOUND,
        E_INCORRECT_PIN,
        E_ERROR_READING_FROM_TOKEN,
        E_NO_KEYS_ON_TOKEN,
        E_KEY_NOT_FOUND
    }

    @Getter
    private final KeyErrorCode keyErrorCode;

    public CertificateSignServiceException(String message, KeyErrorCode keyErrorCode) {
        this(message, keyErrorCode, null);
    }

    public CertificateSignServiceException(String message, KeyErrorCode keyErrorCode, Throwable cause) {
        super(message, ExceptionErrorCode.KEY_ERROR, cause);
        this.keyErrorCode = keyErrorCode;
    }
}
