package pl.com.dorlalor.eclo.sopel.types;

/**
 * Signature extension level. toString() stays name(): the names are passed on as strings and
 * parsed back.
 */
public enum SopelExtensionType {
    UNKNOWN,
    XML_DSIG,
    BES,
    C,
    T,
    L_T,
    X,
    X_L,
    A
}
