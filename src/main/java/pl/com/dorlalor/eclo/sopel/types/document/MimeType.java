package pl.com.dorlalor.eclo.sopel.types.document;

import java.util.Locale;

public enum MimeType {
    PDF,
    XML,
    BINARY;

    /**
     * The type a file name's extension suggests: .pdf, .xml, anything else (or null) BINARY.
     */
    public static MimeType fromFileName(String fileName) {
        String lower = fileName == null ? "" : fileName.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".pdf")) {
            return PDF;
        }
        if (lower.endsWith(".xml")) {
            return XML;
        }
        return BINARY;
    }
}
