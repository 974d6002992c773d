/*
 * Provides a test CA: each instance holds its own RSA key pair, and issue builds v3 certificates
 * signed with SHA256withRSA under that key. pem turns a certificate into PEM text, and configure
 * replaces the user settings file under user.home and has UserConfiguration read it again.
 * Constructing an instance also registers EnigmaProvider, so some tests create one only for that.
 * Serial numbers come from one counter shared by all instances.
 */
package pl.com.dorlalor.provider.impl;

import java.io.File;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import pl.com.dorlalor.provider.EnigmaProvider;

/**
 * A small CA issuing test certificates, and the user settings file of the tests.
 */
public final class TestPki {

    /**
     * Milliseconds per day, 24 × 3600 × 1000 = 86,400,000; the 24L makes the arithmetic long so
     * that products with day counts do not overflow int.
     */
    static final long DAY = 24L * 3600 * 1000;
    /**
     * Seeded with the clock and advanced with incrementAndGet, so serials from any instance or
     * thread in one run are distinct and increasing.
     */
    private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis());

    final X500Name caName = new X500Name("CN=Test CA,O=Test");
    /**
     * Every instance has its own CA key, so two instances issue under the same issuer name with
     * different signing keys.
     */
    final KeyPair caKeys = rsa();

    public TestPki() {
        // The side effect some tests need: SecurityFactoryEncryptionTest calls new TestPki() only
        // to have the provider registered.
        EnigmaProvider.register();
    }

    public static KeyPair rsa() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            // Checked exceptions are wrapped so that rsa() can initialise the caKeys field.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A certificate of the CA (or, when selfIssued, with the subject as issuer name) for the key.
     *
     * @param keyUsage BC KeyUsage bits, 0 for no keyUsage extension
     * @param purposes extended key usages, none for no extension
     */
    public X509Certificate issue(String subject, PublicKey key, long fromDays, long toDays, int keyUsage, boolean selfIssued,
            KeyPurposeId... purposes) throws Exception {
        X500Name subjectName = new X500Name(subject);
        long now = System.currentTimeMillis();
        // Validity runs from now + fromDays to now + toDays days; for example, 0 and 30 give now
        // through now + 2,592,000,000 ms. selfIssued changes only the issuer name: the signature
        // still comes from the CA key.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(selfIssued ? subjectName : caName,
                BigInteger.valueOf(SERIAL.incrementAndGet()), new Date(now + fromDays * DAY),
                new Date(now + toDays * DAY), subjectName, key);
        // Critical basicConstraints with CA false makes every issued certificate an end-entity
        // certificate.
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
        if (keyUsage != 0) {
            builder.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
        }
        if (purposes.length > 0) {
            // Extended key usage is added as non-critical, unlike the critical keyUsage above.
            builder.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(purposes));
        }
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())));
    }

    static String pem(X509Certificate cert) throws Exception {
        StringWriter out = new StringWriter();
        // Closing the writer flushes the PEM text into the StringWriter before toString reads it.
        try (JcaPEMWriter writer = new JcaPEMWriter(out)) {
            writer.writeObject(cert);
        }
        return out.toString();
    }

    /**
     * Writes the user settings file as a user would and has the program read it again.
     */
    public static UserConfiguration configure(String... keyValues) throws Exception {
        Properties properties = new Properties();
        // Arguments alternate key, value; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            properties.setProperty(keyValues[i], keyValues[i + 1]);
        }
        // The path UserConfiguration reads under user.home; the whole file is replaced, so any key
        // not passed here is gone.
        File file = new File(new File(System.getProperty("user.home"), UserConfiguration.CONFIG_FOLDER),
                UserConfiguration.DEFAULT_FILE_NAME);
        Files.createDirectories(file.getParentFile().toPath());
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            properties.store(out, null);
        }
        return UserConfiguration.getInstance(UserConfiguration.DEFAULT_FILE_NAME, true, false);
    }
}
