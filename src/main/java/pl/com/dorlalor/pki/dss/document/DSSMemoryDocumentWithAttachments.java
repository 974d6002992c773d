package pl.com.dorlalor.pki.dss.document;

import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.InMemoryDocument;
import eu.europa.esig.dss.model.MimeType;

import java.util.Collections;
import java.util.List;

import lombok.Getter;

import pl.com.dorlalor.eclo.sopel.exceptions.SignServiceException;
import pl.com.dorlalor.eclo.sopel.types.document.NamedDocument;
import pl.com.dorlalor.pki.dss.utils.DSSConverters;

/**
 * The DSS form of a MemoryDocumentWithAttachments: the main document's bytes, with the attachments
 * converted to DSS documents.
 */
public class DSSMemoryDocumentWithAttachments extends InMemoryDocument {

    private static final long serialVersionUID = 1L;

    @Getter
    private final List<DSSDocument> attachments;

    /**
     * @throws SignServiceException an attachment of an unknown kind (INVALID_INPUT_DOCUMENT)
     */
    public DSSMemoryDocumentWithAttachments(byte[] bytes, String name, MimeType mimeType, List<NamedDocument> attachments)
            throws SignServiceException {
        super(bytes, name, mimeType);
        this.attachments = attachments == null ? Collections.emptyList() : DSSConverters.convert(attachments);
    }
}
