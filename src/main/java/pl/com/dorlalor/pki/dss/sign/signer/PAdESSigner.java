/*
 * Produces a PAdES signature over exactly one PDF document by filling the hooks of
 * AbstractAdesSigner with PAdESService calls. getSignatureParameters replaces the
 * signatureParameters field with a fresh object. getDataToSign and signDocumentInt then pass that
 * object to the service together with the single document. Unlike the CAdES signer, the packaging
 * set by the base flow is passed through unchanged.
 */
package pl.com.dorlalor.pki.dss.sign.signer;

import eu.europa.esig.dss.AbstractSignatureParameters;
import eu.europa.esig.dss.enumerations.SignatureLevel;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.DSSException;
import eu.europa.esig.dss.model.SignatureValue;
import eu.europa.esig.dss.model.ToBeSigned;
import eu.europa.esig.dss.pades.PAdESSignatureParameters;
import eu.europa.esig.dss.pades.signature.PAdESService;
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

public class PAdESSigner extends AbstractAdesSigner {

    private static final Logger log = LoggerFactory.getLogger(PAdESSigner.class);

    /**
     * Built during field initialization, after the super constructor has set certificateVerifier.
     */
    private PAdESService padesService = new PAdESService(certificateVerifier);

    /**
     * Null until getSignatureParameters runs, and both getDataToSign and signDocumentInt
     * dereference it.
     */
    private PAdESSignatureParameters signatureParameters;

    public PAdESSigner(CertificateVerifier certificateVerifier, CertificateSignService signService) {
        super(certificateVerifier, signService);
    }

    @Override
    protected void setTsp(TSPSource tspSource) {
        padesService.setTspSource(tspSource);
    }

    @Override
    public ToBeSigned getDataToSign(List<DSSDocument> toSignDocuments, SopelSignParameters parameters)
            throws SignServiceException {
        // An empty list and a list of several documents are both rejected before the service is
        // called.
        if (toSignDocuments.size() != 1) {
            throw new SignServiceException(
                    "Error while preparing PDF document to sign. You can only sign one file at once in PAdES format.");
        }
        try {
            return padesService.getDataToSign(toSignDocuments.get(0), signatureParameters);
        } catch (DSSException dsse) {
            log.error("padesService.getDataToSign() exception", dsse);
            Throwable cause = dsse.getCause();
            // An IOException cause is reported as an unreadable input document, while other
            // failures keep the DSSException as the cause.
            if (cause instanceof IOException) {
                throw new SignServiceException(
                        "Exception while reading pdf document. PAdESService service throw exception: " + cause.getMessage(),
                        ExceptionErrorCode.INVALID_INPUT_DOCUMENT);
            } else {
                throw new SignServiceException("Error creating PADES signature. PAdESService service throw exception", dsse);
            }
        }
    }

    @Override
    protected DSSDocument signDocumentInt(List<DSSDocument> toSignDocuments, SignatureValue signatureValue) throws DSSException {
        // Repeats the single-document check with a DSSException, which signDocument wraps in
        // SignServiceException.
        if (toSignDocuments.size() != 1) {
            throw new DSSException("You can only sign one file at once in PAdES format.");
        }
        return padesService.signDocument(toSignDocuments.get(0), signatureParameters, signatureValue);        
    }

    @Override
    public AbstractSignatureParameters getSignatureParameters() {
        signatureParameters = new PAdESSignatureParameters();
        return signatureParameters;
    }

    @Override
    public SignatureLevel getSignatureLevel(SopelExtensionType extensionType) {
        // This mapping differs from CAdES: C, X and X_L all become baseline LT, so a request for X
        // yields PAdES_BASELINE_LT. Unknown constants throw IllegalArgumentException, and a null
        // argument makes the switch throw NullPointerException.
        switch (extensionType) {
        case BES:
            return SignatureLevel.PAdES_BASELINE_B;
        case T:
            return SignatureLevel.PAdES_BASELINE_T;
        case C:
        case X:
        case X_L:
            return SignatureLevel.PAdES_BASELINE_LT;
        case A:
            return SignatureLevel.PAdES_BASELINE_LTA;
        default:
            break;
        }
        throw new IllegalArgumentException("SignatureLevel " + extensionType + " not implemented");
    }
}
