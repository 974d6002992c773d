/*
 * Signs documents as XAdES through DSS's XAdESService and turns DSS failures into
 * SignServiceException. getSignatureParameters replaces the signatureParameters field with a fresh
 * object, and getDataToSign and signDocumentInt both read that same object. It must therefore be
 * called first, or those two methods fail on a null field. A time-stamp source given to setTsp
 * goes straight to the service. A single document uses DSS's single-document overloads, and
 * several documents use the list overloads.
 */
package pl.com.dorlalor.pki.dss.sign.signer;

import eu.europa.esig.dss.AbstractSignatureParameters;
import eu.europa.esig.dss.enumerations.SignatureLevel;
import eu.europa.esig.dss.enumerations.SignaturePackaging;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.DSSException;
import eu.europa.esig.dss.model.SignatureValue;
import eu.europa.esig.dss.model.ToBeSigned;
import eu.europa.esig.dss.spi.x509.tsp.TSPSource;
import eu.europa.esig.dss.validation.CertificateVerifier;
import eu.europa.esig.dss.xades.XAdESSignatureParameters;
import eu.europa.esig.dss.xades.signature.XAdESService;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.eclo.sopel.exceptions.SignServiceException;
import pl.com.dorlalor.eclo.sopel.types.ExceptionErrorCode;
import pl.com.dorlalor.eclo.sopel.types.SopelExtensionType;
import pl.com.dorlalor.eclo.sopel.types.SopelSignParameters;
import pl.com.dorlalor.pki.dss.sign.CertificateSignService;

/**
 * Signs as XAdES, enveloped, enveloping or detached, with the packaging signDocument set. Several
 * documents are accepted where DSS accepts them (detached, enveloping).
 */
public class XAdESSigner extends AbstractAdesSigner {

    private static final Logger log = LoggerFactory.getLogger(XAdESSigner.class);

    /**
     * Field initializers run after the super constructor returns, so the service gets whatever
     * certificateVerifier value the superclass constructor left.
     */
    private XAdESService xadesService = new XAdESService(certificateVerifier);

    private XAdESSignatureParameters signatureParameters;

    public XAdESSigner(CertificateVerifier certificateVerifier, CertificateSignService signService) {
        super(certificateVerifier, signService);
    }

    @Override
    protected void setTsp(TSPSource tspSource) {
        xadesService.setTspSource(tspSource);
    }

    @Override
    public ToBeSigned getDataToSign(List<DSSDocument> toSignDocuments, SopelSignParameters parameters) throws SignServiceException {
        if (toSignDocuments.isEmpty()) {
            throw new SignServiceException("No document to sign in XAdES format.", ExceptionErrorCode.INVALID_ARGUMENTS);
        }
        // Set on every call because the parameters object is reused. Only ENVELOPING packaging
        // without Base64 embeds the content as XML; DETACHED or ENVELOPED give false whatever
        // isEncodeBase64 says.
        signatureParameters.setEmbedXML(signatureParameters.getSignaturePackaging() == SignaturePackaging.ENVELOPING
                && !parameters.isEncodeBase64());
        try {
            // DSS takes a list only for DETACHED and ENVELOPING, so a single document goes alone.
            return toSignDocuments.size() == 1
                    ? xadesService.getDataToSign(toSignDocuments.get(0), signatureParameters)
                    : xadesService.getDataToSign(toSignDocuments, signatureParameters);
        } catch (DSSException dsse) {
            log.error("xadesService.getDataToSign() exception", dsse);
            // A read failure in DSS arrives as an IOException cause and is reported as a bad input
            // document. Any other cause is wrapped whole, keeping the DSSException as the cause.
            Throwable cause = dsse.getCause();
            if (cause instanceof IOException) {
                throw new SignServiceException("Exception while reading xml document. XADES service throw exception: " + cause.getMessage(), ExceptionErrorCode.INVALID_INPUT_DOCUMENT);
            } else {
                throw new SignServiceException("Error creating XADES signature. XADES service throw exception", dsse);
            }
        }
    }

    @Override
    protected DSSDocument signDocumentInt(List<DSSDocument> toSignDocuments, SignatureValue signatureValue) throws DSSException {
        // Must get the same documents and parameters as the earlier getDataToSign, since the
        // signature value was computed over the data built from them.
        return toSignDocuments.size() == 1
                ? xadesService.signDocument(toSignDocuments.get(0), signatureParameters, signatureValue)
                : xadesService.signDocument(toSignDocuments, signatureParameters, signatureValue);
    }

    @Override
    public AbstractSignatureParameters getSignatureParameters() {
        // Each call drops the previous parameters; the caller fills the returned object, which is
        // the one the later signing calls read.
        signatureParameters = new XAdESSignatureParameters();
        return signatureParameters;
    }

    @Override
    public SignatureLevel getSignatureLevel(SopelExtensionType extensionType) {
        return xadesSignatureLevel(extensionType);
    }

    /**
     * Shared with ASiCXadESSigner. The mapping follows CAdESSigner.cadesSignatureLevel: C and X map
     * to the XAdES C and X levels, X_L to baseline LT and A to LTA. An unmapped type throws
     * IllegalArgumentException, a null type NullPointerException.
     */
    public static SignatureLevel xadesSignatureLevel(SopelExtensionType extensionType) {
        switch (extensionType) {
        case BES:
            return SignatureLevel.XAdES_BASELINE_B;
        case T:
            return SignatureLevel.XAdES_BASELINE_T;
        case C:
            return SignatureLevel.XAdES_C;
        case X:
            return SignatureLevel.XAdES_X;
        case X_L:
            return SignatureLevel.XAdES_BASELINE_LT;
        case A:
            return SignatureLevel.XAdES_BASELINE_LTA;
        default:
            break;
        }
        throw new IllegalArgumentException("ExtensionType " + extensionType + " not implemented");
    }
}
