package pl.com.dorlalor.secapp.security;

import com.talronor.security.eclo.ws.wersigncrypt.ws.EnhancedVerificationResultWithCertInfo;
import com.talronor.security.eclo.ws.wersigncrypt.ws.ReportData;
import com.talronor.security.eclo.ws.wersigncrypt.ws.SopelStatus;
import com.talronor.security.eclo.ws.wersigncrypt.ws.VerStatus;
import com.talronor.security.eclo.ws.wersigncrypt.ws.VerifyParams;
import com.talronor.security.eclo.ws.wersigncrypt.ws.WerService;
import eu.europa.esig.dss.diagnostic.SignatureWrapper;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.InMemoryDocument;
import eu.europa.esig.dss.validation.CommonCertificateVerifier;
import eu.europa.esig.dss.validation.SignedDocumentValidator;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.eclo.sopel.exceptions.SignServiceException;
import pl.com.dorlalor.eclo.sopel.types.DigestType;
import pl.com.dorlalor.eclo.sopel.types.SignatureType;
import pl.com.dorlalor.eclo.sopel.types.SopelExtensionType;
import pl.com.dorlalor.eclo.sopel.types.SopelSignParameters;
import pl.com.dorlalor.eclo.sopel.types.document.DocumentType;
import pl.com.dorlalor.eclo.sopel.types.document.FileDocument;
import pl.com.dorlalor.eclo.sopel.types.document.MemoryDocument;
import pl.com.dorlalor.eclo.sopel.types.document.NamedDocument;
import pl.com.dorlalor.pki.dss.sign.DSSSignService;
import pl.com.dorlalor.provider.impl.KeyManager;
import pl.com.dorlalor.secapp.types.VerificationReportType;
import pl.com.dorlalor.secapp.utils.CommonUtils;
import pl.com.dorlalor.secapp.utils.KeystoreHelper;
import pl.com.dorlalor.secapp.utils.SignerHelper;
import pl.com.dorlalor.secapp.utils.VerificationUtils;
import pl.com.dorlalor.secapp.websocket.commandArgs.RunArguments;

/**
 * Signing, verification, encryption and decryption for the GUI and the WebSocket requests.
 * <p>
 * String results have the form "code|text": code 0 is success and text the payload (the signed
 * file's path, or Base64 of a signature made in memory); any other code is an error and text its
 * message. A text never contains "|"; verification results carry a part per signature.
 * <p>
 * Verification goes through the verification service (WerService), except simpleVerify, which
 * checks a signature here. Encryption, decryption and the LDAP and proxy settings come with later
 * work; until then they answer that they are not available yet.
 */
public class SecurityFactory {

    private static final Logger log = LoggerFactory.getLogger(SecurityFactory.class);

    public static final int RESULT_OK = 0;
    /** Not a signing request that can be carried out: unknown type, level or packaging, no TSA. */
    public static final int ERR_ARGUMENTS = 2;
    /** No signing certificate or key. */
    public static final int ERR_CERTIFICATE = 3;
    /** The signing itself failed. */
    public static final int ERR_SIGN = 4;
    /** A file cannot be read or written. */
    public static final int ERR_FILE = 5;
    /** simpleVerify: a signature is invalid. */
    public static final int RESULT_INVALID = 1;
    /** The signature could not be verified. */
    public static final int ERR_VERIFY = 6;
    /** The operation is not available yet. Not 1, which simpleVerify's callers read as a result. */
    public static final int ERR_NOT_AVAILABLE = 9;

    private static final String SIGNATURE_ALIAS = "ENIGMA_SELECTED_CERT_SIGNATURE_ALIAS";
    /** Name of a document signed in memory when the request gives none. */
    private static final String MEMORY_DOCUMENT_NAME = "document";

    private final Window parent;
    private final ResourceBundle bundle = ResourceBundle.getBundle("serverstatusform");

    /**
     * The parent, which may be null, owns the wait window shown while signing.
     */
    public SecurityFactory(Window parent) {
        this.parent = parent;
    }

    /**
     * Signs files from the GUI. Several files with a target go into one signature at the target
     * (ASiC-E); without a target the signature of the (first) file is saved at createSaveFilepath.
     */
    public String signFile(String[] filePaths, String targetFilePath, String docType, String level, String packaging,
                           String tsaAddress, boolean showXml, String directory, DigestType digest, boolean encodeBase64) {
        return sign("", filePaths, targetFilePath, docType, level, packaging, tsaAddress, showXml, directory, digest,
                false, encodeBase64);
    }

    /**
     * Where the signature of a file is saved: in directory, or beside the file when directory is
     * empty, under the file's name with the signature extension added (SignerHelper). With
     * createDirectory a missing directory is created.
     */
    public String createSaveFilepath(String originalFilepath, String directory, DocumentType docType, SignatureType sigType,
                                     boolean createDirectory) {
        String path = originalFilepath;
        if (directory != null && !directory.trim().isEmpty()) {
            File dir = new File(directory.trim());
            if (createDirectory && !dir.isDirectory() && !dir.mkdirs()) {
                log.error("Could not create directory " + dir);
            }
            path = new File(dir, new File(originalFilepath).getName()).getPath();
        }
        return SignerHelper.getSignedFilePath(docType, sigType, path);
    }

    /**
     * Signs a document given in the request (document: its text, signed as UTF-8, named after
     * fileNames[0] when that is set) or, when document is empty, the files in fileNames.
     *
     * @param signType       DocumentType name, e.g. XadES or ASiC_E_CAdES
     * @param signExtensions level, e.g. BES or T; T needs tsaAddress
     * @param packaging      SignatureType name
     * @param digest         null: the -hash option's digest
     * @param autodiagnoseMode no wait window
     * @param showXML        not used: the document is signed without a preview
     * @param encodeB64      enveloping XAdES: true carries the content in Base64, false embeds it as XML
     * @return "0|path of the saved signature", "0|Base64 of the signature" for a document given in
     *         the request, or "code|error text"
     */
    public String sign(String document, String[] fileNames, String targetFilePath, String signType, String signExtensions,
                       String packaging, String tsaAddress, boolean showXML, String directory, DigestType digest,
                       boolean autodiagnoseMode, boolean encodeB64) {
        WaitFormManager waitForm = null;
        try {
            DocumentType docType = parseDocumentType(signType);
            SignatureType sigType = parseSignatureType(packaging);
            SopelExtensionType level = parseLevel(signExtensions);
            if (level == SopelExtensionType.T && (tsaAddress == null || tsaAddress.trim().isEmpty())) {
                throw new SecurityFactoryException(bundle.getString("SignForm.badTSAAddress"), ERR_ARGUMENTS);
            }

            boolean inMemory = document != null && !document.isEmpty();
            List<NamedDocument> documents = new ArrayList<>();
            if (inMemory) {
                String name = fileNames != null && fileNames.length > 0 && fileNames[0] != null && !fileNames[0].isEmpty()
                        ? new File(fileNames[0]).getName() : MEMORY_DOCUMENT_NAME + (document.trim().startsWith("<") ? ".xml" : "");
                documents.add(new MemoryDocument(document.getBytes(StandardCharsets.UTF_8), name, null));
            } else if (fileNames != null) {
                for (String fileName : fileNames) {
                    if (fileName == null || fileName.isEmpty())
                        continue;
                    if (!new File(fileName).isFile())
                        throw new SecurityFactoryException(bundle.getString("SecurityFactory.sign.noFile") + " " + fileName, ERR_FILE);
                    documents.add(new FileDocument(fileName));
                }
            }
            if (documents.isEmpty()) {
                throw new SecurityFactoryException(bundle.getString("SecurityFactory.sign.noDocument"), ERR_ARGUMENTS);
            }
            log.info("sign: " + documents.size() + " document(s), " + docType + " " + sigType + " " + level
                    + (inMemory ? ", in memory" : "") + ", showXML=" + showXML + ", encodeB64=" + encodeB64);

            SopelSignParameters params = new SopelSignParameters();
            params.setDocumentType(docType);
            params.setSignaturePackaging(sigType);
            params.setExtensionType(level);
            params.setDigestAlgorithm(digest != null ? digest : RunArguments.getInstance().getDigestTypeEnum());
            params.setEncodeBase64(encodeB64);

            KeyManager keyManager = KeystoreHelper.getKeyManager(KeystoreHelper.CrtType.SIGNING);
            Certificate cert = keyManager.getCertificate(SIGNATURE_ALIAS);
            if (!(cert instanceof X509Certificate)) {
                throw new SecurityFactoryException(bundle.getString("SecurityFactory.sign.noCertificate"), ERR_CERTIFICATE);
            }
            Key key = keyManager.getKey(SIGNATURE_ALIAS, null);
            if (!(key instanceof PrivateKey)) {
                throw new SecurityFactoryException(bundle.getString("SecurityFactory.sign.noCertificate"), ERR_CERTIFICATE);
            }
            params.setSigningCert((X509Certificate) cert);
            params.setPrivateKey((PrivateKey) key);

            DSSSignService signService = new DSSSignService();
            if (level == SopelExtensionType.T) {
                signService.setTspUrl(tsaAddress.trim());
            }

            waitForm = new WaitFormManager(parent, !autodiagnoseMode);
            waitForm.show(bundle.getString("SecurityFactory.sign.wait"));
            byte[] signature = signService.signDocument(documents, params);

            if (inMemory) {
                return RESULT_OK + "|" + Base64.encodeBase64String(signature);
            }
            String outPath = targetFilePath != null && !targetFilePath.isEmpty() ? targetFilePath
                    : createSaveFilepath(documents.get(0).getFilePath(), directory, docType, sigType, true);
            try {
                CommonUtils.writeToFile(outPath, signature);
            } catch (Exception e) {
                throw new SecurityFactoryException(bundle.getString("SecurityFactory.sign.writeError") + " " + outPath
                        + ": " + e.getMessage(), ERR_FILE, e);
            }
            log.info("Signature saved: " + outPath);
            return RESULT_OK + "|" + outPath;
        } catch (SecurityFactoryException e) {
            log.error("sign: " + e.getMessage());
            // A code of 0 would read as success, so an exception without a code is a signing error.
            return errorResult(e.getErrorCode() != RESULT_OK ? e.getErrorCode() : ERR_SIGN, e.getMessage());
        } catch (SignServiceException e) {
            log.error("sign: signing failed", e);
            return errorResult(ERR_SIGN, bundle.getString("SignForm.SignError") + " " + describe(e));
        } catch (GeneralSecurityException e) {
            // The key cannot be read, e.g. its password dialog was cancelled.
            log.error("sign: no signing key", e);
            return errorResult(ERR_CERTIFICATE, bundle.getString("SignForm.SignError") + " " + describe(e));
        } catch (Exception e) {
            log.error("sign: error", e);
            return errorResult(ERR_SIGN, bundle.getString("SignForm.SignError") + " " + describe(e));
        } finally {
            if (waitForm != null) {
                waitForm.hide();
            }
        }
    }

    /**
     * Verifies a signature (Base64 inFileB64, with its original orgFileB64 when detached, else
     * null) through the verification service at werAddress, extending it to extendedForm (T or A;
     * BES leaves it as it is). docType is the detected DocumentType name, or "unknown" or "" when
     * none was found. An unreachable service throws with a message naming its WSDL.
     */
    public EnhancedVerificationResultWithCertInfo extVerifyFile(String extendedForm, String inFileName, String inFileB64,
                                                                String orgFileName, String orgFileB64, String werAddress,
                                                                String docType) throws SecurityFactoryException {
        VerifyParams params = new VerifyParams();
        params.setExtensionType(com.talronor.security.eclo.ws.wersigncrypt.ws.SopelExtensionType.valueOf(parseLevel(extendedForm).name()));
        try {
            params.setDocumentType(com.talronor.security.eclo.ws.wersigncrypt.ws.DocumentType.valueOf(docType));
        } catch (IllegalArgumentException | NullPointerException e) {
            // not detected: the service finds out itself
        }
        log.info("extVerifyFile: " + inFileName + (orgFileName != null ? " with " + orgFileName : "") + ", " + docType
                + ", extension " + extendedForm + ", service " + werAddress);
        return verifierService(werAddress).verifyWithExtension(inFileName, Base64.decodeBase64(inFileB64), orgFileName,
                orgFileB64 != null ? Base64.decodeBase64(orgFileB64) : null, params);
    }

    /**
     * The service's report on an extVerifyFile result: Base64 HTML or PDF in its data.
     */
    public ReportData getVerificationReport(EnhancedVerificationResultWithCertInfo result, VerificationReportType type,
                                            String sigFileName, String sigFileHash, String orgFileName, String orgFileHash,
                                            String locale, String werAddress) throws SecurityFactoryException {
        return verifierService(werAddress).getVerificationReport(result, type.name(), sigFileName, sigFileHash, orgFileName,
                orgFileHash, locale);
    }

    public String ldapInit(String host, Integer port, String loginDN, String password, String baseDN, int secured) {
        return errorResult(ERR_NOT_AVAILABLE, notAvailable());
    }

    public String encryptFile(String userId, String userSN, String userL, String userLogin, String userG, String userMail,
                              Integer limit, String encKey, String fileName, String inFileB64, boolean sopelFormat) {
        return errorResult(ERR_NOT_AVAILABLE, notAvailable());
    }

    public String encryptFile(String userID, String userSN, String userCN, String userL, String userGN, String userMail,
                              String encType, String fileName, String contentFile) {
        return errorResult(ERR_NOT_AVAILABLE, notAvailable());
    }

    public String decryptFile(String input) {
        return errorResult(ERR_NOT_AVAILABLE, notAvailable());
    }

    /**
     * extVerifyFile without extension, for the WebSocket: "0|status|status…" (a VerStatus per
     * signature) or "code|error text".
     */
    public String verifyFile(String signatureFileName, String signatureFile, String originalFilename, String originalFile,
                             String wsdlURL) {
        try {
            boolean original = originalFile != null && !originalFile.isEmpty();
            EnhancedVerificationResultWithCertInfo result = extVerifyFile(SopelExtensionType.BES.name(), signatureFileName,
                    signatureFile, original ? originalFilename : null, original ? originalFile : null, wsdlURL, null);
            if (result.getSopelStatus() != SopelStatus.OPERATION_SUCCESS)
                return errorResult(ERR_VERIFY, VerificationUtils.getVerificationOperationErrorMsg(result.getSopelStatus()));
            return RESULT_OK + result.getSignatureResults().stream().map(r -> "|" + r.getVerStat()).collect(Collectors.joining());
        } catch (Exception e) {
            log.error("verifyFile: error", e);
            return errorResult(ERR_VERIFY, describe(e));
        }
    }

    /**
     * Verifies a signature here, with DSS: whether each signature's value and signed data match;
     * the certificates' trust is not checked. signatureFile is Base64, or the signature's XML
     * text; originals with content are the signed data of a detached signature. wsdlURL is not
     * used.
     *
     * @return "0|VALID;signer…" with a part per signature when all are valid, "1|…" when one is
     *         INVALID, or "code|error text"
     */
    public String simpleVerify(String signatureFileName, String signatureFile, MemoryDocument[] originals, String wsdlURL) {
        try {
            byte[] signature = Base64.isBase64(signatureFile) ? Base64.decodeBase64(signatureFile)
                    : signatureFile.getBytes(StandardCharsets.UTF_8);
            SignedDocumentValidator validator = SignedDocumentValidator.fromDocument(new InMemoryDocument(signature, signatureFileName));
            validator.setCertificateVerifier(new CommonCertificateVerifier());
            List<DSSDocument> detached = new ArrayList<>();
            for (MemoryDocument original : originals != null ? originals : new MemoryDocument[0]) {
                if (original != null && original.getBytes().length > 0)
                    detached.add(new InMemoryDocument(original.getBytes(), original.getFileName()));
            }
            validator.setDetachedContents(detached);
            List<SignatureWrapper> signatures = validator.validateDocument().getDiagnosticData().getSignatures();
            if (signatures.isEmpty())
                return errorResult(ERR_VERIFY, bundle.getString("SecurityFactory.verify.noSignature"));
            int code = RESULT_OK;
            StringBuilder parts = new StringBuilder();
            for (SignatureWrapper s : signatures) {
                boolean valid = s.isSignatureIntact() && s.isSignatureValid()
                        && s.getDigestMatchers().stream().allMatch(m -> m.isDataFound() && m.isDataIntact());
                code = valid ? code : RESULT_INVALID;
                String signer = s.getSigningCertificate() != null ? s.getSigningCertificate().getCertificateDN() : "";
                parts.append('|').append((valid ? VerStatus.VALID : VerStatus.INVALID) + ";" + signer.replace('|', '/'));
            }
            log.info("simpleVerify: " + signatureFileName + ": " + code + parts);
            return code + parts.toString();
        } catch (Exception e) {
            log.error("simpleVerify: error", e);
            return errorResult(ERR_VERIFY, bundle.getString("VerifForm.VerifError") + " " + describe(e));
        }
    }

    public void setProxy(String host, String port, String username, String password) {
        log.warn("setProxy: " + notAvailable());
    }

    /**
     * The verification service's client; its WSDL is read from werAddress.
     */
    private WerService verifierService(String werAddress) throws SecurityFactoryException {
        WerService service = SOAPServiceFactory.getVerifierService(werAddress);
        if (service == null) {
            throw new SecurityFactoryException(bundle.getString("SecurityFactory.verify.badAddress") + " " + werAddress, ERR_ARGUMENTS);
        }
        return service;
    }

    private String notAvailable() {
        return bundle.getString("SecurityFactory.notAvailable");
    }

    private DocumentType parseDocumentType(String name) throws SecurityFactoryException {
        try {
            DocumentType type = DocumentType.valueOf(name);
            if (type != DocumentType.UNKNOWN)
                return type;
        } catch (IllegalArgumentException | NullPointerException e) {
            // reported below
        }
        throw new SecurityFactoryException(bundle.getString("SecurityFactory.sign.unsupported") + " " + name, ERR_ARGUMENTS);
    }

    private SignatureType parseSignatureType(String name) throws SecurityFactoryException {
        try {
            return SignatureType.valueOf(name);
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new SecurityFactoryException(bundle.getString("SecurityFactory.sign.unsupported") + " " + name, ERR_ARGUMENTS);
        }
    }

    private SopelExtensionType parseLevel(String name) throws SecurityFactoryException {
        try {
            return CommonUtils.getSopelExtensionTypeFromString(name);
        } catch (Exception e) {
            throw new SecurityFactoryException(bundle.getString("SecurityFactory.sign.unsupported") + " " + name, ERR_ARGUMENTS);
        }
    }

    /**
     * The exception's message followed by its root cause's, as the message of a wrapping
     * exception alone often says little.
     */
    private static String describe(Throwable e) {
        Throwable root = e;
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        String text = e.getMessage() != null ? e.getMessage() : e.toString();
        if (root != e) {
            text += " (" + (root.getMessage() != null ? root.getMessage() : root.toString()) + ")";
        }
        return text;
    }

    /**
     * "|" separates the parts of a result, so it is replaced in the text.
     */
    private static String errorResult(int code, String text) {
        return code + "|" + (text == null ? "" : text.replace('|', '/'));
    }
}
