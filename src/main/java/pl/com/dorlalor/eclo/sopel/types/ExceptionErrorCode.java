package pl.com.dorlalor.eclo.sopel.types;

/**
 * Error codes carried by {@link pl.com.dorlalor.eclo.sopel.exceptions.SignServiceException}.
 */
public enum ExceptionErrorCode {
    /** No more specific code applies. */
    GENERAL_ERROR,
    /** The request (format, packaging, names, document count) cannot be signed as asked. */
    INVALID_ARGUMENTS,
    /** An input document cannot be read or has the wrong content. */
    INVALID_INPUT_DOCUMENT,
    /** The document type of the request is not a supported signature format. */
    INVALID_SIGNATURE_FORMAT,
    /** The signing service is not configured for the request, e.g. level T without a TSP source. */
    CONFIGURATION_ERROR,
    /** The timestamp authority could not be reached. */
    TIMESTAMPING_ERROR,
    /** Revocation data needed by the requested level is missing. */
    REVOCATION_MISSING,
    /** The key or token could not be used; the detail is the exception's KeyErrorCode. */
    KEY_ERROR
}
