package pl.com.dorlalor.eclo.sopel.types;

/**
 * Digest algorithms offered for signing. Each name is a DSS {@code DigestAlgorithm} name, so
 * {@code DigestAlgorithm.forName(name())} works, and toString() stays name().
 */
public enum DigestType {
    SHA1,
    SHA256,
    SHA512
}
