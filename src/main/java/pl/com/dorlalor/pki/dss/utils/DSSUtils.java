/*
 * Static helpers around the DSS library for the signing service. They cover encoding conversions,
 * digests, checks that a document can be read, mapping and ranking of validation results, MIME and
 * format detection, signature qualification tests, certificate validation reports, and XML
 * algorithm URIs. Format detection is the main path: getDocumentType first trusts an .xml file
 * name, then reads up to five leading characters of the content. For ZIP data it opens the
 * document a second time to inspect the ASiC container entries. Failures from DSS or I/O are
 * mostly wrapped into Sopel exceptions, and no state is kept apart from the logger.
 */
package pl.com.dorlalor.pki.dss.utils;

import eu.europa.esig.dss.enumerations.DigestAlgorithm;
import eu.europa.esig.dss.enumerations.Indication;
import eu.europa.esig.dss.enumerations.SignatureQualification;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.policy.ValidationPolicy;
import eu.europa.esig.dss.utils.Utils;
import eu.europa.esig.dss.validation.CertificateValidator;
import eu.europa.esig.dss.validation.CertificateVerifier;
import eu.europa.esig.dss.validation.reports.CertificateReports;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.UnsupportedCharsetException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lombok.SneakyThrows;
import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BOMInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.eclo.sopel.exceptions.EncodingSopelEx;
import pl.com.dorlalor.eclo.sopel.exceptions.InvalidFileSopelEx;
import pl.com.dorlalor.eclo.sopel.exceptions.WrongAlgorithmSopelEx;
import pl.com.dorlalor.eclo.sopel.types.DigestType;
import pl.com.dorlalor.eclo.sopel.types.SopelEncType;
import pl.com.dorlalor.eclo.sopel.types.ValidityStatus;
import pl.com.dorlalor.eclo.sopel.types.document.DocumentType;
import pl.com.dorlalor.eclo.sopel.types.document.FileDocument;
import pl.com.dorlalor.eclo.sopel.types.document.MimeType;
import pl.com.dorlalor.eclo.sopel.types.document.NamedDocument;
import pl.com.dorlalor.eclo.sopel.utils.CryptoUtils;
import pl.com.dorlalor.eclo.sopel.utils.ExceptionUtils;

public class DSSUtils {

    private static final Logger log = LoggerFactory.getLogger(DSSUtils.class);

    public static String toHex(byte[] value) {
        // Null-safe, unlike toBase64 and fromBase64, which pass their argument straight to Utils.
        return value != null ? Utils.toHex(value) : null;
    }

    public static String toBase64(byte[] bytes) {
        return Utils.toBase64(bytes);
    }

    public static byte[] fromBase64(String base64) {
        return Utils.fromBase64(base64);
    }

    public static InputStream toInputStream(File file) throws InvalidFileSopelEx {
        try {
            // Any failure while opening the file, checked or unchecked, is rethrown as
            // InvalidFileSopelEx with the original as cause.
            return eu.europa.esig.dss.spi.DSSUtils.toInputStream(file);
        } catch (Exception ex) {
            throw new InvalidFileSopelEx("Exception while opening input stream", ex);
        }
    }

    public static byte[] digest(DigestType digestType, InputStream inputStream)
            throws EncodingSopelEx {
        // Both the digest name lookup and the hashing are inside the try, so an unsupported
        // DigestType and a read error both surface as EncodingSopelEx. This method does not close
        // the stream.
        try {
            DigestAlgorithm digestAlgorithm = getDigestAlgorithm(digestType);
            return eu.europa.esig.dss.spi.DSSUtils.digest(digestAlgorithm, inputStream);
        } catch (Exception ex) {
            throw new EncodingSopelEx("Exception while calculating digest", ex);
        }
    }

    public static DigestAlgorithm getDigestAlgorithm(DigestType digestType) {
        //It's ok we store its enums name as "SHA256", etc.
        return DigestAlgorithm.forName(digestType.toString());
    }

    public static boolean documentExists(NamedDocument document) {
        if (document == null) {
            return false;
        }
        // Only FileDocument is checked on disk. In-memory and other document types count as
        // present without inspection.
        if (!(document instanceof FileDocument)) {
            return true;
        }
        // A file passes only if its path exists, is not a directory and is readable. getFilePath
        // must be non-null here, since the File constructor rejects a null path.
        File file = new File(document.getFilePath());
        if (!file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            return false;
        }
        if (!file.canRead()) {
            return false;
        }
        return true;
    }

    public static ValidityStatus convertIndication(Indication indication) {
        // Unlike DSSConverters.convert(Indication), null means INDETERMINATE here. Every constant
        // other than the three listed, such as FAILED or TOTAL_FAILED, becomes INVALID.
        if (indication == null) {
            return ValidityStatus.INDETERMINATE;
        } else {
            switch (indication) {
                case TOTAL_PASSED:
                case PASSED:
                    return ValidityStatus.VALID;
                case INDETERMINATE:
                    return ValidityStatus.INDETERMINATE;
                default:
                    return ValidityStatus.INVALID;
            }
        }
    }

    /**
     * Compares first by the mapped ValidityStatus using its isWorseThan, with null indications
     * ranked as INDETERMINATE. Once the statuses are equal, the result is true only when the two
     * indications differ and the first is TOTAL_PASSED. In that branch (TOTAL_PASSED, PASSED)
     * gives true, while (PASSED, TOTAL_PASSED) and (FAILED, TOTAL_FAILED) give false.
     */
    public static boolean isWorseThan(Indication indication, Indication other) {
        ValidityStatus a = convertIndication(indication);
        ValidityStatus b = convertIndication(other);
        if (a.isWorseThan(b)) {
            return true;
        } else if (a == b) {
            if (indication == other) {
                return false;
            } else if (indication == Indication.TOTAL_PASSED) {
                return true;
            }
        }
        return false;
    }

    public static void setMimeType(DSSDocument dssDocument, MimeType mimeType) {
        // The switch needs a non-null MimeType. Only PDF and XML keep a specific type, and every
        // other value is marked BINARY.
        switch (mimeType) {
            case PDF:
                dssDocument.setMimeType(eu.europa.esig.dss.model.MimeType.PDF);
                break;
            case XML:
                dssDocument.setMimeType(eu.europa.esig.dss.model.MimeType.XML);
                break;
            default:
                dssDocument.setMimeType(eu.europa.esig.dss.model.MimeType.BINARY);
        }
    }

    public static DocumentType getDocumentType(NamedDocument document) throws InvalidFileSopelEx, EncodingSopelEx {
        InputStream input = null;
        try {
            // A file name ending in .xml, in any letter case, decides XAdES, and the content is
            // not read at all for such names.
            if(document.getFileName()!=null && document.getFileName().toLowerCase().endsWith(".xml")){
                return DocumentType.XadES;
            }
            // Skips a UTF-8 or UTF-16 byte order mark so the preamble check sees the first real
            // characters. Decoding uses the BOM's charset, or UTF-8 when none is found.
            BOMInputStream bomIS = new BOMInputStream(document.openStream(), ByteOrderMark.UTF_8, ByteOrderMark.UTF_16BE, ByteOrderMark.UTF_16LE);
            input = bomIS;
            ByteOrderMark bom = bomIS.getBOM();
            String charset = bom == null ? "UTF-8" : bom.getCharsetName();
            // The buffered wrapper supports mark and reset. Reassigning input lets the finally
            // block close the outermost stream, which also closes the BOM stream and the document
            // stream beneath it.
            input = new BufferedInputStream(bomIS);
            InputStreamReader reader = new InputStreamReader(input, charset);
            input.mark(5);
            char[] preamble = new char[5];
            int read = reader.read(preamble);
            input.reset();

            // Fewer than five characters, including an empty document where read returns -1, is
            // treated as CAdES, the same as any unrecognised content.
            if (read < 5) {
                return DocumentType.CAdES;
            }

            String preambleString = new String(preamble);
            // The XML declaration is matched ignoring case, while the PDF header below must match
            // exactly.
            if (preambleString.equalsIgnoreCase("<?xml")) {
                return DocumentType.XadES;
            }

            if (preambleString.equals("%PDF-")) {
                return DocumentType.PAdEs;
            }

            // ZIP content is classified by a second pass over a fresh stream from the document, so
            // openStream must be callable more than once.
            if (preambleMatchesZip(preamble)) {
                return checkZipDocumentType(document);
            }

            return DocumentType.CAdES;

        } catch (UnsupportedCharsetException e) {
            log.error("Error while checking type of document '" + document.getFileName() + "': " + e);
            throw e;
        } catch (Throwable e) {
            log.error("Error while checking type of document '" + document.getFileName() + "': " + e);
            if (ExceptionUtils.isEncodingException(e)) {
                throw new EncodingSopelEx(e);
            } else {
                throw new InvalidFileSopelEx(e);
            }
        } finally {
            // A failure on close is only logged, so it does not replace the method's result or
            // exception.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    log.error(e.toString());
                }
            }
        }
    }

    private static boolean preambleMatchesZip(char[] preamble) {
        // Checks the four characters that open a ZIP local file header; the fifth character is not
        // examined.
        return preamble[0] == 'P'
                && preamble[1] == 'K'
                && preamble[2] == '\003'
                && preamble[3] == '\004';
    }

    @SneakyThrows
    private static DocumentType checkZipDocumentType(NamedDocument document) {
        try {
            String mimeTypeContents = null;
            String signatureFileExtension = null;
            try (ZipInputStream zis = new ZipInputStream(document.openStream())) {
                ZipEntry zipEntry;
                while ((zipEntry = zis.getNextEntry()) != null) {
                    if (zipEntry.getName().equals("mimetype")) {
                        // ZipInputStream reports end of stream at the end of the current entry, so
                        // this reads only the text of the mimetype entry.
                        mimeTypeContents = IOUtils.toString(zis);
                    } else if (zipEntry.getName().contains("META-INF/signature")) {
                        signatureFileExtension = FilenameUtils.getExtension(zipEntry.getName());
                    }
                }
            }
            if (mimeTypeContents == null || mimeTypeContents.isEmpty()) {
                throw new InvalidFileSopelEx("mimetype file not found in ASiC signature archive");
            }
            if (signatureFileExtension == null || signatureFileExtension.isEmpty()) {
                throw new InvalidFileSopelEx("Signature file not found in ASiC signature archive");
            }
            if (mimeTypeContents.contains("vnd.etsi.asic-s+zip")) {
                if (signatureFileExtension.equals("xml")) {
                    return DocumentType.ASiC_XadES;
                } else if (signatureFileExtension.equals("p7s")) {
                    return DocumentType.ASiC_CAdES;
                } else {
                    throw new InvalidFileSopelEx("Unsupported signature file extension: " + signatureFileExtension);
                }
            } else if (mimeTypeContents.contains("vnd.etsi.asic-e+zip")) {
                if (signatureFileExtension.equals("xml")) {
                    return DocumentType.ASiC_E_XadES;
                } else if (signatureFileExtension.equals("p7s")) {
                    return DocumentType.ASiC_E_CAdES;
                } else {
                    throw new InvalidFileSopelEx("Unsupported signature file extension: " + signatureFileExtension);
                }
            } else {
                throw new InvalidFileSopelEx("Unsupported mimetype contents: " + mimeTypeContents);
            }
        } catch (IOException ex) {
            throw ex;
        } catch (InvalidFileSopelEx ex){
            throw ex;
        }
    }

    public static boolean isQualifiedSignature(SignatureQualification signatureQualification) {
        // Only the six fully qualified constants return true. The indeterminate and NOT_ADES_QC
        // constants are logged as not fully qualified, and every other constant falls through to
        // the final log and false. A null argument makes the switch throw NullPointerException.
        switch (signatureQualification) {
            case QESIG:
            case QESEAL:
            case QES:
            case ADESIG_QC:
            case ADESEAL_QC:
            case ADES_QC:
                return true;
            /*
            Not fully qualified signatures
             */
            case INDETERMINATE_ADESIG_QC:
            case INDETERMINATE_ADESEAL_QC:
            case INDETERMINATE_ADES_QC:
            case INDETERMINATE_QESIG:
            case INDETERMINATE_QESEAL:
            case INDETERMINATE_QES:
            case NOT_ADES_QC:
            case NOT_ADES_QC_QSCD:
                log.debug("Not fully qualified signature: {}", signatureQualification);
                return false;
        }
        log.debug("Not a qualified signature: {}", signatureQualification);
        return false;
    }

    public static boolean isAdvancedSignature(SignatureQualification signatureQualification) {
        // Every qualified level also counts as advanced. Beyond those, the AdES levels return true
        // with or without QC, including their indeterminate forms. Indeterminate QES forms and the
        // NOT_ADES_QC variants end as false.
        if (isQualifiedSignature(signatureQualification)) {
            return true;
        }
        switch (signatureQualification) {
            case ADESIG_QC:
            case ADESEAL_QC:
            case ADES_QC:
            case INDETERMINATE_ADESIG_QC:
            case INDETERMINATE_ADESEAL_QC:
            case INDETERMINATE_ADES_QC:
            case ADESIG:
            case ADESEAL:
            case ADES:
            case INDETERMINATE_ADESIG:
            case INDETERMINATE_ADESEAL:
            case INDETERMINATE_ADES:
                return true;
        }
        log.debug("Not an advanced signature: {}", signatureQualification);
        return false;
    }

    public static CertificateReports createCertificateReport(byte[] x509Certificate,
                                                             ValidationPolicy validationPolicy,
                                                             CertificateVerifier certificateVerifier,
            Date validationTime) throws CertificateException {
        X509Certificate certificate = CryptoUtils.loadCertificate(x509Certificate);
        CertificateValidator validator = CertificateValidator.fromCertificate(new CertificateToken(certificate));
        // The verifier and the validation time are applied to the validator before validate runs.
        validator.setCertificateVerifier(certificateVerifier);
        validator.setValidationTime(validationTime);
        // Without a policy, the no-argument validate is used, which applies the DSS default
        // policy.
        if (validationPolicy != null) {
            return validator.validate(validationPolicy);
        } else {
            return validator.validate();
        }
    }

    public static String getAlgorithmURI(SopelEncType encType) {
        // Only the three AES sizes map to their XML Encryption CBC URIs. Any other value reaches
        // the IllegalArgumentException, and null fails in the switch itself.
        switch (encType) {
            case AES128:
                return "http://www.w3.org/2001/04/xmlenc#aes128-cbc";
            case AES192:
                return "http://www.w3.org/2001/04/xmlenc#aes192-cbc";
            case AES256:
                return "http://www.w3.org/2001/04/xmlenc#aes256-cbc";
        }
        throw new IllegalArgumentException("Unsupported EncType: " + encType.toString());
    }

    /**
     * Returns proper XML DSig SignatureMethod value depending on the hash algorithm.
     *
     * @param digestType hash algorithm
     * @return SignatureMethod for XML DSig
     * @throws WrongAlgorithmSopelEx if hash algorithm is not properly handled
     */
    public static String getXmlSignatureMethod(DigestType digestType) throws WrongAlgorithmSopelEx {
        // Every returned URI names an RSA signature, so the key type is fixed to RSA. SHA1, SHA256
        // and SHA512 are the only digests handled; any other digest reaches the exception below.
        switch (digestType) {
            case SHA1:
                return "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
            case SHA256:
                return "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
            case SHA512:
                return "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512";
        }

        throw new WrongAlgorithmSopelEx("Can XML signature method for unknown HashType " + digestType);
    }

}
