package pl.com.dorlalor.eclo.sopel.types.document;

/**
 * Signature formats. The casing is part of the contract: the names are passed on as strings and
 * compared with name(), so toString() stays name().
 */
public enum DocumentType {
    XadES,
    CAdES,
    PAdEs,
    ASiC_XadES,
    ASiC_CAdES,
    ASiC_E_XadES,
    ASiC_E_CAdES,
    XML_DSig,
    /** Not a signature format: what a file of no known kind is; signing rejects it. */
    UNKNOWN
}
