/*
 * Verifies signatures through SecurityFactory, both by calling the verification web service
 * (WerServer) and locally with simpleVerify. @BeforeAll starts a TSA server and a WerServer that
 * is given the TSA address, issues a certificate, and makes one detached CAdES signature of DOC
 * directly with DSSSignService, with no key store or dialog involved. The tests send that
 * signature with DOC, with TAMPERED or with no original through verify, which fills in
 * extVerifyFile's arguments, and check the statuses, the reports, the extension to level T, a
 * stopped service, the GUI error window and the local verdict. @AfterAll stops both servers.
 */
package pl.com.dorlalor.secapp.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talronor.security.eclo.ws.wersigncrypt.ws.EnhancedVerificationResultWithCertInfo;
import com.talronor.security.eclo.ws.wersigncrypt.ws.ReportData;
import com.talronor.security.eclo.ws.wersigncrypt.ws.SopelStatus;
import com.talronor.security.eclo.ws.wersigncrypt.ws.VerStatus;
import eu.europa.esig.dss.enumerations.SignatureLevel;
import eu.europa.esig.dss.model.InMemoryDocument;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.apache.commons.codec.binary.Base64;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import pl.com.dorlalor.eclo.sopel.types.SignatureType;
import pl.com.dorlalor.eclo.sopel.types.SopelSignParameters;
import pl.com.dorlalor.eclo.sopel.types.document.DocumentType;
import pl.com.dorlalor.eclo.sopel.types.document.MemoryDocument;
import pl.com.dorlalor.pki.dss.sign.DSSSignService;
import pl.com.dorlalor.provider.impl.Dialogs;
import pl.com.dorlalor.provider.impl.TestPki;
import pl.com.dorlalor.secapp.beans.AppSettingsBean;
import pl.com.dorlalor.secapp.gui.ErrorForm;
import pl.com.dorlalor.secapp.gui.ReportForm;
import pl.com.dorlalor.secapp.types.VerificationReportType;
import pl.com.dorlalor.secapp.utils.ConfigurationUtils;
import tsa.TsaServer;
import wer.WerServer;

/**
 * Verification through SecurityFactory: against the verification service stand-in (stubs/wer),
 * and locally (simpleVerify).
 */
@Timeout(value = 120, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class VerificationTest {

    /**
     * DOC and TAMPERED differ in one digit only, so the signature of DOC must fail against
     * TAMPERED.
     */
    private static final byte[] DOC = "Umowa nr 7, zażółć".getBytes(StandardCharsets.UTF_8);
    private static final byte[] TAMPERED = "Umowa nr 8, zażółć".getBytes(StandardCharsets.UTF_8);

    private static TsaServer tsa;
    private static WerServer wer;
    private static X509Certificate cert;
    private static KeyPair keys;
    /**
     * Base64 of the detached CAdES signature of DOC, made once and shared by the tests.
     */
    private static String cades;
    /**
     * Built when the class loads and shared by all tests.
     */
    private static final SecurityFactory factory = new SecurityFactory(null);

    @BeforeAll
    static void startServices() throws Exception {
        // The TSA starts first because WerServer is given its address, which exists only once it
        // is running.
        tsa = new TsaServer(0).start();
        wer = new WerServer(0, tsa.getUrl()).start();
        keys = TestPki.rsa();
        cert = new TestPki().issue("CN=Łukasz Gęślak,O=Test", keys.getPublic(), 0, 30, KeyUsage.digitalSignature | KeyUsage.nonRepudiation, false);
        // Needs keys and cert set just above.
        cades = sign(DocumentType.CAdES, SignatureType.DETACHED);
    }

    @AfterAll
    static void stopServices() {
        // Stops the servers in the reverse order of their start.
        wer.stop();
        tsa.stop();
    }

    @Test
    void validDetachedSignatureIsReportedWithItsSigner() throws Exception {
        EnhancedVerificationResultWithCertInfo result = verify(cades, DOC, "BES");

        assertEquals(SopelStatus.OPERATION_SUCCESS, result.getSopelStatus(), result.getErrorText());
        // Exactly one signature result for the one signature.
        assertEquals(1, result.getSignatureResults().size());
        // the stand-in trusts no certificate chain
        assertEquals(VerStatus.VALID_WITH_WARNINGS, result.getSignatureResults().get(0).getVerStat());
        // The signer certificate is returned as PEM text.
        assertTrue(result.getSignatureResults().get(0).getCert().startsWith("-----BEGIN CERTIFICATE-----"));
        // The service hands back the original that was sent with the signature.
        assertArrayEquals(DOC, result.getOriginalFiles().get(0).getContent());
        // Extension "BES" asks for no extended file.
        assertNull(result.getExtendedSopelFile());
    }

    @Test
    void tamperedOriginalMakesTheSignatureInvalid() throws Exception {
        EnhancedVerificationResultWithCertInfo result = verify(cades, TAMPERED, "BES");

        // The operation itself still succeeds; only the signature's own status turns INVALID.
        assertEquals(SopelStatus.OPERATION_SUCCESS, result.getSopelStatus());
        assertEquals(VerStatus.INVALID, result.getSignatureResults().get(0).getVerStat());
    }

    @Test
    void detachedSignatureWithoutItsOriginalAsksForIt() throws Exception {
        // Without an original, verify passes null for both its name and its content, and the
        // detached signature cannot be checked.
        assertEquals(SopelStatus.ORIGINAL_FILE_MISSING, verify(cades, null, "BES").getSopelStatus());
    }

    @Test
    void fileThatIsNoSignatureIsSaidSo() throws Exception {
        // The raw document, Base64-encoded, is not a signature file.
        assertEquals(SopelStatus.INVALID_SIGNATURE_FILE, verify(Base64.encodeBase64String(DOC), null, "BES").getSopelStatus());
    }

    @Test
    void reportsNameTheSignerInHtmlAndPdf() throws Exception {
        EnhancedVerificationResultWithCertInfo result = verify(cades, DOC, "BES");

        // The same result is turned into an HTML and a PDF report through the service, in locale
        // pl_PL.
        ReportData html = factory.getVerificationReport(result, VerificationReportType.HTML, "umowa.txt.csig", "ab12", "umowa.txt",
                "cd34", "pl_PL", wer.getUrl());
        ReportData pdf = factory.getVerificationReport(result, VerificationReportType.PDF, "umowa.txt.csig", "ab12", "umowa.txt",
                "cd34", "pl_PL", wer.getUrl());

        assertEquals(SopelStatus.OPERATION_SUCCESS, html.getSopelStatus(), html.getOperationError());
        // Report data is Base64; the HTML must name the signer's DN, the status and the signature
        // file.
        String page = new String(Base64.decodeBase64(html.getData()), StandardCharsets.UTF_8);
        assertTrue(page.contains("CN=Łukasz Gęślak") && page.contains("VALID_WITH_WARNINGS") && page.contains("umowa.txt.csig"), page);
        assertEquals(SopelStatus.OPERATION_SUCCESS, pdf.getSopelStatus(), pdf.getOperationError());
        // The PDF is parsed from the decoded bytes and its text must hold the signer's name and a
        // label of the pl_PL report.
        try (PDDocument document = PDDocument.load(Base64.decodeBase64(pdf.getData()))) {
            String text = new PDFTextStripper().getText(document);
            assertTrue(text.contains("Łukasz Gęślak") && text.contains("Plik oryginalny"), text);
        }
    }

    @Test
    void extensionToTAddsTheTimestamp() throws Exception {
        // Enveloping XAdES, so no original has to be sent.
        String xades = sign(DocumentType.XadES, SignatureType.ENVELOPING);

        // Extension "T" makes the service add a timestamp and return the extended signature file.
        EnhancedVerificationResultWithCertInfo result = verify(xades, null, "T");

        assertEquals(SopelStatus.OPERATION_SUCCESS, result.getSopelStatus(), result.getErrorText());
        // The extended file must still be a single valid signature by cert, now at baseline T.
        assertEquals(SignatureLevel.XAdES_BASELINE_T, SecurityFactoryTest.validate(
                new InMemoryDocument(result.getExtendedSopelFile().getContent()), null, cert).getSignatureFormat());
    }

    @Test
    void stoppedServiceIsReportedThroughItsWsdl() throws Exception {
        // Starting and stopping a server gives an address where nothing answers.
        WerServer stopped = new WerServer(0, null).start();
        String address = stopped.getUrl();
        stopped.stop();

        // The call throws, and its message names the WSDL the client could not get.
        Exception e = assertThrows(Exception.class, () -> factory.extVerifyFile("BES", "a.csig", cades, null, null, address, ""));
        assertTrue(e.getMessage().contains("WSDL"), e.getMessage());
    }

    @Test
    void failedPdfReportIsShownInAnErrorWindowOverTheReportWindow() throws Exception {
        AppSettingsBean settings = ConfigurationUtils.appCfg;
        // With no settings the report window has no service address, so the PDF request fails; the
        // settings are restored in finally because other tests read them.
        ConfigurationUtils.appCfg = null;
        // An array holder lets the lambda on the event thread hand the form out.
        ReportForm[] form = new ReportForm[1];
        try {
            // invokeAndWait, so the form exists before its button is read by reflection.
            SwingUtilities.invokeAndWait(() -> {
                form[0] = new ReportForm();
                form[0].displayVerificationReport(null, null, null, "umowa.txt.csig", cades, null, null, null, null);
                form[0].setVisible(true);
            });
            Field savePdf = ReportForm.class.getDeclaredField("savePDFButton");
            savePdf.setAccessible(true);
            // invokeLater, not invokeAndWait: the click ends in a modal error window, which would
            // block the test thread.
            SwingUtilities.invokeLater(((JButton) savePdf.get(form[0]))::doClick);

            // no service address: the report request fails
            ErrorForm error = Dialogs.await(ErrorForm.class, e -> true);
            // The error window's owner is the report window, so it shows over it.
            assertSame(form[0], error.getOwner());
            SwingUtilities.invokeAndWait(error::dispose);
        } finally {
            ConfigurationUtils.appCfg = settings;
            SwingUtilities.invokeAndWait(form[0]::dispose);
        }
    }

    @Test
    void simpleVerifyTellsValidFromTampered() throws Exception {
        // Local verification of the signature against its original given as a MemoryDocument.
        String valid = factory.simpleVerify("umowa.txt.csig", cades, new MemoryDocument[] { new MemoryDocument(DOC, "umowa.txt", null) }, null);
        String tampered = factory.simpleVerify("umowa.txt.csig", cades, new MemoryDocument[] { new MemoryDocument(TAMPERED, "umowa.txt", null) }, null);

        // A valid signature answers "0|VALID;" followed by the signer's subject name as getName()
        // formats it.
        assertEquals("0|VALID;" + cert.getSubjectX500Principal().getName(), valid);
        // The tampered original answers with code 1 and INVALID.
        assertTrue(tampered.startsWith("1|INVALID;"), tampered);
    }

    private static EnhancedVerificationResultWithCertInfo verify(String signature, byte[] original, String extension) throws Exception {
        // With no original, both the file name and the content are null; otherwise the original is
        // sent as Base64 under the name umowa.txt.
        return factory.extVerifyFile(extension, "umowa.txt.csig", signature, original != null ? "umowa.txt" : null,
                original != null ? Base64.encodeBase64String(original) : null, wer.getUrl(), "CAdES");
    }

    private static String sign(DocumentType type, SignatureType packaging) throws Exception {
        // Signs with cert and its private key set directly on the parameters, bypassing the
        // factory and the key manager; the result is returned Base64-encoded.
        SopelSignParameters params = new SopelSignParameters();
        params.setDocumentType(type);
        params.setSignaturePackaging(packaging);
        params.setSigningCert(cert);
        params.setPrivateKey(keys.getPrivate());
        return Base64.encodeBase64String(new DSSSignService().signDocument(new MemoryDocument(DOC, "umowa.txt", null), params));
    }
}
