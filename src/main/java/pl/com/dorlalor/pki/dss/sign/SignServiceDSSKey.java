/*
 * Adapts a DSS SignatureTokenConnection and one of its key entries to CertificateSignService. The
 * raw data goes to the token, which digests and signs it with the entry's key.
 */
package pl.com.dorlalor.pki.dss.sign;

import eu.europa.esig.dss.model.DSSException;
import eu.europa.esig.dss.model.SignatureValue;
import eu.europa.esig.dss.model.ToBeSigned;
import eu.europa.esig.dss.token.DSSPrivateKeyEntry;
import eu.europa.esig.dss.token.SignatureTokenConnection;

import java.security.cert.X509Certificate;

import lombok.Getter;

import pl.com.dorlalor.eclo.sopel.exceptions.SignServiceException;
import pl.com.dorlalor.eclo.sopel.types.DigestType;
import pl.com.dorlalor.eclo.sopel.types.SopelSignatureValue;
import pl.com.dorlalor.pki.dss.utils.DSSUtils;

/**
 * Signs with a key entry of a DSS token (PKCS#11, PKCS#12). The token picks the algorithm from the
 * key, so cipherMethod is not used.
 */
public class SignServiceDSSKey implements CertificateSignService {

    @Getter
    private final X509Certificate signingCertificate;
    private final SignatureTokenConnection token;
    private final DSSPrivateKeyEntry keyEntry;

    public SignServiceDSSKey(X509Certificate signingCertificate, SignatureTokenConnection token, DSSPrivateKeyEntry keyEntry) {
        this.signingCertificate = signingCertificate;
        this.token = token;
        this.keyEntry = keyEntry;
    }

    @Override
    public SopelSignatureValue sign(byte[] toBeSigned, DigestType digestType, String cipherMethod) throws SignServiceException {
        try {
            // The digest type is mapped to a DSS DigestAlgorithm. The token hashes the ToBeSigned
            // bytes itself.
            SignatureValue value = token.sign(new ToBeSigned(toBeSigned), DSSUtils.getDigestAlgorithm(digestType), keyEntry);
            // The name is the DSS SignatureAlgorithm constant chosen by the token, for example
            // RSA_SHA256.
            return new SopelSignatureValue(value.getAlgorithm().name(), value.getValue());
        } catch (DSSException e) {
            // DSS failures are rewrapped so callers handle a single exception type.
            throw new SignServiceException("Signing with the token key failed: " + e.getMessage(), e);
        }
    }
}
