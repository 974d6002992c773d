package pl.com.dorlalor.eclo.sopel.types.document;

import java.io.IOException;
import java.io.InputStream;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

/**
 * A document with a name. The file path is set only for documents read from disk.
 */
@Getter
@Setter
public abstract class NamedDocument {

    private String fileName;
    private String filePath;
    @NonNull
    private MimeType mimeType = MimeType.BINARY;

    /**
     * Opens a fresh stream on the content at each call.
     */
    public abstract InputStream openStream() throws IOException;
}
