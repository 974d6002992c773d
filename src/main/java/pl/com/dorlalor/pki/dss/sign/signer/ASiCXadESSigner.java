/*
 * Signs one or more documents into an ASiC container holding a XAdES signature, plugging the
 * container service into the flow run by ASiCSigner and AbstractAdesSigner. The base flow first
 * calls getSignatureParameters, which replaces the shared parameters field with a fresh
 * ASiCWithXAdESSignatureParameters. fillSignatureParameters, callGetDataToSign and signDocumentInt
 * then cast and use that same object, so they must run after it. The container type is chosen from
 * the requested document type, and the signature level comes from XAdESSigner.xadesSignatureLevel.
 */
package pl.com.dorlalor.pki.dss.sign.signer;

import eu.europa.esig.dss.AbstractSignatureParameters;
import eu.europa.esig.dss.asic.xades.ASiCWithXAdESSignatureParameters;
import eu.europa.esig.dss.asic.xades.signature.ASiCWithXAdESService;
import eu.europa.esig.dss.enumerations.ASiCContainerType;
import eu.europa.esig.dss.enumerations.SignatureLevel;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.DSSException;
import eu.europa.esig.dss.model.SignatureValue;
import eu.europa.esig.dss.model.ToBeSigned;
import eu.europa.esig.dss.validation.CertificateVerifier;

import java.util.List;

import pl.com.dorlalor.eclo.sopel.exceptions.SignServiceException;
import pl.com.dorlalor.eclo.sopel.types.SopelExtensionType;
import pl.com.dorlalor.eclo.sopel.types.SopelSignParameters;
import pl.com.dorlalor.eclo.sopel.types.document.DocumentType;
import pl.com.dorlalor.pki.dss.sign.CertificateSignService;

public class ASiCXadESSigner extends ASiCSigner {

    public ASiCXadESSigner(CertificateVerifier certificateVerifier, CertificateSignService signService) {
        // The super constructor stores this service in the shared asicService field, which
        // castASiCService reads back as the XAdES variant.
        super(certificateVerifier, signService, new ASiCWithXAdESService(certificateVerifier));
    }

    private ASiCWithXAdESService castASiCService() {
        return (ASiCWithXAdESService) asicService;
    }

    private ASiCWithXAdESSignatureParameters castSignatureParameters() {
        return (ASiCWithXAdESSignatureParameters) signatureParameters;
    }

    @Override
    protected ToBeSigned callGetDataToSign(List<DSSDocument> toSignDocuments) {
        return castASiCService().getDataToSign(toSignDocuments, castSignatureParameters());
    }

    @Override
    protected void fillSignatureParameters(SopelSignParameters parameters, int documentsCount) throws SignServiceException {
        DocumentType documentType = parameters.getDocumentType();
        // Both ASiC-E document types select an extended container that accepts any document count.
        // Every other type, including null, takes the simple-container branch, where a list of two
        // documents is rejected.
        if (documentType == DocumentType.ASiC_E_CAdES || documentType == DocumentType.ASiC_E_XadES) {
            this.castSignatureParameters().aSiC().setContainerType(ASiCContainerType.ASiC_E);
        } else {
            if (documentsCount != 1) {
                throw new SignServiceException("You can sign only one file at once in ASiC_S format.");
            }
            this.castSignatureParameters().aSiC().setContainerType(ASiCContainerType.ASiC_S);
        }
        // Clears the en319132 flag on the parameters before the data to sign is computed from
        // them.
        this.castSignatureParameters().setEn319132(false);
    }

    @Override
    protected DSSDocument signDocumentInt(List<DSSDocument> toSignDocuments, SignatureValue signatureValue) throws DSSException {
        return castASiCService().signDocument(toSignDocuments, castSignatureParameters(), signatureValue);        
    }

    @Override
    public AbstractSignatureParameters getSignatureParameters() {
        // A new object on each call, so settings from an earlier signing do not carry over into
        // this one.
        signatureParameters = new ASiCWithXAdESSignatureParameters();
        return castSignatureParameters();
    }

    @Override
    public SignatureLevel getSignatureLevel(SopelExtensionType extensionType) {
        return XAdESSigner.xadesSignatureLevel(extensionType);
    }
}
