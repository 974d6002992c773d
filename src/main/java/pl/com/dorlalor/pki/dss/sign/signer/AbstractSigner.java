/*
 * Single entry point for producing a signature: it takes named documents, request parameters and
 * the signing certificate, and returns the signed output as bytes.
 */
package pl.com.dorlalor.pki.dss.sign.signer;

import java.security.cert.X509Certificate;
import java.util.List;

import pl.com.dorlalor.eclo.sopel.exceptions.SignServiceException;
import pl.com.dorlalor.eclo.sopel.types.SopelSignParameters;
import pl.com.dorlalor.eclo.sopel.types.document.NamedDocument;

public interface AbstractSigner {
    byte[] signDocument(List<NamedDocument> abstractDocuments, SopelSignParameters signParameters, X509Certificate signingCert)
            throws SignServiceException;
}
