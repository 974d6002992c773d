/*
 * Signs documents and files through one shared SecurityFactory and checks every result with the
 * library's document validator. The @BeforeAll step issues a signing certificate and stores it
 * with its key in a JKS file under the user's home. It points the user configuration and the key
 * manager at that file, then makes one signature while a scripted dialog types the key password,
 * so the later tests sign without a prompt. Answers are strings of a numeric code, a '|' and then
 * either Base64 signature bytes or the path written; code and text split them. The public validate
 * is also used by the other test classes.
 */
package pl.com.dorlalor.secapp.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.europa.esig.dss.diagnostic.SignatureWrapper;
import eu.europa.esig.dss.diagnostic.jaxb.XmlDigestMatcher;
import eu.europa.esig.dss.enumerations.DigestAlgorithm;
import eu.europa.esig.dss.enumerations.SignatureLevel;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.FileDocument;
import eu.europa.esig.dss.model.InMemoryDocument;
import eu.europa.esig.dss.validation.CommonCertificateVerifier;
import eu.europa.esig.dss.validation.SignedDocumentValidator;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.codec.binary.Base64;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import pl.com.dorlalor.eclo.sopel.types.DigestType;
import pl.com.dorlalor.eclo.sopel.types.SignatureType;
import pl.com.dorlalor.eclo.sopel.types.document.DocumentType;
import pl.com.dorlalor.provider.impl.Dialogs;
import pl.com.dorlalor.provider.impl.KeyManager;
import pl.com.dorlalor.provider.impl.TestPki;
import pl.com.dorlalor.secapp.websocket.commandArgs.RunArguments;
import tsa.TsaServer;

/**
 * Signing through SecurityFactory with the signing certificate chosen in a JKS key store, the way
 * the GUI and the WebSocket requests call it.
 */
@Timeout(value = 120, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class SecurityFactoryTest {

    /**
     * Protects the private key entry and is what the scripted password dialog types; the store
     * itself is saved with a different password.
     */
    private static final String PASSWORD = "secret";
    /**
     * The element text holds non-ASCII letters, so the checks on signed output also show that
     * UTF-8 content survives signing.
     */
    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><wniosek><p>Zażółć</p></wniosek>";

    /**
     * Every validate call here compares the signing certificate's serial number against this one.
     */
    private static X509Certificate cert;
    /**
     * Fresh temporary folder that holds every input file and every signature written by these
     * tests.
     */
    private static Path dir;
    private static SecurityFactory factory;

    @BeforeAll
    static void chooseSigningCertificate() throws Exception {
        TestPki pki = new TestPki();
        KeyPair keys = TestPki.rsa();
        // A certificate with digitalSignature and nonRepudiation key usage, issued for the new RSA
        // public key.
        cert = pki.issue("CN=Jan Kowalski,O=Test", keys.getPublic(), 0, 30, KeyUsage.digitalSignature | KeyUsage.nonRepudiation, false);
        // createTempDirectory needs an existing parent, so the home folder is created first if it
        // is absent.
        dir = Files.createTempDirectory(Files.createDirectories(Path.of(System.getProperty("user.home"))), "sign");
        File jks = dir.resolve("signer.jks").toFile();
        KeyStore store = KeyStore.getInstance("JKS");
        // Loading with nulls initialises an empty store; setKeyEntry on an unloaded store would
        // throw.
        store.load(null, null);
        // The alias "signer" must match certSignAlias configured below, or the key manager would
        // not find the key.
        store.setKeyEntry("signer", keys.getPrivate(), PASSWORD.toCharArray(), new Certificate[] { cert });
        try (FileOutputStream out = new FileOutputStream(jks)) {
            store.store(out, "storepass".toCharArray());
        }
        // Makes the JKS file the user's key source, with the alias the key was stored under.
        TestPki.configure("selectedType", "JKS", "jksFilePath", jks.getAbsolutePath(), "certSignAlias", "signer");
        // The key manager reads the configuration again, so it sees the store just written.
        KeyManager.getInstance().reload();
        // Gives the RunArguments singleton an empty command line before the factory is built.
        RunArguments.getInstance().parseArguments(new String[0]);
        factory = new SecurityFactory(null);

        // The first signature asks for the key's password; the key manager keeps it for the others.
        CompletableFuture<Void> user = Dialogs.play(() -> Dialogs.password(PASSWORD, true));
        // Dialogs.play starts the password script before sign blocks on the dialog, and finish
        // waits for that script to end afterwards.
        assertEquals("0", code(factory.sign(XML, new String[] { "" }, null, "XadES", "BES", "ENVELOPED", "", false, "", null, true, false)));
        Dialogs.finish(user);
    }

    @Test
    void signsDocumentGivenInTheMessageAndAnswersWithTheSignature() {
        // The document is given in the message with an empty file name, so the signature comes
        // back in the answer as Base64 after "0|".
        String result = factory.sign(XML, new String[] { "" }, null, "XadES", "BES", "ENVELOPED", "", true, "", null, true, false);

        assertEquals("0", code(result));
        byte[] signed = Base64.decodeBase64(text(result));
        // An enveloped XAdES signature keeps the original element inside the signed XML.
        assertTrue(new String(signed, StandardCharsets.UTF_8).contains("<p>Zażółć</p>"));
        // The "BES" extension yields the baseline B level.
        assertEquals(SignatureLevel.XAdES_BASELINE_B, validate(new InMemoryDocument(signed), null).getSignatureFormat());
    }

    @Test
    void signsFileGivenByPathNextToIt() throws Exception {
        File doc = file("umowa.txt", "Umowa nr 1");

        // An empty document with a path signs the file; a detached CAdES signature is written
        // beside it with ".csig" appended, e.g. umowa.txt becomes umowa.txt.csig, and the answer
        // carries that path.
        String result = factory.sign("", new String[] { doc.getPath() }, null, "CAdES", "BES", "DETACHED", null, false, "",
                DigestType.SHA512, true, false);

        assertEquals("0|" + doc.getPath() + ".csig", result);
        // Detached, so the original is handed to the validator; without it the reference check in
        // validate would fail.
        SignatureWrapper signature = validate(new FileDocument(text(result)), new FileDocument(doc));
        // The digest type asked for in the call is the one the signature uses.
        assertEquals(DigestAlgorithm.SHA512, signature.getDigestAlgorithm());
    }

    @Test
    void signFileSavesEachSignatureWhereTheOverwritePromptLooked() throws Exception {
        // In the fresh temporary folder this nested folder does not exist yet, so the first
        // signature also has to create it.
        String target = dir.resolve("podpisane/2024").toString();
        for (String name : new String[] { "a.xml", "b.xml" }) {
            String path = file(name, XML).getPath();

            String result = factory.signFile(new String[] { path }, null, "XadES", "BES", "ENVELOPING", null, true, target,
                    DigestType.SHA256, false);

            // createSaveFilepath computes the same path the overwrite prompt looked at; the answer
            // must name it, and it is target/a.xml.xades for the first file.
            String expected = factory.createSaveFilepath(path, target, DocumentType.XadES, SignatureType.ENVELOPING, false);
            assertEquals("0|" + expected, result);
            assertEquals(new File(target, name + ".xades").getPath(), expected);
            validate(new FileDocument(expected), null);
        }
    }

    /**
     * Each row gives the type as the factory accepts it, the packaging, the input file, the
     * expected extension and the expected level; e.g. umowa.txt signed as detached XAdES must
     * answer umowa.txt.xsig at baseline B.
     */
    @ParameterizedTest
    @CsvSource({
            "PAdEs, ENVELOPED, umowa.pdf, pades, PAdES_BASELINE_B",
            "XadES, DETACHED, umowa.txt, xsig, XAdES_BASELINE_B",
            "ASiC_XadES, DETACHED, umowa.txt, asic, XAdES_BASELINE_B",
    })
    void signFileNamesTheSignatureAfterItsFormat(String type, String packaging, String name, String extension,
                                                 SignatureLevel level) throws Exception {
        // PAdES needs a real PDF; the other rows sign a text file.
        File doc = name.endsWith(".pdf") ? pdf(name) : file(name, "Umowa nr 2");

        String result = factory.signFile(new String[] { doc.getPath() }, null, type, "BES", packaging, null, false, "",
                DigestType.SHA256, false);

        assertEquals("0|" + doc.getPath() + "." + extension, result);
        // Only the detached XAdES signature needs the original beside it; the ASiC container
        // carries its content inside, so it gets none.
        boolean detached = extension.equals("xsig");
        assertEquals(level, validate(new FileDocument(text(result)), detached ? new FileDocument(doc) : null).getSignatureFormat());
    }

    @Test
    void xadesEnvelopingEmbedsTheXmlUnlessBase64IsAsked() {
        for (boolean base64 : new boolean[] { false, true }) {
            // Enveloping XAdES of the document given in the message; the last argument asks for
            // the content to be embedded as Base64.
            String result = factory.sign(XML, new String[] { "wniosek.xml" }, null, "XadES", "BES", "ENVELOPING", "", false,
                    "", null, true, base64);

            assertEquals("0", code(result));
            byte[] signed = Base64.decodeBase64(text(result));
            // Without Base64 the XML is embedded as readable markup; with it the element text no
            // longer appears in the signed bytes.
            assertEquals(!base64, new String(signed, StandardCharsets.UTF_8).contains("<p>Zażółć</p>"), "base64=" + base64);
            validate(new InMemoryDocument(signed), null);
        }
    }

    @Test
    void signFileWithTargetPutsAllFilesIntoOneAsicEContainer() throws Exception {
        String a = file("faktura.txt", "faktura").getPath();
        String b = file("zalacznik.xml", XML).getPath();
        // Files of two kinds are signed into one target whose name ends in .asice.
        String target = dir.resolve("paczka.asice").toString();

        // With a target given as the second argument, all files go into one container at that path
        // and the answer is "0|" plus the target.
        String result = factory.signFile(new String[] { a, b }, target, "ASiC_E_CAdES", "BES", "DETACHED", null, false, "",
                DigestType.SHA256, false);

        assertEquals("0|" + target, result);
        try (ZipFile zip = new ZipFile(target)) {
            // The originals are stored under their own names, and the CAdES signature sits under
            // META-INF with a .p7s extension.
            List<String> names = zip.stream().map(ZipEntry::getName).collect(Collectors.toList());
            assertTrue(names.containsAll(List.of("faktura.txt", "zalacznik.xml")), names.toString());
            assertTrue(names.stream().anyMatch(n -> n.startsWith("META-INF/signature") && n.endsWith(".p7s")), names.toString());
        }
        // Exactly two references outside META-INF, one per signed file, so the single signature
        // covers both; matchers without a name are skipped.
        assertEquals(2, validate(new FileDocument(target), null).getDigestMatchers().stream()
                .filter(m -> m.getName() != null && !m.getName().startsWith("META-INF")).count());
    }

    @Test
    void levelTTakesTheTimestampFromTheTsaAddress() throws Exception {
        // Port 0 lets the TSA take a free port; it is stopped in finally so a failing assertion
        // does not leave it running.
        TsaServer tsa = new TsaServer(0).start();
        try {
            // Level "T" needs a timestamp from the address given.
            String result = factory.sign(XML, new String[] { "wniosek.xml" }, null, "XadES", "T", "ENVELOPING", tsa.getUrl(),
                    false, "", null, true, false);

            assertEquals("0", code(result));
            SignatureWrapper signature = validate(new InMemoryDocument(Base64.decodeBase64(text(result))), null);
            assertEquals(SignatureLevel.XAdES_BASELINE_T, signature.getSignatureFormat());
            // The timestamp's message imprint matches the data it stamps.
            assertTrue(signature.getTimestampList().get(0).isMessageImprintDataIntact());
        } finally {
            tsa.stop();
        }
    }

    @Test
    void levelTWithoutTsaAddressIsRefused() {
        // A blank TSA address with level T is refused before any signing.
        String result = factory.sign(XML, new String[] { "" }, null, "XadES", "T", "ENVELOPED", " ", false, "", null, true, false);

        // The expected text is read from the same bundle, so the check holds in the default locale
        // of the run.
        assertEquals(SecurityFactory.ERR_ARGUMENTS + "|" + ResourceBundle.getBundle("serverstatusform").getString("SignForm.badTSAAddress"), result);
    }

    @Test
    void unsupportedTypeIsRefusedInOneMessagePart() {
        // The type contains '|', the answer's own separator.
        String result = factory.sign(XML, new String[] { "" }, null, "PAdES|CAdES", "BES", "ENVELOPED", "", false, "", null, true, false);

        // The answer must still split into exactly two parts, so the error text shows the type
        // with '/' in place of '|'.
        String[] parts = result.split("\\|");
        assertEquals(2, parts.length, result);
        assertEquals(String.valueOf(SecurityFactory.ERR_ARGUMENTS), parts[0]);
        assertTrue(parts[1].contains("PAdES/CAdES"));
    }

    @Test
    void missingFileIsReportedWithoutWritingAnything() {
        // A path in the test folder that was never written.
        String missing = dir.resolve("brak.txt").toString();

        String result = factory.signFile(new String[] { missing }, null, "CAdES", "BES", "DETACHED", null, false, "", null, false);

        assertEquals(String.valueOf(SecurityFactory.ERR_FILE), code(result));
        assertTrue(text(result).endsWith(missing));
        // The failure leaves no .csig behind.
        assertFalse(new File(missing + ".csig").exists());
    }

    /**
     * Text before the first '|', e.g. "0|abc" gives "0"; without any '|' substring(0, -1) throws.
     */
    private static String code(String result) {
        return result.substring(0, result.indexOf('|'));
    }

    /**
     * Text after the first '|', e.g. "0|a|b" gives "a|b"; without any '|' the index becomes 0 and
     * the whole string is returned.
     */
    private static String text(String result) {
        return result.substring(result.indexOf('|') + 1);
    }

    private static File file(String name, String content) throws Exception {
        // Written as UTF-8, replacing any earlier file of the same name in the test folder.
        return Files.writeString(dir.resolve(name), content).toFile();
    }

    /**
     * One blank page is enough for a PDF that PAdES can sign.
     */
    private static File pdf(String name) throws Exception {
        File file = dir.resolve(name).toFile();
        try (PDDocument pdf = new PDDocument()) {
            pdf.addPage(new PDPage());
            pdf.save(file);
        }
        return file;
    }

    private static SignatureWrapper validate(DSSDocument signed, DSSDocument detachedContent) {
        return validate(signed, detachedContent, cert);
    }

    /** One signature, intact and valid, all its references found, made with signer. */
    public static SignatureWrapper validate(DSSDocument signed, DSSDocument detachedContent, X509Certificate signer) {
        // The verifier has no trusted sources added, so these checks cover integrity, references
        // and signer, not chain trust.
        SignedDocumentValidator validator = SignedDocumentValidator.fromDocument(signed);
        validator.setCertificateVerifier(new CommonCertificateVerifier());
        // Only detached signatures need their content passed in; enveloped, enveloping and
        // container signatures pass null.
        if (detachedContent != null) {
            validator.setDetachedContents(Collections.singletonList(detachedContent));
        }
        List<SignatureWrapper> signatures = validator.validateDocument().getDiagnosticData().getSignatures();
        assertEquals(1, signatures.size());
        SignatureWrapper signature = signatures.get(0);
        assertTrue(signature.isSignatureIntact() && signature.isSignatureValid());
        // Every reference must be found and intact; the failure message names the reference's type
        // and name.
        for (XmlDigestMatcher matcher : signature.getDigestMatchers()) {
            assertTrue(matcher.isDataFound() && matcher.isDataIntact(), matcher.getType() + " " + matcher.getName());
        }
        // The diagnostic data gives the serial as a string, parsed here into a BigInteger to
        // compare with the certificate's.
        assertEquals(signer.getSerialNumber(), new BigInteger(signature.getSigningCertificate().getSerialNumber()));
        return signature;
    }
}
