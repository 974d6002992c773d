package pl.com.dorlalor.eclo.sopel.types;

/**
 * Symmetric ciphers for encryption. toString() is the name, which is passed on as the key type.
 */
public enum SopelEncType {
    AES128,
    AES192,
    AES256
}
