/*
 * Names the revocation data source: CRL, OCSP, or an unknown one.
 */
package pl.com.dorlalor.eclo.sopel.types;

public enum SopelRevocationType {
    CRL,
    OCSP,
    UNKNOWN
}
