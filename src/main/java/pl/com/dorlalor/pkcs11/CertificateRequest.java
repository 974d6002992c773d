package pl.com.dorlalor.pkcs11;

import java.security.PublicKey;

import sun.security.x509.X500Name;

/**
 * Subject and public key of a key pair generated on the token.
 */
public class CertificateRequest {

    private final X500Name subject;
    private final PublicKey publicKey;

    public CertificateRequest(X500Name subject, PublicKey publicKey) {
        this.subject = subject;
        this.publicKey = publicKey;
    }

    public X500Name getSubject() {
        return subject;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }
}
