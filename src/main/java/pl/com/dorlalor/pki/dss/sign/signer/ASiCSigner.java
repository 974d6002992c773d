/*
 * Shared base for the ASiC signers: it holds the container service and the signature parameters
 * that subclasses create, fill and use. getDataToSign checks document names, lets the subclass set
 * the container type through fillSignatureParameters with the document count, and then asks it for
 * the bytes through callGetDataToSign. Library failures are translated into SignServiceException.
 */
package pl.com.dorlalor.pki.dss.sign.signer;

import eu.europa.esig.dss.AbstractSignatureParameters;
import eu.europa.esig.dss.asic.common.signature.AbstractASiCSignatureService;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.DSSException;
import eu.europa.esig.dss.model.ToBeSigned;
import eu.europa.esig.dss.spi.x509.tsp.TSPSource;
import eu.europa.esig.dss.validation.CertificateVerifier;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.eclo.sopel.exceptions.SignServiceException;
import pl.com.dorlalor.eclo.sopel.types.ExceptionErrorCode;
import pl.com.dorlalor.eclo.sopel.types.SopelSignParameters;
import pl.com.dorlalor.pki.dss.sign.CertificateSignService;

public abstract class ASiCSigner extends AbstractAdesSigner {

    private static final Logger log = LoggerFactory.getLogger(ASiCSigner.class);

    protected AbstractASiCSignatureService<?> asicService;
    /**
     * Set by each subclass's getSignatureParameters and read through its casts; it stays null
     * until that method runs.
     */
    protected AbstractSignatureParameters signatureParameters;

    protected ASiCSigner(CertificateVerifier certificateVerifier, CertificateSignService signService,
            AbstractASiCSignatureService<?> asicService) {
        super(certificateVerifier, signService);

        this.asicService = asicService;
    }

    @Override
    protected void setTsp(TSPSource tspSource) {
        // Forwards the source given to AbstractAdesSigner.setTspSource to the container service
        // that creates timestamps.
        asicService.setTspSource(tspSource);
    }

    @Override
    public ToBeSigned getDataToSign(List<DSSDocument> toSignDocuments, SopelSignParameters parameters)
            throws SignServiceException {

        // Every document needs a file name because it becomes an entry inside the container; one
        // unnamed document rejects the whole list.
        if (toSignDocuments.stream().anyMatch(doc -> doc.getName() == null)) {
            throw new SignServiceException("For detached ASiCS XADES signature, document file names should be provided!",
                    ExceptionErrorCode.INVALID_ARGUMENTS);
        }

        fillSignatureParameters(parameters, toSignDocuments.size());

        try {
            return callGetDataToSign(toSignDocuments);
        } catch (DSSException dsse) {
            log.error("asicsService.getDataToSign() exception", dsse);
            Throwable cause = dsse.getCause();
            // An IOException cause is reported as an unreadable input document, while any other
            // failure keeps the DSSException as the cause.
            if (cause instanceof IOException) {
                throw new SignServiceException(
                        "Exception while reading xml document. ASiCS service throw exception: " + cause.getMessage(),
                        ExceptionErrorCode.INVALID_INPUT_DOCUMENT);
            } else {
                throw new SignServiceException("Error creating ASiCS XADES signature. ASiCS service throw exception", dsse);
            }
        }
    }

    protected abstract ToBeSigned callGetDataToSign(List<DSSDocument> toSignDocuments);

    protected abstract void fillSignatureParameters(SopelSignParameters parameters, int documentsCount) throws SignServiceException;
}
