package pl.com.dorlalor.eclo.sopel.types;

/**
 * Signature packaging. The names are DSS {@code SignaturePackaging} names, converted by name.
 */
public enum SignatureType {
    DETACHED,
    ENVELOPING,
    ENVELOPED
}
