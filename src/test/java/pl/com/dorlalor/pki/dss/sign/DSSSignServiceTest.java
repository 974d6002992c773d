/*
 * Drives DSSSignService.signDocument over document types, packagings and extension levels with one
 * self-signed RSA certificate made once for the class, then reads each result back with
 * DSSUtils.getDocumentType and the DSS validator. Level T runs twice: once with an openssl
 * time-stamp configuration written to a temporary directory, and once against a local TsaServer.
 * XML-DSig output is checked with the Apache XML Security library, with SopelFileResolver handing
 * it the signed file for its references. The remaining tests cover the error codes of bad
 * parameter combinations and a few DSSUtils helpers.
 */
package pl.com.dorlalor.pki.dss.sign;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.europa.esig.dss.diagnostic.DiagnosticData;
import eu.europa.esig.dss.diagnostic.SignatureWrapper;
import eu.europa.esig.dss.diagnostic.TimestampWrapper;
import eu.europa.esig.dss.diagnostic.jaxb.XmlDigestMatcher;
import eu.europa.esig.dss.enumerations.SignatureLevel;
import eu.europa.esig.dss.enumerations.SignatureQualification;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.InMemoryDocument;
import eu.europa.esig.dss.validation.CommonCertificateVerifier;
import eu.europa.esig.dss.validation.SignedDocumentValidator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.utils.Constants;
import org.apache.xml.security.utils.XMLUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import pl.com.dorlalor.eclo.sopel.exceptions.SignServiceException;
import pl.com.dorlalor.eclo.sopel.types.DigestType;
import pl.com.dorlalor.eclo.sopel.types.ExceptionErrorCode;
import pl.com.dorlalor.eclo.sopel.types.SignatureType;
import pl.com.dorlalor.eclo.sopel.types.SopelExtensionType;
import pl.com.dorlalor.eclo.sopel.types.SopelFile;
import pl.com.dorlalor.eclo.sopel.types.SopelSignParameters;
import pl.com.dorlalor.eclo.sopel.types.document.DocumentType;
import pl.com.dorlalor.eclo.sopel.types.document.MemoryDocument;
import pl.com.dorlalor.eclo.sopel.types.document.MimeType;
import pl.com.dorlalor.eclo.sopel.types.document.NamedDocument;
import pl.com.dorlalor.pki.dss.utils.DSSUtils;
import pl.com.dorlalor.pki.dss.utils.SopelFileResolver;
import tsa.TsaServer;

class DSSSignServiceTest {

    /**
     * Polish diacritics encoded as UTF-8, so the signed bytes include multi-byte characters.
     */
    private static final byte[] TEXT = "Zażółć gęślą jaźń\n".getBytes(StandardCharsets.UTF_8);
    /**
     * Content used whenever the file name ends in .xml, as for enveloped XAdES and XML-DSig.
     */
    private static final byte[] XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><doc><p>tekst</p></doc>".getBytes(StandardCharsets.UTF_8);

    /**
     * Shared by every test: parameters() signs with these, and validate() compares the signing
     * certificate's serial with cert.
     */
    private static KeyPair keys;
    private static X509Certificate cert;

    @BeforeAll
    static void makeKeyAndCertificate() throws Exception {
        keys = rsaKeys();
        cert = certificate("CN=Signer", keys, null);
    }

    /**
     * Each row gives the document type, the packaging, the file name (whose extension picks the
     * content in document()) and the baseline level the validator must report; BES corresponds to
     * the B level.
     */
    @ParameterizedTest
    @CsvSource({
            "XadES, ENVELOPED, data.xml, XAdES_BASELINE_B",
            "XadES, ENVELOPING, data.txt, XAdES_BASELINE_B",
            "XadES, DETACHED, data.txt, XAdES_BASELINE_B",
            "CAdES, ENVELOPING, data.txt, CAdES_BASELINE_B",
            "CAdES, DETACHED, data.txt, CAdES_BASELINE_B",
            "PAdEs, ENVELOPED, data.pdf, PAdES_BASELINE_B",
            "ASiC_XadES, DETACHED, data.txt, XAdES_BASELINE_B",
            "ASiC_CAdES, DETACHED, data.txt, CAdES_BASELINE_B",
            "ASiC_E_XadES, DETACHED, data.txt, XAdES_BASELINE_B",
            "ASiC_E_CAdES, DETACHED, data.txt, CAdES_BASELINE_B",
    })
    void signsEachAdesFormatBes(DocumentType type, SignatureType packaging, String fileName, SignatureLevel level) throws Exception {
        MemoryDocument document = document(fileName);
        byte[] signed = new DSSSignService().signDocument(document, parameters(type, packaging, SopelExtensionType.BES));

        // The detected type must equal the requested one, so the test proves the output format as
        // well as its validity.
        assertEquals(type, detect(signed));
        // Only plain detached CAdES and XAdES leave the content outside the output, so only they
        // need it passed to the validator; the ASiC rows keep the file inside the container.
        boolean detached = packaging == SignatureType.DETACHED && !type.name().startsWith("ASiC");
        SignatureWrapper signature = validate(signed, detached ? document : null);
        assertEquals(level, signature.getSignatureFormat());
    }

    @Test
    void levelTTakesTheTimestampFromOpenssl(@TempDir Path dir) throws Exception {
        DSSSignService service = new DSSSignService();
        // With this openssl configuration path set, the service has a time-stamp source; without
        // one, level T ends in CONFIGURATION_ERROR, as errorCodes shows.
        service.setTspOpensslCustomPath(tsaConfig(dir).toString());

        // For level T the validator must then report CAdES_BASELINE_T with exactly one timestamp,
        // whose imprint matches and whose own signature verifies.
        byte[] signed = service.signDocument(document("data.txt"), parameters(DocumentType.CAdES, SignatureType.ENVELOPING, SopelExtensionType.T));

        SignatureWrapper signature = validate(signed, null);
        assertEquals(SignatureLevel.CAdES_BASELINE_T, signature.getSignatureFormat());
        List<TimestampWrapper> timestamps = signature.getTimestampList();
        assertEquals(1, timestamps.size());
        assertTrue(timestamps.get(0).isMessageImprintDataIntact());
        assertTrue(timestamps.get(0).isSignatureIntact());
    }

    @Test
    void levelTTakesTheTimestampFromTheTsaAddress() throws Exception {
        // The server is started first and its URL is read only afterwards, so the service is given
        // the address of the running server.
        TsaServer tsa = new TsaServer(0);
        tsa.start();
        try {
            DSSSignService service = new DSSSignService();
            service.setTspUrl(tsa.getUrl());

            byte[] signed = service.signDocument(document("data.xml"), parameters(DocumentType.XadES, SignatureType.ENVELOPED, SopelExtensionType.T));

            SignatureWrapper signature = validate(signed, null);
            assertEquals(SignatureLevel.XAdES_BASELINE_T, signature.getSignatureFormat());
            assertTrue(signature.getTimestampList().get(0).isMessageImprintDataIntact());
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the server running.
            tsa.stop();
        }
    }

    @ParameterizedTest
    @CsvSource(value = {"null, data.xml", "ENVELOPING, data.xml", "ENVELOPING, data.txt", "DETACHED, data.txt"}, nullValues = "null")
    void signsXmlDsig(SignatureType packaging, String fileName) throws Exception {
        MemoryDocument document = document(fileName);
        byte[] signed = new DSSSignService().signDocument(document, parameters(DocumentType.XML_DSig, packaging, SopelExtensionType.XML_DSIG));

        // getDocumentType reports XadES for XML-DSig output, so this only confirms an XML
        // signature; the signature itself is verified below.
        assertEquals(DocumentType.XadES, detect(signed));
        Document dom = XMLUtils.read(new ByteArrayInputStream(signed), true);
        Element element = (Element) dom.getElementsByTagNameNS(Constants.SignatureSpecNS, "Signature").item(0);
        // The base URI is empty; references to the file are resolved by the SopelFileResolver
        // added next, which holds the original bytes under the same file name.
        XMLSignature signature = new XMLSignature(element, "", true);
        SopelFileResolver resolver = new SopelFileResolver();
        SopelFile file = new SopelFile();
        file.setName(fileName);
        file.setContent(document.getBytes());
        resolver.addFile(file);
        signature.addResourceResolver(resolver);
        // checkSignatureValue verifies the signature value over SignedInfo and the digests of its
        // references.
        assertTrue(signature.checkSignatureValue(cert));
        // With no packaging, the signature must be enveloped inside the document element; with
        // ENVELOPING or DETACHED it is the root element, whose parent is the Document itself.
        assertEquals(packaging == null, element.getParentNode() != dom);
    }

    @Test
    void errorCodes() {
        DSSSignService service = new DSSSignService();
        // CAdES has no enveloped form, so this combination is rejected as invalid arguments.
        assertEquals(ExceptionErrorCode.INVALID_ARGUMENTS, errorCode(service, DocumentType.CAdES, SignatureType.ENVELOPED, SopelExtensionType.BES));
        // Level T on a fresh service with neither a TSA URL nor an openssl path set fails as a
        // configuration error.
        assertEquals(ExceptionErrorCode.CONFIGURATION_ERROR, errorCode(service, DocumentType.XadES, SignatureType.ENVELOPING, SopelExtensionType.T));
        assertEquals(ExceptionErrorCode.INVALID_SIGNATURE_FORMAT, errorCode(service, DocumentType.UNKNOWN, SignatureType.ENVELOPING, SopelExtensionType.BES));
    }

    @Test
    void digestUsesTheNamedAlgorithm() throws Exception {
        // DSSUtils.digest, reading from a stream, must give the same bytes as a direct SHA-512 of
        // the text.
        assertArrayEquals(MessageDigest.getInstance("SHA-512").digest(TEXT), DSSUtils.digest(DigestType.SHA512, new ByteArrayInputStream(TEXT)));
    }

    @Test
    void onlyAConfirmedQualificationCountsAsQualified() {
        // Only the confirmed QESIG counts as qualified; INDETERMINATE_QESIG does not, and
        // NOT_ADES_QC is not even advanced.
        assertTrue(DSSUtils.isQualifiedSignature(SignatureQualification.QESIG));
        assertFalse(DSSUtils.isQualifiedSignature(SignatureQualification.INDETERMINATE_QESIG));
        assertFalse(DSSUtils.isAdvancedSignature(SignatureQualification.NOT_ADES_QC));
    }

    /**
     * Signs data.txt with the given combination and returns the code of the SignServiceException
     * it must throw; any other outcome fails the test.
     */
    private static ExceptionErrorCode errorCode(DSSSignService service, DocumentType type, SignatureType packaging, SopelExtensionType level) {
        return assertThrows(SignServiceException.class,
                () -> service.signDocument(document("data.txt"), parameters(type, packaging, level))).getErrorCode();
    }

    /**
     * Uses the shared key and certificate with SHA-256; packaging may be null, as in signsXmlDsig.
     */
    private static SopelSignParameters parameters(DocumentType type, SignatureType packaging, SopelExtensionType level) {
        SopelSignParameters parameters = new SopelSignParameters();
        parameters.setSigningCert(cert);
        parameters.setPrivateKey(keys.getPrivate());
        parameters.setDocumentType(type);
        parameters.setSignaturePackaging(packaging);
        parameters.setExtensionType(level);
        parameters.setDigestAlgorithm(DigestType.SHA256);
        return parameters;
    }

    /**
     * The extension picks the content: .xml gets the XML, .pdf a freshly saved blank one-page PDF,
     * and anything else the text; the name also sets the MIME type.
     */
    private static MemoryDocument document(String fileName) throws Exception {
        byte[] content = TEXT;
        if (fileName.endsWith(".xml")) {
            content = XML;
        } else if (fileName.endsWith(".pdf")) {
            try (PDDocument pdf = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                pdf.addPage(new PDPage());
                pdf.save(out);
                content = out.toByteArray();
            }
        }
        return new MemoryDocument(content, fileName, MimeType.fromFileName(fileName));
    }

    private static DocumentType detect(byte[] signed) throws Exception {
        // no name, so that the content decides
        return DSSUtils.getDocumentType(new MemoryDocument(signed, null, MimeType.BINARY));
    }

    /** The only signature of the document, checked offline: its value verifies and its data is intact. */
    private static SignatureWrapper validate(byte[] signed, NamedDocument detachedContent) {
        // fromDocument picks the validator that matches the format of the signed bytes.
        SignedDocumentValidator validator = SignedDocumentValidator.fromDocument(new InMemoryDocument(signed));
        // A bare CommonCertificateVerifier is used, and only integrity, the signature value and
        // the digests are asserted, not the certificate chain.
        validator.setCertificateVerifier(new CommonCertificateVerifier());
        if (detachedContent != null) {
            // The cast holds for every caller here, which all pass the MemoryDocument from
            // document(); the file name goes along with the bytes.
            DSSDocument content = new InMemoryDocument(((MemoryDocument) detachedContent).getBytes(), detachedContent.getFileName());
            validator.setDetachedContents(Collections.singletonList(content));
        }
        DiagnosticData diagnosticData = validator.validateDocument().getDiagnosticData();
        assertEquals(1, diagnosticData.getSignatures().size());
        SignatureWrapper signature = diagnosticData.getSignatures().get(0);
        assertTrue(signature.isSignatureIntact());
        assertTrue(signature.isSignatureValid());
        // At least one matcher must exist, otherwise the loop below would pass without checking
        // any signed data.
        assertTrue(signature.getDigestMatchers().size() > 0);
        for (XmlDigestMatcher matcher : signature.getDigestMatchers()) {
            assertTrue(matcher.isDataFound() && matcher.isDataIntact(), matcher.getType() + " " + matcher.getName());
        }
        // The wrapper gives the serial as a decimal string, so it is parsed and compared as a
        // number; certificate() uses the creation time in milliseconds as the serial.
        assertEquals(cert.getSerialNumber(), new BigInteger(signature.getSigningCertificate().getSerialNumber()));
        return signature;
    }

    /** A TSA key and certificate, and the openssl config that signs timestamps with them. */
    private static Path tsaConfig(Path dir) throws Exception {
        // A separate key pair, whose certificate carries the critical time-stamping extended key
        // usage.
        KeyPair tsaKeys = rsaKeys();
        writePem(dir.resolve("tsa.crt"), certificate("CN=Test TSA", tsaKeys, KeyPurposeId.id_kp_timeStamping));
        writePem(dir.resolve("tsa.key"), tsaKeys.getPrivate());
        // The serial file gives openssl the next timestamp serial, in hex.
        Files.write(dir.resolve("serial"), "01\n".getBytes(StandardCharsets.US_ASCII));
        // $dir in the later keys expands to the dir value, so every file is found in the temporary
        // directory; the digests line lists imprint algorithms that include the SHA-256 used for
        // signing.
        String config = "[ tsa ]\ndefault_tsa = tsa_config\n\n[ tsa_config ]\n"
                + "dir = " + dir + "\nserial = $dir/serial\nsigner_cert = $dir/tsa.crt\ncerts = $dir/tsa.crt\n"
                + "signer_key = $dir/tsa.key\nsigner_digest = sha256\ndefault_policy = 1.2.3.4.1\n"
                + "digests = sha1, sha256, sha384, sha512\naccuracy = secs:1\ness_cert_id_alg = sha256\n";
        return Files.write(dir.resolve("tsa.cnf"), config.getBytes(StandardCharsets.US_ASCII));
    }

    private static void writePem(Path path, Object object) throws Exception {
        try (JcaPEMWriter writer = new JcaPEMWriter(Files.newBufferedWriter(path))) {
            // Private keys are written as unencrypted PKCS#8 (null encryptor); anything else, here
            // a certificate, goes to the writer unchanged.
            writer.writeObject(object instanceof PrivateKey ? new org.bouncycastle.openssl.jcajce.JcaPKCS8Generator((PrivateKey) object, null) : object);
        }
    }

    private static KeyPair rsaKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static X509Certificate certificate(String subject, KeyPair keyPair, KeyPurposeId purpose) throws Exception {
        long now = System.currentTimeMillis();
        // The serial is the current time, and validity runs from 3,600,000 ms (one hour) before
        // now to 86,400,000 ms (one day) after, so the certificate is already valid at signing;
        // issuer equals subject, making it self-signed.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(subject), BigInteger.valueOf(now),
                new Date(now - 3_600_000L), new Date(now + 86_400_000L), new X500Name(subject), keyPair.getPublic());
        // Critical basic constraints with no CA flag mark an end-entity certificate.
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
        if (purpose != null) {
            builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(purpose));
        }
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
    }
}
