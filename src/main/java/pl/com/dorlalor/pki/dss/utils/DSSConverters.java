/*
 * Translates between the DSS library's types and the Sopel types used by the rest of the service.
 * Validation indications, revocation types and reasons, and signature levels map enum to enum.
 * Documents are wrapped into DSS documents, or read fully into SopelFile byte holders. Document
 * conversion picks a DSS document class from the runtime type of the NamedDocument and then
 * applies its MIME type. The list conversion reuses the single-document path through a wrapper
 * that lets a checked SignServiceException escape a stream lambda, and all methods are static with
 * no state apart from the logger.
 */
package pl.com.dorlalor.pki.dss.utils;

import eu.europa.esig.dss.enumerations.Indication;
import eu.europa.esig.dss.enumerations.RevocationReason;
import eu.europa.esig.dss.enumerations.RevocationType;
import eu.europa.esig.dss.enumerations.SignatureForm;
import eu.europa.esig.dss.enumerations.SignatureLevel;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.DSSException;
import eu.europa.esig.dss.model.InMemoryDocument;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRLReason;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.eclo.sopel.exceptions.SignServiceException;
import pl.com.dorlalor.eclo.sopel.types.ExceptionErrorCode;
import pl.com.dorlalor.eclo.sopel.types.SopelExtensionType;
import pl.com.dorlalor.eclo.sopel.types.SopelFile;
import pl.com.dorlalor.eclo.sopel.types.SopelRevocationType;
import pl.com.dorlalor.eclo.sopel.types.SopelSignatureLevel;
import pl.com.dorlalor.eclo.sopel.types.ValidityStatus;
import pl.com.dorlalor.eclo.sopel.types.document.FileDocument;
import pl.com.dorlalor.eclo.sopel.types.document.MemoryDocument;
import pl.com.dorlalor.eclo.sopel.types.document.MemoryDocumentWithAttachments;
import pl.com.dorlalor.eclo.sopel.types.document.NamedDocument;
import pl.com.dorlalor.pki.dss.document.DSSMemoryDocumentWithAttachments;

public class DSSConverters {

    private static final Logger log = LoggerFactory.getLogger(DSSConverters.class);

    /**
     * Maps the five indications handled here to three statuses. A null indication makes the switch
     * throw NullPointerException, and any other constant reaches the IllegalArgumentException
     * below. DSSUtils.convertIndication behaves differently: it treats null as INDETERMINATE and
     * every unlisted constant as INVALID.
     */
    public static ValidityStatus convert(Indication indication) {
        switch (indication) {
            case TOTAL_PASSED:
            case PASSED:
                return ValidityStatus.VALID;
            case INDETERMINATE:
                return ValidityStatus.INDETERMINATE;
            case FAILED:
            case TOTAL_FAILED:
                return ValidityStatus.INVALID;
        }
        throw new IllegalArgumentException("Unknown Indication: " + indication);
    }

    /**
     * Builds the DSS document first, then sets its MIME type through DSSUtils.setMimeType. That
     * method switches on the value, so the document needs a non-null MIME type; PDF and XML keep
     * their type and anything else becomes binary.
     */
    public static DSSDocument convert(NamedDocument document) throws SignServiceException {
        DSSDocument dssDocument = createDocumentOfCorrespondingType(document);
        DSSUtils.setMimeType(dssDocument, document.getMimeType());
        return dssDocument;
    }

    @SneakyThrows
    public static DSSDocument convertSneakyThrows(NamedDocument document) throws DSSException {
        try {
            return convert(document);
        } catch (SignServiceException e) {
            throw e;
        }
    }

    public static List<DSSDocument> convert(List<NamedDocument> documents) throws DSSException {
        // Conversion stops at the first failing document, whose SignServiceException reaches the
        // caller unwrapped even though only DSSException is declared. The result keeps the input
        // order.
        return documents.stream().map(DSSConverters::convertSneakyThrows).collect(Collectors.toList());
    }

    public static SopelRevocationType convert(RevocationType revocationType) {
        // Only CRL and OCSP have Sopel counterparts and every other constant becomes UNKNOWN. A
        // null argument throws NullPointerException from the switch.
        switch (revocationType) {
            case CRL:
                return SopelRevocationType.CRL;
            case OCSP:
                return SopelRevocationType.OCSP;
            default:
                return SopelRevocationType.UNKNOWN;
        }
    }

    public static CRLReason convert(RevocationReason reason) {
        // Relies on identical constant names in both enums; a name missing from CRLReason makes
        // valueOf throw IllegalArgumentException.
        return CRLReason.valueOf(reason.name());
    }

    public static Optional<SopelSignatureLevel> convert(SignatureLevel signatureLevel) {
        if (signatureLevel == null) {
            return Optional.empty();
        }

        SignatureForm signatureForm = signatureLevel.getSignatureForm();
        // The form is matched by constant name, so valueOf throws IllegalArgumentException when
        // the DSS form's name has no counterpart in SopelSignatureLevel.Form. For example, for
        // XAdES_BASELINE_LT the form comes from its DSS SignatureForm and getSignatureExtension
        // returns L_T.
        SopelSignatureLevel.Form form = SopelSignatureLevel.Form.valueOf(signatureForm.name());
        if (form == null) {
            log.warn("Unknown signature form: {}", signatureLevel);
            return Optional.empty();
        }

        // A null extension means the level is not listed in getSignatureExtension. The caller then
        // gets an empty Optional and a warning in the log rather than an exception.
        SopelExtensionType extension = getSignatureExtension(signatureLevel);
        if (extension == null) {
            log.warn("Unknown signature extension: {}", signatureLevel);
            return Optional.empty();
        }

        return Optional.of(new SopelSignatureLevel(form, extension));
    }

    private static SopelExtensionType getSignatureExtension(SignatureLevel signatureLevel) {
        // Groups levels across XAdES, CAdES, PAdES and PKCS7 by extension: baseline B maps to BES,
        // T to T, LT to L_T, and LTA together with the legacy A forms to A. The legacy C, X and XL
        // forms each have their own value. XML_NOT_ETSI alone maps to XML_DSIG, the other non-ETSI
        // forms and UNKNOWN map to UNKNOWN, and unlisted constants return null.
        switch (signatureLevel) {
            case XAdES_BASELINE_B:
            case CAdES_BASELINE_B:
            case PAdES_BASELINE_B:
            case PKCS7_B:
                return SopelExtensionType.BES;
            case XAdES_BASELINE_T:
            case CAdES_BASELINE_T:
            case PAdES_BASELINE_T:
            case PKCS7_T:
                return SopelExtensionType.T;
            case XAdES_C:
            case CAdES_101733_C:
                return SopelExtensionType.C;
            case XAdES_X:
            case CAdES_101733_X:
                return SopelExtensionType.X;
            case XAdES_XL:
                return SopelExtensionType.X_L;
            case XAdES_BASELINE_LT:
            case CAdES_BASELINE_LT:
            case PAdES_BASELINE_LT:
            case PKCS7_LT:
                return SopelExtensionType.L_T;
            case XAdES_BASELINE_LTA:
            case XAdES_A:
            case CAdES_101733_A:
            case CAdES_BASELINE_LTA:
            case PAdES_BASELINE_LTA:
            case PKCS7_LTA:
                return SopelExtensionType.A;
            case XML_NOT_ETSI:
                return SopelExtensionType.XML_DSIG;
            case CMS_NOT_ETSI:
            case PDF_NOT_ETSI:
            case UNKNOWN:
                return SopelExtensionType.UNKNOWN;
            default:
                return null;
        }
    }

    /**
     * Reads the whole stream into memory, so the SopelFile holds a full copy of the content.
     * Try-with-resources closes the stream even if reading fails, and the IOException passes to
     * the caller. The name comes from getFileName, whereas the DSSDocument overload below uses
     * getName.
     */
    public static SopelFile convertToSopelFile(NamedDocument document) throws IOException {
        SopelFile sopelFile = new SopelFile();
        sopelFile.setName(document.getFileName());
        byte[] content;
        try (InputStream input = document.openStream()) {
            content = IOUtils.toByteArray(input);
        }
        sopelFile.setContent(content);
        return sopelFile;
    }

    public static SopelFile convertToSopelFile(DSSDocument document) throws IOException {
        SopelFile sopelFile = new SopelFile();
        sopelFile.setName(document.getName());
        byte[] content;
        try (InputStream input = document.openStream()) {
            content = IOUtils.toByteArray(input);
        }
        sopelFile.setContent(content);
        return sopelFile;
    }

    private static DSSDocument createDocumentOfCorrespondingType(NamedDocument document) throws SignServiceException {
        // The instanceof tests run in order and the first match wins, so an object matching
        // several of these types gets the earliest branch. Any other NamedDocument type is
        // rejected with INVALID_INPUT_DOCUMENT.
        DSSDocument dssDocument;
        if (document instanceof FileDocument) {
            dssDocument = new eu.europa.esig.dss.model.FileDocument(document.getFilePath());
            // Writes the name that DSS derives from the file back into the caller's NamedDocument,
            // which changes the input object as a side effect.
            document.setFileName(dssDocument.getName());
        } else if (document instanceof MemoryDocumentWithAttachments) {
            MemoryDocumentWithAttachments doc = (MemoryDocumentWithAttachments) document;
            dssDocument = new DSSMemoryDocumentWithAttachments(doc.getBytes(), doc.getFileName(), null, doc.getAttachments());
        } else if (document instanceof MemoryDocument) {
            if (document.getFilePath() != null) {
                dssDocument = new InMemoryDocument(((MemoryDocument) document).getBytes(), document.getFilePath());
            } else {
                dssDocument = new InMemoryDocument(((MemoryDocument) document).getBytes());
            }
            // Whatever name the constructor set, the final name always comes from getFileName.
            dssDocument.setName(document.getFileName());
        } else {
            throw new SignServiceException("Error while processing input files", ExceptionErrorCode.INVALID_INPUT_DOCUMENT);
        }


        return dssDocument;
    }

}
