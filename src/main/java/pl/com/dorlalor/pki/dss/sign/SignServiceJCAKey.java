/*
 * Signs raw data with a JCA private key and reports the result under the DSS SignatureAlgorithm
 * name. The algorithm comes from the digest type plus either cipherMethod or the certificate's
 * public key. That algorithm's JCE id then selects a java.security.Signature.
 */
package pl.com.dorlalor.pki.dss.sign;

import eu.europa.esig.dss.enumerations.EncryptionAlgorithm;
import eu.europa.esig.dss.enumerations.SignatureAlgorithm;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;

import lombok.Getter;

import pl.com.dorlalor.eclo.sopel.exceptions.SignServiceException;
import pl.com.dorlalor.eclo.sopel.types.DigestType;
import pl.com.dorlalor.eclo.sopel.types.SopelSignatureValue;
import pl.com.dorlalor.pki.dss.utils.DSSUtils;

/**
 * Signs with a JCA private key (software, SunPKCS11 or KSP) through java.security.Signature, whose
 * provider is picked by the key.
 */
public class SignServiceJCAKey implements CertificateSignService {

    @Getter
    private final X509Certificate signingCertificate;
    private final PrivateKey privateKey;

    public SignServiceJCAKey(X509Certificate userCert, PrivateKey privateKey) {
        this.signingCertificate = userCert;
        this.privateKey = privateKey;
    }

    @Override
    public SopelSignatureValue sign(byte[] toBeSigned, DigestType digestType, String cipherMethod) throws SignServiceException {
        SignatureAlgorithm algorithm = signatureAlgorithm(signingCertificate, digestType, cipherMethod);
        try {
            // The JCA settles on a provider when initSign sees the key, so a token key is used by
            // its own provider and a software key by a software one.
            Signature signature = Signature.getInstance(algorithm.getJCEId());
            signature.initSign(privateKey);
            signature.update(toBeSigned);
            return new SopelSignatureValue(algorithm.name(), signature.sign());
        } catch (GeneralSecurityException e) {
            throw new SignServiceException("Signing with " + algorithm.getJCEId() + " failed: " + e.getMessage(), e);
        }
    }

    /**
     * The DSS algorithm for the digest and the key: cipherMethod names the DSS EncryptionAlgorithm,
     * or when null the certificate's public key decides.
     */
    private static SignatureAlgorithm signatureAlgorithm(X509Certificate cert, DigestType digestType, String cipherMethod) {
        // For an RSA certificate key with SHA-256 and no cipherMethod, this yields RSA_SHA256,
        // whose JCE id is SHA256withRSA.
        EncryptionAlgorithm encryption = cipherMethod != null
                ? EncryptionAlgorithm.forName(cipherMethod)
                : EncryptionAlgorithm.forKey(cert.getPublicKey());
        return SignatureAlgorithm.getAlgorithm(encryption, DSSUtils.getDigestAlgorithm(digestType));
    }
}
