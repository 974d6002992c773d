// Stand-in for the signature verification service (SOAP WerService) for tests and local runs: 127.0.0.1 only; validates with DSS, extends through a TSA, renders HTML/PDF reports.
package wer;

import com.sun.net.httpserver.HttpServer;
import com.talronor.security.eclo.ws.wersigncrypt.ws.EnhancedVerificationResultWithCertInfo;
import com.talronor.security.eclo.ws.wersigncrypt.ws.ReportData;
import com.talronor.security.eclo.ws.wersigncrypt.ws.SignatureValidationResult;
import com.talronor.security.eclo.ws.wersigncrypt.ws.SopelExtensionType;
import com.talronor.security.eclo.ws.wersigncrypt.ws.SopelFile;
import com.talronor.security.eclo.ws.wersigncrypt.ws.SopelStatus;
import com.talronor.security.eclo.ws.wersigncrypt.ws.VerStatus;
import com.talronor.security.eclo.ws.wersigncrypt.ws.VerifyParams;
import com.talronor.security.eclo.ws.wersigncrypt.ws.WerService;
import eu.europa.esig.dss.AbstractSignatureParameters;
import eu.europa.esig.dss.asic.cades.ASiCWithCAdESSignatureParameters;
import eu.europa.esig.dss.asic.cades.signature.ASiCWithCAdESService;
import eu.europa.esig.dss.asic.cades.validation.ASiCContainerWithCAdESValidator;
import eu.europa.esig.dss.asic.common.validation.AbstractASiCContainerValidator;
import eu.europa.esig.dss.asic.xades.ASiCWithXAdESSignatureParameters;
import eu.europa.esig.dss.asic.xades.signature.ASiCWithXAdESService;
import eu.europa.esig.dss.cades.CAdESSignatureParameters;
import eu.europa.esig.dss.cades.signature.CAdESService;
import eu.europa.esig.dss.cades.validation.CMSDocumentValidator;
import eu.europa.esig.dss.diagnostic.SignatureWrapper;
import eu.europa.esig.dss.enumerations.Indication;
import eu.europa.esig.dss.enumerations.SignatureLevel;
import eu.europa.esig.dss.enumerations.SubIndication;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.InMemoryDocument;
import eu.europa.esig.dss.pades.PAdESSignatureParameters;
import eu.europa.esig.dss.pades.signature.PAdESService;
import eu.europa.esig.dss.pades.validation.PDFDocumentValidator;
import eu.europa.esig.dss.service.tsp.OnlineTSPSource;
import eu.europa.esig.dss.signature.AbstractSignatureService;
import eu.europa.esig.dss.simplereport.SimpleReport;
import eu.europa.esig.dss.spi.DSSUtils;
import eu.europa.esig.dss.validation.CommonCertificateVerifier;
import eu.europa.esig.dss.validation.SignedDocumentValidator;
import eu.europa.esig.dss.validation.reports.Reports;
import eu.europa.esig.dss.xades.XAdESSignatureParameters;
import eu.europa.esig.dss.xades.signature.XAdESService;
import eu.europa.esig.dss.xades.validation.XMLDocumentValidator;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import javax.jws.WebService;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.ws.Endpoint;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;

/**
 * WerService at {@code http://127.0.0.1:<port>/wer} (WSDL and SOAP both at {@code …/wer?wsdl}).
 * Each signature's status: INVALID when its value or signed data does not match, VALID when DSS
 * passes it, VALID_WITH_WARNINGS when only the certificate chain is not trusted (this stand-in
 * trusts none), UNDETERMINED otherwise. Extension to T or A time-stamps through the TSA given.
 * Run: {@code java wer.WerServer [port [tsaUrl]]} (default 3181); in tests {@code new WerServer(0, tsa).start()}.
 */
@WebService(serviceName = "WerService", portName = "WerServicePort",
        targetNamespace = "http://ws.wersigncrypt.ws.eclo.security.talronor.com/",
        endpointInterface = "com.talronor.security.eclo.ws.wersigncrypt.ws.WerService")
public class WerServer implements WerService {

    private static final String[] EN = { "Signature verification report", "Signed file", "SHA-1", "Original file",
            "Signature", "Status", "Signer", "Issuer", "Signing time", "Format", "Algorithm", "Extended signature", "yes", "no" };
    private static final String[] PL = { "Raport weryfikacji podpisu", "Plik podpisany", "SHA-1", "Plik oryginalny",
            "Podpis", "Status", "Podpisujący", "Wystawca", "Czas podpisu", "Format", "Algorytm", "Podpis rozszerzony", "tak", "nie" };

    private final int port;
    private final String tsaUrl;
    private HttpServer server;
    private Endpoint endpoint;

    public WerServer(int port, String tsaUrl) {
        this.port = port;
        this.tsaUrl = tsaUrl;
    }

    public synchronized WerServer start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        endpoint = Endpoint.create(this);
        endpoint.publish(server.createContext("/wer"));
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            endpoint.stop();
            server.stop(0);
            server = null;
        }
    }

    /** The address to give the program: the WSDL's, where the SOAP requests go too. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/wer?wsdl";
    }

    @Override
    public EnhancedVerificationResultWithCertInfo verifyWithExtension(String signedFileName, byte[] signedFile,
            String originalFileName, byte[] originalFile, VerifyParams params) {
        EnhancedVerificationResultWithCertInfo result = new EnhancedVerificationResultWithCertInfo();
        DSSDocument signed = new InMemoryDocument(signedFile, signedFileName);
        List<DSSDocument> originals = originalFile == null ? Collections.emptyList()
                : Collections.singletonList(new InMemoryDocument(originalFile, originalFileName));
        try {
            SignedDocumentValidator validator = SignedDocumentValidator.fromDocument(signed);
            CommonCertificateVerifier verifier = new CommonCertificateVerifier();
            verifier.setIncludeCertificateTokenValues(true);
            validator.setCertificateVerifier(verifier);
            validator.setDetachedContents(originals);
            Reports reports = validator.validateDocument();
            List<SignatureWrapper> signatures = reports.getDiagnosticData().getSignatures();
            if (signatures.isEmpty()) {
                return status(result, SopelStatus.INVALID_SIGNATURE_FILE, "No signature in " + signedFileName);
            }
            boolean allIntact = true;
            for (SignatureWrapper signature : signatures) {
                boolean dataFound = signature.getDigestMatchers().stream().allMatch(m -> m.isDataFound());
                if (!dataFound && originals.isEmpty()) {
                    return status(result, SopelStatus.ORIGINAL_FILE_MISSING, "The signature is detached: " + signedFileName);
                }
                SignatureValidationResult r = new SignatureValidationResult();
                r.setVerStat(verStatus(signature, reports.getSimpleReport()));
                allIntact &= r.getVerStat() != VerStatus.INVALID;
                r.setCert("-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(
                        signature.getSigningCertificate().getBinaries()) + "\n-----END CERTIFICATE-----\n");
                r.setSignAlg(signature.getEncryptionAlgorithm() + " " + signature.getDigestAlgorithm());
                r.setSignFormat(String.valueOf(signature.getSignatureFormat()));
                if (signature.getDateTime() != null) {
                    GregorianCalendar time = new GregorianCalendar();
                    time.setTime(signature.getDateTime());
                    r.setSignTime(DatatypeFactory.newInstance().newXMLGregorianCalendar(time));
                }
                result.getSignatureResults().add(r);
            }
            for (DSSDocument original : validator.getOriginalDocuments(signatures.get(0).getId())) {
                result.getOriginalFiles().add(file(DSSUtils.toByteArray(original)));
            }
            SopelExtensionType level = params == null ? null : params.getExtensionType();
            if ((level == SopelExtensionType.T || level == SopelExtensionType.A) && allIntact) {
                result.setExtendedSopelFile(file(extend(validator, signed, originals, level == SopelExtensionType.A)));
            }
            return status(result, SopelStatus.OPERATION_SUCCESS, null);
        } catch (Exception e) {
            boolean notSignature = e.getMessage() != null && e.getMessage().contains("Document format not recognized");
            return status(result, notSignature ? SopelStatus.INVALID_SIGNATURE_FILE : SopelStatus.OPERATION_ERROR, e.toString());
        }
    }

    @Override
    public ReportData getVerificationReport(EnhancedVerificationResultWithCertInfo result, String reportType,
            String signedFileName, String signedFileHash, String originalFileName, String originalFileHash, String locale) {
        ReportData report = new ReportData();
        try {
            String[] l = locale != null && locale.startsWith("pl") ? PL : EN;
            List<String[]> rows = new ArrayList<>();
            rows.add(new String[] { l[1], signedFileName + " (" + l[2] + " " + signedFileHash + ")" });
            if (originalFileName != null) {
                rows.add(new String[] { l[3], originalFileName + " (" + l[2] + " " + originalFileHash + ")" });
            }
            rows.add(new String[] { l[11], result.getExtendedSopelFile() != null ? l[12] : l[13] });
            int n = 0;
            for (SignatureValidationResult s : result.getSignatureResults()) {
                X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(s.getCert().getBytes(StandardCharsets.US_ASCII)));
                rows.add(new String[] { l[4] + " " + ++n, null });
                rows.add(new String[] { l[5], String.valueOf(s.getVerStat()) });
                rows.add(new String[] { l[6], cert.getSubjectX500Principal().toString() });
                rows.add(new String[] { l[7], cert.getIssuerX500Principal().toString() });
                rows.add(new String[] { l[8], String.valueOf(s.getSignTime()) });
                rows.add(new String[] { l[9], s.getSignFormat() });
                rows.add(new String[] { l[10], s.getSignAlg() });
            }
            byte[] data;
            if ("HTML".equals(reportType)) {
                data = html(l[0], rows).getBytes(StandardCharsets.UTF_8);
            } else if ("PDF".equals(reportType)) {
                data = pdf(l[0], rows);
            } else {
                throw new IllegalArgumentException("Unknown report type " + reportType);
            }
            report.setData(Base64.getEncoder().encodeToString(data));
            report.setSopelStatus(SopelStatus.OPERATION_SUCCESS);
        } catch (Exception e) {
            report.setSopelStatus(SopelStatus.OPERATION_ERROR);
            report.setOperationError(e.toString());
        }
        return report;
    }

    private static VerStatus verStatus(SignatureWrapper s, SimpleReport report) {
        if (!s.isSignatureIntact() || !s.isSignatureValid()
                || !s.getDigestMatchers().stream().allMatch(m -> m.isDataFound() && m.isDataIntact())) {
            return VerStatus.INVALID;
        }
        Indication indication = report.getIndication(s.getId());
        if (indication == Indication.TOTAL_PASSED) {
            return VerStatus.VALID;
        }
        if (indication == Indication.TOTAL_FAILED) {
            return VerStatus.INVALID;
        }
        return report.getSubIndication(s.getId()) == SubIndication.NO_CERTIFICATE_CHAIN_FOUND
                ? VerStatus.VALID_WITH_WARNINGS : VerStatus.UNDETERMINED;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private byte[] extend(SignedDocumentValidator validator, DSSDocument signed, List<DSSDocument> originals, boolean archive) {
        if (tsaUrl == null) {
            throw new IllegalStateException("No TSA address given to this service");
        }
        CommonCertificateVerifier verifier = new CommonCertificateVerifier();
        // the test certificates have no revocation data, which level A would otherwise require
        verifier.setExceptionOnMissingRevocationData(false);
        AbstractSignatureService service;
        AbstractSignatureParameters params;
        String form = "XAdES";
        if (validator instanceof ASiCContainerWithCAdESValidator) {
            ASiCWithCAdESSignatureParameters asic = new ASiCWithCAdESSignatureParameters();
            asic.aSiC().setContainerType(((AbstractASiCContainerValidator) validator).getContainerType());
            params = asic;
            service = new ASiCWithCAdESService(verifier);
            form = "CAdES";
        } else if (validator instanceof AbstractASiCContainerValidator) {
            ASiCWithXAdESSignatureParameters asic = new ASiCWithXAdESSignatureParameters();
            asic.aSiC().setContainerType(((AbstractASiCContainerValidator) validator).getContainerType());
            params = asic;
            service = new ASiCWithXAdESService(verifier);
        } else if (validator instanceof XMLDocumentValidator) {
            params = new XAdESSignatureParameters();
            service = new XAdESService(verifier);
        } else if (validator instanceof CMSDocumentValidator) {
            params = new CAdESSignatureParameters();
            service = new CAdESService(verifier);
            form = "CAdES";
        } else if (validator instanceof PDFDocumentValidator) {
            params = new PAdESSignatureParameters();
            service = new PAdESService(verifier);
            form = "PAdES";
        } else {
            throw new IllegalArgumentException("Cannot extend this kind of signature");
        }
        params.setSignatureLevel(SignatureLevel.valueOf(form + (archive ? "_BASELINE_LTA" : "_BASELINE_T")));
        params.setDetachedContents(originals);
        service.setTspSource(new OnlineTSPSource(tsaUrl));
        return DSSUtils.toByteArray(service.extendDocument(signed, params));
    }

    private static SopelFile file(byte[] content) {
        SopelFile file = new SopelFile();
        file.setContent(content);
        return file;
    }

    private static EnhancedVerificationResultWithCertInfo status(EnhancedVerificationResultWithCertInfo result,
            SopelStatus status, String error) {
        result.setSopelStatus(status);
        result.setErrorText(error);
        return result;
    }

    private static String html(String title, List<String[]> rows) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body style=\"font-family:sans-serif\"><h2>")
                .append(escape(title)).append("</h2><table cellpadding=\"4\">");
        for (String[] row : rows) {
            html.append(row[1] == null ? "<tr><th colspan=\"2\" align=\"left\"><br>" + escape(row[0]) + "</th></tr>"
                    : "<tr><td><b>" + escape(row[0]) + "</b></td><td>" + escape(row[1]) + "</td></tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] pdf(String title, List<String[]> rows) throws Exception {
        try (PDDocument pdf = new PDDocument()) {
            PDFont font = PDType0Font.load(pdf, PDDocument.class.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf"));
            List<String> lines = new ArrayList<>();
            lines.add(title);
            for (String[] row : rows) {
                String line = row[1] == null ? "" : row[0] + ": " + row[1];
                for (int i = 0; i < Math.max(line.length(), 1); i += 95) {
                    lines.add(line.substring(i, Math.min(line.length(), i + 95)));
                }
                if (row[1] == null) {
                    lines.add(row[0]);
                }
            }
            for (int first = 0; first < lines.size(); first += 50) {
                PDPage page = new PDPage();
                pdf.addPage(page);
                try (PDPageContentStream text = new PDPageContentStream(pdf, page)) {
                    text.beginText();
                    text.setFont(font, 10);
                    text.setLeading(14);
                    text.newLineAtOffset(50, 740);
                    for (String line : lines.subList(first, Math.min(lines.size(), first + 50))) {
                        text.showText(line);
                        text.newLine();
                    }
                    text.endText();
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            pdf.save(out);
            return out.toByteArray();
        }
    }

    public static void main(String[] args) throws Exception {
        WerServer wer = new WerServer(args.length > 0 ? Integer.parseInt(args[0]) : 3181, args.length > 1 ? args[1] : null).start();
        System.out.println("Stand-in verification service at " + wer.getUrl() + " (Ctrl-C stops it)");
        new CountDownLatch(1).await();
    }
}
