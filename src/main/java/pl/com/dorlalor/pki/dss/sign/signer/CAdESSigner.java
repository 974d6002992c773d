/*
 * Produces a CAdES signature over exactly one document by filling the hooks of AbstractAdesSigner
 * with CAdESService calls. getSignatureParameters replaces the signatureParameters field with a
 * fresh object. getDataToSign then re-checks its packaging and computes the bytes to sign, and
 * signDocumentInt combines the same parameters with the external signature value. The static
 * cadesSignatureLevel mapping is also used by ASiCCadESSigner.
 */
package pl.com.dorlalor.pki.dss.sign.signer;

import eu.europa.esig.dss.AbstractSignatureParameters;
import eu.europa.esig.dss.cades.CAdESSignatureParameters;
import eu.europa.esig.dss.cades.signature.CAdESService;
import eu.europa.esig.dss.enumerations.SignatureLevel;
import eu.europa.esig.dss.enumerations.SignaturePackaging;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.DSSException;
import eu.europa.esig.dss.model.SignatureValue;
import eu.europa.esig.dss.model.ToBeSigned;
import eu.europa.esig.dss.spi.x509.tsp.TSPSource;
import eu.europa.esig.dss.validation.CertificateVerifier;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.eclo.sopel.exceptions.SignServiceException;
import pl.com.dorlalor.eclo.sopel.types.ExceptionErrorCode;
import pl.com.dorlalor.eclo.sopel.types.SopelExtensionType;
import pl.com.dorlalor.eclo.sopel.types.SopelSignParameters;
import pl.com.dorlalor.pki.dss.sign.CertificateSignService;

public class CAdESSigner extends AbstractAdesSigner {

    private static final Logger log = LoggerFactory.getLogger(CAdESSigner.class);

    /**
     * Field initializers run after the super constructor, so certificateVerifier already holds the
     * constructor argument here.
     */
    private CAdESService cadesService = new CAdESService(certificateVerifier);

    /**
     * Null until getSignatureParameters runs, and both getDataToSign and signDocumentInt
     * dereference it.
     */
    private CAdESSignatureParameters signatureParameters;

    public CAdESSigner(CertificateVerifier certificateVerifier, CertificateSignService signService) {
        super(certificateVerifier, signService);
    }

    @Override
    protected void setTsp(TSPSource tspSource) {
        cadesService.setTspSource(tspSource);
    }

    @Override
    public ToBeSigned getDataToSign(List<DSSDocument> toSignDocuments, SopelSignParameters signParameters) throws SignServiceException {
        // An empty list and a list of several documents are both rejected, because the service
        // signs a single document.
        if (toSignDocuments.size() != 1) {
            throw new SignServiceException("You can only sign one file at once in CAdES format.");
        }

        // Re-sets the packaging already copied by the base flow, so that values CAdES cannot
        // produce are rejected. ENVELOPED gets its own error, and any value other than ENVELOPING
        // and DETACHED gets the generic one.
        switch (signParameters.getSignaturePackaging()) {
        case ENVELOPING:
            signatureParameters.setSignaturePackaging(SignaturePackaging.ENVELOPING);
            break;
        case ENVELOPED:
            throw new SignServiceException("Enveloped CADES signature is not possible!", ExceptionErrorCode.INVALID_ARGUMENTS);
        case DETACHED:
            signatureParameters.setSignaturePackaging(SignaturePackaging.DETACHED);
            break;
        default:
            throw new SignServiceException("Unsupported signature packaging: " + signParameters.getSignaturePackaging() + " for CADES signature.", ExceptionErrorCode.INVALID_ARGUMENTS);
        }
        try {
            return cadesService.getDataToSign(toSignDocuments.get(0), signatureParameters);
        } catch (DSSException dsse) {
            log.error("cadesService.getDataToSign() exception", dsse);
            Throwable cause = dsse.getCause();
            // An IOException cause is reported as an unreadable input document, while other
            // failures keep the DSSException as the cause.
            if (cause instanceof IOException) {
                throw new SignServiceException("Exception while reading xml document. CADES service throw exception: " + cause.getMessage(), ExceptionErrorCode.INVALID_INPUT_DOCUMENT);
            } else {
                throw new SignServiceException("Error creating CADES signature. CADES service throw exception", dsse);
            }
        }
    }

    @Override
    protected DSSDocument signDocumentInt(List<DSSDocument> toSignDocuments, SignatureValue signatureValue) throws DSSException {
        // Repeats the single-document check, throwing DSSException, which signDocument wraps in
        // SignServiceException.
        if (toSignDocuments.size() != 1) {
            throw new DSSException("You can only sign one file at once in CAdES format.");
        }
        return cadesService.signDocument(toSignDocuments.get(0), signatureParameters, signatureValue);        
    }

    @Override
    public AbstractSignatureParameters getSignatureParameters() {
        signatureParameters = new CAdESSignatureParameters();
        return signatureParameters;
    }

    @Override
    public SignatureLevel getSignatureLevel(SopelExtensionType extensionType) {
        return cadesSignatureLevel(extensionType);
    }

    /**
     * Maps request extension levels to library levels: BES, T, X_L and A become baseline B, T, LT
     * and LTA, while C and X become the 101733 C and X levels. Any other constant throws
     * IllegalArgumentException, and a null argument makes the switch throw NullPointerException.
     */
    public static SignatureLevel cadesSignatureLevel(SopelExtensionType extensionType) {
        switch (extensionType) {
        case BES:
            return SignatureLevel.CAdES_BASELINE_B;
        case T:
            return SignatureLevel.CAdES_BASELINE_T;
        case C:
            return SignatureLevel.CAdES_101733_C;
        case X:
            return SignatureLevel.CAdES_101733_X;
        case X_L:
            return SignatureLevel.CAdES_BASELINE_LT;
        case A:
            return SignatureLevel.CAdES_BASELINE_LTA;
        default:
            break;
        }
        throw new IllegalArgumentException("ExtensionType " + extensionType.toString() + " not implemented");
    }
}
