package pl.com.dorlalor.eclo.sopel.types.document;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import lombok.Getter;

/**
 * A document held in memory. Without a MIME type, the file name's extension decides it.
 */
public class MemoryDocument extends NamedDocument {

    @Getter
    private final byte[] bytes;

    public MemoryDocument(byte[] bytes, String fileName, MimeType mimeType) {
        this.bytes = bytes;
        setFileName(fileName);
        setMimeType(mimeType != null ? mimeType : MimeType.fromFileName(fileName));
    }

    @Override
    public InputStream openStream() {
        return new ByteArrayInputStream(bytes);
    }
}
