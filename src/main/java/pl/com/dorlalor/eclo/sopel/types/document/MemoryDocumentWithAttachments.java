package pl.com.dorlalor.eclo.sopel.types.document;

import java.util.List;

import lombok.Getter;

/**
 * A document in memory that comes with further documents attached to it.
 */
public class MemoryDocumentWithAttachments extends MemoryDocument {

    @Getter
    private final List<NamedDocument> attachments;

    public MemoryDocumentWithAttachments(byte[] bytes, String fileName, MimeType mimeType, List<NamedDocument> attachments) {
        super(bytes, fileName, mimeType);
        this.attachments = attachments;
    }
}
