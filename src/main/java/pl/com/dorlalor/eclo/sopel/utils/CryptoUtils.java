/*
 * Parses an encoded certificate with the JDK's X.509 CertificateFactory.
 */
package pl.com.dorlalor.eclo.sopel.utils;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class CryptoUtils {

    private CryptoUtils() {
    }

    /**
     * Reads one X.509 certificate, DER or PEM.
     */
    public static X509Certificate loadCertificate(byte[] encoded) throws CertificateException {
        // generateCertificate reads only the first certificate in the stream, so trailing data is
        // ignored; bad input throws CertificateException.
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(encoded));
    }
}
