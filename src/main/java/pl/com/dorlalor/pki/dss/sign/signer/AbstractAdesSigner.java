/*
 * Runs the signing sequence shared by every AdES format and leaves the format-specific steps to
 * subclasses. signDocument builds a fresh parameter object through getSignatureParameters and
 * fills in the level, certificate, packaging, digest, optional timestamp digest and signing date.
 * It then asks the subclass for the bytes to sign, has CertificateSignService produce the raw
 * signature, and hands that to signDocumentInt to build the signed document. Subclasses keep the
 * parameter object in their own field, so getSignatureParameters must run first in each call.
 */
package pl.com.dorlalor.pki.dss.sign.signer;

import eu.europa.esig.dss.AbstractSignatureParameters;
import eu.europa.esig.dss.enumerations.DigestAlgorithm;
import eu.europa.esig.dss.enumerations.MaskGenerationFunction;
import eu.europa.esig.dss.enumerations.SignatureAlgorithm;
import eu.europa.esig.dss.enumerations.SignatureLevel;
import eu.europa.esig.dss.enumerations.SignaturePackaging;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.DSSException;
import eu.europa.esig.dss.model.SignatureValue;
import eu.europa.esig.dss.model.TimestampParameters;
import eu.europa.esig.dss.model.ToBeSigned;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.spi.x509.tsp.TSPSource;
import eu.europa.esig.dss.validation.CertificateVerifier;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.eclo.sopel.exceptions.SignServiceException;
import pl.com.dorlalor.eclo.sopel.types.SopelExtensionType;
import pl.com.dorlalor.eclo.sopel.types.SopelSignParameters;
import pl.com.dorlalor.eclo.sopel.types.SopelSignatureValue;
import pl.com.dorlalor.eclo.sopel.types.document.NamedDocument;
import pl.com.dorlalor.pki.dss.sign.CertificateSignService;
import pl.com.dorlalor.pki.dss.sign.SignServiceConfigException;
import pl.com.dorlalor.pki.dss.utils.DSSConverters;

public abstract class AbstractAdesSigner implements AbstractSigner {

    private static final Logger log = LoggerFactory.getLogger(AbstractAdesSigner.class);

    /**
     * Assigned in the constructor before subclass field initializers run, so subclasses can build
     * their services from it in field declarations.
     */
    protected CertificateVerifier certificateVerifier;
    protected CertificateSignService certSignService;

    public abstract ToBeSigned getDataToSign(List<DSSDocument> toSignDocuments, SopelSignParameters parameters)
            throws SignServiceException;

    protected abstract DSSDocument signDocumentInt(List<DSSDocument> toSignDocuments, SignatureValue signatureValue)
            throws DSSException;

    public abstract AbstractSignatureParameters getSignatureParameters();

    public abstract SignatureLevel getSignatureLevel(SopelExtensionType extensionType);

    protected abstract void setTsp(TSPSource tspSource);

    public AbstractAdesSigner(CertificateVerifier verifier, CertificateSignService certificateSignService) {
        certificateVerifier = verifier;
        certSignService = certificateSignService;
    }

    @Override
    public byte[] signDocument(List<NamedDocument> abstractDocuments, SopelSignParameters signParameters, X509Certificate signingCert) throws SignServiceException {

        List<DSSDocument> toSignDocuments = DSSConverters.convert(abstractDocuments);

        try {
            // Only the T extension demands a source at this point; other levels pass this check
            // even when none was set.
            if (signParameters.getExtensionType() == SopelExtensionType.T && tspSource == null) {
                throw new SignServiceConfigException("Uninitialized TSP source!");
            }

            AbstractSignatureParameters signatureParameters = getSignatureParameters();

            SignatureLevel signatureLevel = getSignatureLevel(signParameters.getExtensionType());
            signatureParameters.setSignatureLevel(signatureLevel);

            CertificateToken selectedSignatureCertificate = new CertificateToken(signingCert);
            log.debug("Using certificate {} for signing", selectedSignatureCertificate);
            signatureParameters.setSigningCertificate(selectedSignatureCertificate);

            // Packaging is matched by constant name, so each request value needs a library
            // constant of the same name. Otherwise valueOf throws IllegalArgumentException, which
            // neither catch below handles.
            SignaturePackaging signaturePackaging = SignaturePackaging.valueOf(signParameters.getSignaturePackaging().name());
            signatureParameters.setSignaturePackaging(signaturePackaging);

            // Request names use underscores where library names use hyphens; for example, a
            // constant SHA_256 becomes SHA-256 before the lookup by forName.
            String digestAlgoStr = signParameters.getDigestAlgorithm().name().replace('_', '-');
            DigestAlgorithm convertedDigest = DigestAlgorithm.forName(digestAlgoStr);
            log.debug("Using {} for signature", convertedDigest);
            signatureParameters.setDigestAlgorithm(convertedDigest);

            // The check reads the library constant name: SHA3-256 resolves to SHA3_256, which
            // starts with SHA3_ and so adds the MGF1 mask generation function.
            if (signatureParameters.getDigestAlgorithm().name().startsWith("SHA3_")) {
                signatureParameters.setMaskGenerationFunction(MaskGenerationFunction.MGF1);
            }

            if (signParameters.getTimestampDigestAlgorithm().isPresent()) {
                DigestAlgorithm convertedTstDigest = DigestAlgorithm.forName(signParameters.getTimestampDigestAlgorithm().get().name().replace('_', '-'));
                log.debug("Using {} for timestamp signature", convertedTstDigest);

                // The timestamp digest goes through the same underscore-to-hyphen conversion, and
                // the canonicalization method is the W3C exclusive XML canonicalization URI.
                TimestampParameters timestampParameters = new TimestampParameters(convertedTstDigest, "http://www.w3.org/2001/10/xml-exc-c14n#");
                signatureParameters.setSignatureTimestampParameters(timestampParameters);
            }

            // When the request gives no signing time, the current time is used.
            signatureParameters.bLevel().setSigningDate(signParameters.getSigningTime().orElse(new Date()));

            // Subclasses may check document counts, adjust packaging or set the container type
            // here, and their SignServiceException propagates unchanged.
            ToBeSigned toBeSigned = getDataToSign(toSignDocuments, signParameters);

            SopelSignatureValue sopelSignature = certSignService.sign(toBeSigned.getBytes(), signParameters.getDigestAlgorithm(), signParameters.getCipherMethod());
            // The algorithm string from the signing service must equal a library
            // SignatureAlgorithm constant name, or valueOf throws IllegalArgumentException.
            SignatureValue signatureValue = new SignatureValue(SignatureAlgorithm.valueOf(sopelSignature.getSignatureAlgorithm()), sopelSignature.getValue());

            // The format-specific service builds the signed document.
            DSSDocument signedDocument = signDocumentInt(toSignDocuments, signatureValue);

            // The whole signed document is read into memory and returned as bytes.
            InputStream inputStream = signedDocument.openStream();
            byte[] signature = IOUtils.toByteArray(inputStream);
            inputStream.close();

            return signature;
        } catch (IOException ioe) {
            log.error("IOException while preparing signature structure: " + ioe.getMessage());
            throw new SignServiceException("IOException while preparing signature structure: " + ioe.getMessage(), ioe);
        } catch (DSSException dsse) {
            log.error("DSSException while preparing signature structure: " + dsse.getMessage());
            throw new SignServiceException("DSSException while preparing signature structure: " + dsse.getMessage(), dsse);
        }
    }

    /**
     * Stores the source for the T check in signDocument and passes it on to the subclass service;
     * passing null stores null in both.
     */
    public void setTspSource(TSPSource source) {
        tspSource = source;
        setTsp(source);
    }

    public TSPSource tspSource;
}
