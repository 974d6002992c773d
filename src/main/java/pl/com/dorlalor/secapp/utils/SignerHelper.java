package pl.com.dorlalor.secapp.utils;

import java.util.Locale;

import pl.com.dorlalor.eclo.sopel.types.SignatureType;
import pl.com.dorlalor.eclo.sopel.types.document.DocumentType;

/**
 * Names of signed files. A signature is saved under the original name with the signature's
 * extension added, e.g. "doc.pdf" signed as detached XAdES gives "doc.pdf.xsig", so the original
 * name can be recovered by dropping that extension again.
 */
public class SignerHelper {

    /** Every extension getSignedFilePath can add. */
    private static final String[] SIGNATURE_EXTENSIONS = { "xsig", "csig", "xades", "cades", "pades", "asic", "xmldsig" };

    public static String getSignedFilePath(DocumentType docType, SignatureType sigType, String filePath) {
        return filePath + "." + getSignatureExtension(docType, sigType);
    }

    /**
     * The path without its signature extension, or null when the path has none of them.
     */
    public static String getOrgFilePath(String signedFilePath) {
        if (signedFilePath == null) {
            return null;
        }
        String lower = signedFilePath.toLowerCase(Locale.ROOT);
        for (String ext : SIGNATURE_EXTENSIONS) {
            if (lower.endsWith("." + ext) && lower.length() > ext.length() + 1) {
                return signedFilePath.substring(0, signedFilePath.length() - ext.length() - 1);
            }
        }
        return null;
    }

    /**
     * Detached XAdES and CAdES get xsig and csig, the other packagings xades and cades. All ASiC
     * containers, S and E, get asic. A null packaging counts as not detached.
     */
    private static String getSignatureExtension(DocumentType docType, SignatureType sigType) {
        boolean detached = sigType == SignatureType.DETACHED;
        switch (docType) {
            case XadES:
                return detached ? "xsig" : "xades";
            case CAdES:
                return detached ? "csig" : "cades";
            case PAdEs:
                return "pades";
            case ASiC_XadES:
            case ASiC_CAdES:
            case ASiC_E_XadES:
            case ASiC_E_CAdES:
                return "asic";
            case XML_DSig:
                return "xmlDSig";
            default:
                throw new IllegalArgumentException("No signed file name for document type " + docType);
        }
    }
}
