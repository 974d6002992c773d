/*
 * Creates a key pair through a named JCA provider. For that pair it then either hands out the
 * subject and public key or builds a self-signed X.509 certificate, signed by the same provider.
 * generateNewKey stores the pair in the instance and must run before the other two methods; each
 * new call replaces the pair.
 */
package pl.com.dorlalor.pkcs11;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Generates a key pair with the given provider (on the token for a PKCS#11 provider) and signs
 * with its private key there.
 */
public class PKCSKeyGenerator {

    private final String keyAlg;
    private final String sigAlg;
    private final String providerName;
    private KeyPair keyPair = null;

    public PKCSKeyGenerator(String keyAlg, String sigAlg, String providerName) {
        this.keyAlg = keyAlg;
        this.sigAlg = sigAlg;
        this.providerName = providerName;
    }

    public PrivateKey generateNewKey(int bits) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(keyAlg, providerName);
        generator.initialize(bits);
        keyPair = generator.generateKeyPair();
        return keyPair.getPrivate();
    }

    /**
     * Subject and public key of the generated pair.
     */
    public CertificateRequest prepareCertRequest(sun.security.x509.X500Name subject) {
        checkGenerated();
        return new CertificateRequest(subject, keyPair.getPublic());
    }

    /**
     * Self-signed certificate of the generated pair, signed on the token.
     *
     * @param validity validity in seconds from firstDate
     */
    public X509Certificate getSelfCertificate(sun.security.x509.X500Name subject, Date firstDate, long validity)
            throws Exception {
        checkGenerated();
        // The JDK name is carried over to the Bouncy Castle type through its DER encoding, so the
        // subject is kept byte for byte.
        X500Name name = X500Name.getInstance(subject.getEncoded());
        // Validity is in seconds: 86400 starting at firstDate ends exactly one day later. The
        // multiplication is done in long.
        Date lastDate = new Date(firstDate.getTime() + validity * 1000L);
        // A random 63-bit number lies between 0 and 2^63 - 1, so the serial is never negative.
        BigInteger serial = new BigInteger(63, new SecureRandom());

        // The signer is built on the named provider, so with a token-backed provider the private
        // key signs on the token.
        ContentSigner signer = new JcaContentSignerBuilder(sigAlg).setProvider(providerName).build(keyPair.getPrivate());
        // Subject and issuer are the same name, which makes the certificate self-signed.
        X509CertificateHolder holder = new JcaX509v3CertificateBuilder(name, serial, firstDate, lastDate, name,
                keyPair.getPublic()).build(signer);
        return new JcaX509CertificateConverter().getCertificate(holder);
    }

    private void checkGenerated() {
        if (keyPair == null) {
            throw new IllegalStateException("generateNewKey was not called");
        }
    }
}
