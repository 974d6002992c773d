package pl.com.dorlalor.eclo.sopel.types;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A computed signature value.
 */
@Getter
@AllArgsConstructor
public class SopelSignatureValue {
    /** A DSS {@code SignatureAlgorithm} constant name, e.g. RSA_SHA256 or ECDSA_SHA256. */
    private final String signatureAlgorithm;
    private final byte[] value;
}
