/*
 * Declares a signing service contract: each method takes one named document or a list of them,
 * plus Sopel sign parameters, and returns a byte array, reporting failure through
 * SignServiceException.
 */
package pl.com.dorlalor.eclo.sopel.services;

import java.util.List;

import pl.com.dorlalor.eclo.sopel.exceptions.SignServiceException;
import pl.com.dorlalor.eclo.sopel.types.SopelSignParameters;
import pl.com.dorlalor.eclo.sopel.types.document.NamedDocument;

public interface ISignService {

    byte[] signDocument(NamedDocument document, SopelSignParameters signParameters) throws SignServiceException;

    byte[] signDocument(List<NamedDocument> document, SopelSignParameters signParameters) throws SignServiceException;
}
