package pl.com.dorlalor.eclo.sopel.types.document;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A document on disk. Its file name is the last part of the path, its MIME type follows the
 * extension.
 */
public class FileDocument extends NamedDocument {

    public FileDocument(String path) {
        setFilePath(path);
        setFileName(new File(path).getName());
        setMimeType(MimeType.fromFileName(path));
    }

    @Override
    public InputStream openStream() throws IOException {
        return new FileInputStream(getFilePath());
    }
}
