package pl.com.dorlalor.pki.dss.sign;

import java.security.cert.X509Certificate;

import pl.com.dorlalor.eclo.sopel.exceptions.SignServiceException;
import pl.com.dorlalor.eclo.sopel.types.DigestType;
import pl.com.dorlalor.eclo.sopel.types.SopelSignatureValue;

/**
 * A signing key together with its certificate.
 */
public interface CertificateSignService {

    X509Certificate getSigningCertificate();

    /**
     * Signs the data (not a digest of it) with the given digest.
     *
     * @param cipherMethod see {@code SopelSignParameters.getCipherMethod()}; null: from the certificate
     * @return the value, named by a DSS SignatureAlgorithm constant
     */
    SopelSignatureValue sign(byte[] toBeSigned, DigestType digestType, String cipherMethod) throws SignServiceException;
}
