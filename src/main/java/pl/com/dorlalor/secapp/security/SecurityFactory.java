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
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import eu.europa.esig.dss.DomUtils;
import org.apache.commons.codec.binary.Base64;
import org.apache.xml.security.encryption.EncryptedKey;
import org.apache.xml.security.encryption.XMLCipher;
import org.apache.xml.security.keys.KeyInfo;
import org.apache.xml.security.keys.content.X509Data;
import org.apache.xml.security.utils.EncryptionConstants;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pl.com.dorlalor.eclo.sopel.exceptions.SignServiceException;
import pl.com.dorlalor.eclo.sopel.types.DigestType;
import pl.com.dorlalor.eclo.sopel.types.SignatureType;
import pl.com.dorlalor.eclo.sopel.types.SopelEncType;
import pl.com.dorlalor.eclo.sopel.types.SopelExtensionType;
import pl.com.dorlalor.eclo.sopel.types.SopelSignParameters;
import pl.com.dorlalor.eclo.sopel.types.document.DocumentType;
import pl.com.dorlalor.eclo.sopel.types.document.FileDocument;
import pl.com.dorlalor.eclo.sopel.types.document.MemoryDocument;
import pl.com.dorlalor.eclo.sopel.types.document.NamedDocument;
import pl.com.dorlalor.eclo.sopel.utils.CryptoUtils;
import pl.com.dorlalor.pki.dss.sign.DSSSignService;
import pl.com.dorlalor.pki.dss.utils.DSSUtils;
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
 * checks a signature here. Encryption finds its recipients' certificates in the LDAP directory.
 */
public class SecurityFactory {

    private static final Logger log = LoggerFactory.getLogger(SecurityFactory.class);

    public static final int RESULT_OK = 0;
    /** Not a signing request that can be carried out: unknown type, level or packaging, no TSA. */
    public static final int ERR_ARGUMENTS = 2;
    /** No signing (or decryption) certificate or key. */
    public static final int ERR_CERTIFICATE = 3;
    /** The signing itself failed. */
    public static final int ERR_SIGN = 4;
    /** A file cannot be read or written. */
    public static final int ERR_FILE = 5;
    /** simpleVerify: a signature is invalid. */
    public static final int RESULT_INVALID = 1;
    /** The signature could not be verified. */
    public static final int ERR_VERIFY = 6;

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

    /** The directory cannot be reached, refuses the login, or has no usable recipient. */
    public static final int ERR_LDAP = 10;
    /** Encryption or decryption failed, or the file is not an encrypted file. */
    public static final int ERR_CRYPT = 11;
    /** The encrypted file has no part for the selected encryption certificate; the text ends in NO_KEY. */
    public static final int ERR_NO_KEY = 12;
    /** Error text of ERR_NO_KEY, which the Decrypt tab replaces with its own message. */
    public static final String NO_KEY = "secapp.encryption.nokey";

    private static final String DECRYPT_ALIAS = "ENIGMA_SELECTED_CERT_DECRYPT_ALIAS";
    private static final String CERTIFICATE_ATTRIBUTE = "userCertificate;binary";
    private static final String LDAP_TIMEOUT_MS = "15000";
    /** Root element of the Sopel format's plaintext: the file's name and its content in Base64. */
    private static final String SOPEL_FILE = "SopelFile";
    private static final String SOPEL_FILE_NAME = "Name";

    /** The directory connection of the last ldapInit, which encryptFile searches; one for the process. */
    private static DirContext ldapContext;
    private static String ldapBaseDN;

    /**
     * Logs in to the LDAP directory (LDAPS when secured is not 0, anonymously without loginDN) and
     * keeps the connection for encryptFile, closing the one kept before.
     *
     * @return "0|URL of the directory" or "code|error text"
     */
    public String ldapInit(String host, Integer port, String loginDN, String password, String baseDN, int secured) {
        String url = (secured != 0 ? "ldaps://" : "ldap://") + (host == null ? "" : host.trim()) + ":" + port;
        Hashtable<String, String> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, url);
        env.put("com.sun.jndi.ldap.connect.timeout", LDAP_TIMEOUT_MS);
        env.put("com.sun.jndi.ldap.read.timeout", LDAP_TIMEOUT_MS);
        if (loginDN != null && !loginDN.trim().isEmpty()) {
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, loginDN.trim());
            env.put(Context.SECURITY_CREDENTIALS, password == null ? "" : password);
        } else {
            env.put(Context.SECURITY_AUTHENTICATION, "none");
        }
        synchronized (SecurityFactory.class) {
            closeLdap();
            try {
                ldapContext = new InitialDirContext(env);
                ldapBaseDN = baseDN == null ? "" : baseDN.trim();
                log.info("ldapInit: connected to " + url);
                return RESULT_OK + "|" + url;
            } catch (AuthenticationException e) {
                log.error("ldapInit: " + url + ": " + describe(e));
                return errorResult(ERR_LDAP, bundle.getString("SecurityFactory.ldap.loginRefused") + " " + url);
            } catch (NamingException e) {
                log.error("ldapInit: " + url, e);
                return errorResult(ERR_LDAP, bundle.getString("SecurityFactory.ldap.error") + " " + url + ": " + describe(e));
            }
        }
    }

    /**
     * Encrypts a file for every recipient that the given fields find in the directory of ldapInit;
     * a field null or empty is not used, the others must all match: userId employeeNumber, userSN
     * sn, userCN (the full name) cn, userLogin uid, userGN givenName, userMail mail. The AES content
     * key (encKey, a SopelEncType name) is wrapped (RSA PKCS#1 v1.5, which PKCS#11 tokens can
     * unwrap) for the key of each recipient's encryption certificate (userCertificate;binary). The
     * result is an XML Encryption document, xenc:EncryptedData holding one xenc:EncryptedKey per
     * recipient: with sopelFormat it encrypts a SopelFile element, the file's name and content
     * together; without it the file's bytes alone.
     *
     * @param limit     most recipients the search may find (null: no limit); more is an error
     * @param fileName  path of the file, whose name goes into the Sopel format
     * @param inFileB64 the file's content in Base64
     * @return "0|Base64 of the encrypted file" or "code|error text"
     */
    public String encryptFile(String userId, String userSN, String userCN, String userLogin, String userGN, String userMail,
                              Integer limit, String encKey, String fileName, String inFileB64, boolean sopelFormat) {
        WaitFormManager waitForm = null;
        try {
            SopelEncType encType;
            try {
                encType = SopelEncType.valueOf(encKey);
            } catch (IllegalArgumentException | NullPointerException e) {
                throw new SecurityFactoryException(bundle.getString("SecurityFactory.encrypt.unsupported") + " " + encKey, ERR_ARGUMENTS);
            }
            String[][] fields = { { "employeeNumber", userId }, { "sn", userSN }, { "cn", userCN }, { "uid", userLogin },
                    { "givenName", userGN }, { "mail", userMail } };
            // Directories differ in whether a filter without the ";binary" option matches the attribute with it.
            StringBuilder filter = new StringBuilder("(&(|(userCertificate=*)(" + CERTIFICATE_ATTRIBUTE + "=*))");
            List<String> values = new ArrayList<>();
            for (String[] field : fields) {
                if (field[1] != null && !field[1].trim().isEmpty()) {
                    filter.append('(').append(field[0]).append("={").append(values.size()).append("})");
                    values.add(field[1].trim());
                }
            }
            if (values.isEmpty()) {
                throw new SecurityFactoryException(bundle.getString("EncryptForm.requireSurnameParam"), ERR_ARGUMENTS);
            }
            byte[] content = inFileB64 == null ? null : Base64.decodeBase64(inFileB64);
            if (content == null) {
                throw new SecurityFactoryException(bundle.getString("SecurityFactory.sign.noFile") + " " + fileName, ERR_FILE);
            }
            log.info("encryptFile: " + encType + (sopelFormat ? ", Sopel format" : "") + ", recipients " + filter + " " + values);

            waitForm = new WaitFormManager(parent, true);
            waitForm.show(bundle.getString("SecurityFactory.encrypt.wait"));
            List<X509Certificate> recipients = findRecipients(filter.append(')').toString(), values.toArray(), limit);
            byte[] encrypted = encrypt(content, fileName == null ? "" : new File(fileName).getName(), encType, recipients, sopelFormat);
            log.info("encryptFile: encrypted for " + recipients.size() + " recipient(s)");
            return RESULT_OK + "|" + Base64.encodeBase64String(encrypted);
        } catch (SecurityFactoryException e) {
            log.error("encryptFile: " + e.getMessage());
            return errorResult(e.getErrorCode(), e.getMessage());
        } catch (NamingException e) {
            log.error("encryptFile: LDAP search failed", e);
            return errorResult(ERR_LDAP, bundle.getString("SecurityFactory.ldap.error") + " " + describe(e));
        } catch (Exception e) {
            log.error("encryptFile: error", e);
            return errorResult(ERR_CRYPT, describe(e));
        } finally {
            if (waitForm != null) {
                waitForm.hide();
            }
        }
    }

    /**
     * encryptFile of the WebSocket request: userL is the login (uid), in the place the other form
     * takes it; contentFile is the file's content in Base64. No search limit, not the Sopel format.
     */
    public String encryptFile(String userID, String userSN, String userCN, String userL, String userGN, String userMail,
                              String encType, String fileName, String contentFile) {
        return encryptFile(userID, userSN, userCN, userL, userGN, userMail, null, encType, fileName, contentFile, false);
    }

    /**
     * Decrypts a file made by encryptFile with the key of the selected encryption certificate.
     *
     * @param input path of the file, or (from the WebSocket request) its content in Base64
     * @return "0|Base64 of the file's content", "12|...encryption.nokey" when the file has no part
     *         for the certificate, or "code|error text"
     */
    public String decryptFile(String input) {
        WaitFormManager waitForm = null;
        try {
            byte[] encrypted = null;
            try {
                encrypted = new File(input).isFile() ? Files.readAllBytes(new File(input).toPath())
                        : Base64.isBase64(input) ? Base64.decodeBase64(input) : null;
            } catch (IOException e) {
                log.error("decryptFile: " + e.getMessage());
            }
            if (encrypted == null) {
                throw new SecurityFactoryException(bundle.getString("SecurityFactory.sign.noFile") + " " + input, ERR_FILE);
            }
            Element data = encryptedData(encrypted);

            KeyManager keyManager = KeystoreHelper.getKeyManager(KeystoreHelper.CrtType.ENCRYPT);
            Certificate cert = keyManager.getCertificate(DECRYPT_ALIAS);
            if (!(cert instanceof X509Certificate)) {
                throw new SecurityFactoryException(bundle.getString("SecurityFactory.decrypt.noCertificate"), ERR_CERTIFICATE);
            }
            EncryptedKey encryptedKey = encryptedKeyFor(data, (X509Certificate) cert);
            if (encryptedKey == null) {
                log.error("decryptFile: no part for " + ((X509Certificate) cert).getSubjectX500Principal());
                return errorResult(ERR_NO_KEY, NO_KEY);
            }
            Key key = keyManager.getKey(DECRYPT_ALIAS, null);
            if (!(key instanceof PrivateKey)) {
                throw new SecurityFactoryException(bundle.getString("SecurityFactory.decrypt.noCertificate"), ERR_CERTIFICATE);
            }

            waitForm = new WaitFormManager(parent, true);
            waitForm.show(bundle.getString("SecurityFactory.decrypt.wait"));
            return RESULT_OK + "|" + Base64.encodeBase64String(decrypt(data, encryptedKey, (PrivateKey) key));
        } catch (SecurityFactoryException e) {
            log.error("decryptFile: " + e.getMessage());
            return errorResult(e.getErrorCode(), e.getMessage());
        } catch (GeneralSecurityException e) {
            // The key cannot be read, e.g. its password dialog was cancelled.
            log.error("decryptFile: no decryption key", e);
            return errorResult(ERR_CERTIFICATE, bundle.getString("SecurityFactory.decrypt.noCertificate") + " " + describe(e));
        } catch (Exception e) {
            log.error("decryptFile: error", e);
            return errorResult(ERR_CRYPT, describe(e));
        } finally {
            if (waitForm != null) {
                waitForm.hide();
            }
        }
    }

    private static void closeLdap() {
        if (ldapContext != null) {
            try {
                ldapContext.close();
            } catch (NamingException e) {
                log.warn("closeLdap: " + e.getMessage());
            }
            ldapContext = null;
        }
    }

    /**
     * The encryption certificates of the entries the filter finds under the base DN: each entry's
     * first valid one with an RSA key meant for key encipherment.
     */
    private List<X509Certificate> findRecipients(String filter, Object[] values, Integer limit)
            throws NamingException, SecurityFactoryException {
        SearchControls controls = new SearchControls(SearchControls.SUBTREE_SCOPE, limit == null ? 0 : limit, 0,
                new String[] { CERTIFICATE_ATTRIBUTE }, false, false);
        List<X509Certificate> certificates = new ArrayList<>();
        List<String> withoutCertificate = new ArrayList<>();
        synchronized (SecurityFactory.class) {
            if (ldapContext == null) {
                throw new SecurityFactoryException(bundle.getString("SecurityFactory.ldap.error"), ERR_LDAP);
            }
            NamingEnumeration<SearchResult> results = ldapContext.search(ldapBaseDN, filter, values, controls);
            try {
                while (results.hasMore()) {
                    SearchResult entry = results.next();
                    X509Certificate certificate = encryptionCertificate(entry.getAttributes().get(CERTIFICATE_ATTRIBUTE));
                    if (certificate != null) {
                        certificates.add(certificate);
                    } else {
                        withoutCertificate.add(entry.getNameInNamespace());
                    }
                }
            } catch (SizeLimitExceededException e) {
                throw new SecurityFactoryException(MessageFormat.format(bundle.getString("SecurityFactory.encrypt.tooManyRecipients"),
                        certificates.size() + withoutCertificate.size()), ERR_LDAP);
            } finally {
                results.close();
            }
        }
        if (!withoutCertificate.isEmpty()) {
            throw new SecurityFactoryException(bundle.getString("SecurityFactory.encrypt.noCertificate") + " "
                    + String.join("; ", withoutCertificate), ERR_LDAP);
        }
        if (certificates.isEmpty()) {
            throw new SecurityFactoryException(bundle.getString("SecurityFactory.encrypt.noRecipient"), ERR_LDAP);
        }
        return certificates;
    }

    private static X509Certificate encryptionCertificate(Attribute attribute) throws NamingException {
        for (int i = 0; attribute != null && i < attribute.size(); i++) {
            if (!(attribute.get(i) instanceof byte[]))
                continue;
            try {
                X509Certificate certificate = CryptoUtils.loadCertificate((byte[]) attribute.get(i));
                boolean[] usage = certificate.getKeyUsage();
                certificate.checkValidity();
                if (certificate.getPublicKey() instanceof RSAPublicKey && (usage == null || usage[2]))
                    return certificate;
            } catch (GeneralSecurityException e) {
                log.warn("encryptionCertificate: skipped: " + e.getMessage());
            }
        }
        return null;
    }

    private static byte[] encrypt(byte[] content, String name, SopelEncType encType, List<X509Certificate> recipients,
                                  boolean sopelFormat) throws Exception {
        org.apache.xml.security.Init.init();
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        // The key size is the number in the name: AES128, AES192, AES256.
        generator.init(Integer.parseInt(encType.name().substring(3)));
        SecretKey contentKey = generator.generateKey();

        Document document = DomUtils.buildDOM();
        XMLCipher cipher = XMLCipher.getInstance(DSSUtils.getAlgorithmURI(encType));
        cipher.init(XMLCipher.ENCRYPT_MODE, contentKey);
        KeyInfo keyInfo = new KeyInfo(document);
        for (X509Certificate recipient : recipients) {
            XMLCipher keyCipher = XMLCipher.getInstance(XMLCipher.RSA_v1dot5);
            keyCipher.init(XMLCipher.WRAP_MODE, recipient.getPublicKey());
            EncryptedKey encryptedKey = keyCipher.encryptKey(document, contentKey);
            encryptedKey.setRecipient(recipient.getSubjectX500Principal().getName());
            KeyInfo recipientInfo = new KeyInfo(document);
            X509Data x509Data = new X509Data(document);
            x509Data.addCertificate(recipient);
            recipientInfo.add(x509Data);
            encryptedKey.setKeyInfo(recipientInfo);
            keyInfo.add(encryptedKey);
        }
        cipher.getEncryptedData().setKeyInfo(keyInfo);
        if (sopelFormat) {
            Element sopelFile = document.createElement(SOPEL_FILE);
            sopelFile.setAttribute(SOPEL_FILE_NAME, name);
            sopelFile.setTextContent(Base64.encodeBase64String(content));
            document.appendChild(sopelFile);
            cipher.doFinal(document, sopelFile, false);
        } else {
            document.appendChild(cipher.martial(document, cipher.encryptData(document, null, new ByteArrayInputStream(content))));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DomUtils.writeDocumentTo(document, out);
        return out.toByteArray();
    }

    /** The xenc:EncryptedData element the file consists of. */
    private Element encryptedData(byte[] file) throws SecurityFactoryException {
        org.apache.xml.security.Init.init();
        Element root = null;
        try {
            root = DomUtils.buildDOM(file).getDocumentElement();
        } catch (RuntimeException e) {
            log.error("encryptedData: " + e.getMessage());
        }
        if (root == null || !EncryptionConstants.EncryptionSpecNS.equals(root.getNamespaceURI())
                || !EncryptionConstants._TAG_ENCRYPTEDDATA.equals(root.getLocalName())) {
            throw new SecurityFactoryException(bundle.getString("SecurityFactory.decrypt.notEncrypted"), ERR_CRYPT);
        }
        return root;
    }

    /** The part of the encrypted file for the certificate: its xenc:EncryptedKey; null if there is none. */
    private static EncryptedKey encryptedKeyFor(Element data, X509Certificate certificate) throws Exception {
        XMLCipher cipher = XMLCipher.getInstance();
        cipher.init(XMLCipher.DECRYPT_MODE, null);
        NodeList keys = data.getElementsByTagNameNS(EncryptionConstants.EncryptionSpecNS, EncryptionConstants._TAG_ENCRYPTEDKEY);
        for (int i = 0; i < keys.getLength(); i++) {
            EncryptedKey encryptedKey = cipher.loadEncryptedKey(data.getOwnerDocument(), (Element) keys.item(i));
            if (encryptedKey.getKeyInfo() != null && certificate.equals(encryptedKey.getKeyInfo().getX509Certificate()))
                return encryptedKey;
        }
        return null;
    }

    /** The file's content: the plaintext, or in the Sopel format the content of its SopelFile element. */
    private byte[] decrypt(Element data, EncryptedKey encryptedKey, PrivateKey privateKey) throws Exception {
        XMLCipher cipher = XMLCipher.getInstance();
        cipher.init(XMLCipher.DECRYPT_MODE, null);
        String algorithm = cipher.loadEncryptedData(data.getOwnerDocument(), data).getEncryptionMethod().getAlgorithm();
        XMLCipher keyCipher = XMLCipher.getInstance();
        keyCipher.init(XMLCipher.UNWRAP_MODE, privateKey);
        Key contentKey = keyCipher.decryptKey(encryptedKey, algorithm);
        cipher.init(XMLCipher.DECRYPT_MODE, contentKey);
        byte[] plaintext = cipher.decryptToByteArray(data);
        if (!EncryptionConstants.TYPE_ELEMENT.equals(data.getAttribute(EncryptionConstants._ATT_TYPE)))
            return plaintext;
        Element sopelFile = DomUtils.buildDOM(plaintext).getDocumentElement();
        if (!SOPEL_FILE.equals(sopelFile.getLocalName()))
            throw new SecurityFactoryException(bundle.getString("SecurityFactory.decrypt.notEncrypted"), ERR_CRYPT);
        log.info("decrypt: Sopel format file " + sopelFile.getAttribute(SOPEL_FILE_NAME));
        return Base64.decodeBase64(sopelFile.getTextContent());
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

    /**
     * Sets the JVM's proxy for HTTP and HTTPS connections (TSA, web services), with the user name
     * and password as the answer to the proxy's login request; an empty host removes the proxy.
     */
    public void setProxy(String host, String port, String username, String password) {
        boolean set = host != null && !host.trim().isEmpty();
        for (String scheme : new String[] { "http", "https" }) {
            if (set) {
                System.setProperty(scheme + ".proxyHost", host.trim());
                System.setProperty(scheme + ".proxyPort", port == null ? "" : port.trim());
            } else {
                System.clearProperty(scheme + ".proxyHost");
                System.clearProperty(scheme + ".proxyPort");
            }
        }
        Authenticator.setDefault(!set || username == null || username.isEmpty() ? null : new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return getRequestorType() != RequestorType.PROXY ? null
                        : new PasswordAuthentication(username, password == null ? new char[0] : password.toCharArray());
            }
        });
        log.info("setProxy: " + (set ? host + ":" + port : "none"));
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
