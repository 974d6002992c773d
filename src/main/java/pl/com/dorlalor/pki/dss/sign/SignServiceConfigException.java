/*
 * Signals missing signing configuration. Every instance carries the CONFIGURATION_ERROR code, so
 * callers can tell it from other SignServiceException failures by that code.
 */
package pl.com.dorlalor.pki.dss.sign;

import pl.com.dorlalor.eclo.sopel.exceptions.SignServiceException;
import pl.com.dorlalor.eclo.sopel.types.ExceptionErrorCode;

/**
 * The signing service lacks configuration the request needs.
 */
public class SignServiceConfigException extends SignServiceException {

    private static final long serialVersionUID = 1L;

    public SignServiceConfigException(String message) {
        super(message, ExceptionErrorCode.CONFIGURATION_ERROR);
    }
}
