package pl.com.dorlalor.eclo.sopel.types;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Signature form plus extension level, as read from a DSS signature level.
 */
@Getter
@AllArgsConstructor
public class SopelSignatureLevel {

    /** Converted by name from DSS {@code SignatureForm}, so it holds every DSS 5.5 name. */
    public enum Form {
        XAdES,
        CAdES,
        PAdES,
        PKCS7
    }

    private final Form form;
    private final SopelExtensionType extensionType;
}
