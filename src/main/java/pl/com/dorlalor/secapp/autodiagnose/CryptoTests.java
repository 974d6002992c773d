/*
 * Runs the signing self-tests against the local WebSocket server in two groups. negativeTests
 * sends four bad requests to the plain port, and each passes only when the reply type is "error".
 * positiveTests sends sign requests for a fixed UTF-8 XML document, feeds a successful signature
 * into TestConnectionManager.testVerifyInDesktopMode, and passes only when every reported
 * signature status is VALID. Both groups use ConnectionTests for the bundle, the texts and the
 * round trip, and both check the SwingWorker around each network call, so a cancel ends the run
 * with a CancellationException instead of adding more results.
 */
package pl.com.dorlalor.secapp.autodiagnose;

import com.google.gson.JsonObject;
import com.google.gson.JsonStreamParser;
import com.talronor.security.eclo.ws.wersigncrypt.ws.VerStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CancellationException;
import java.util.regex.Pattern;

import javafx.util.Pair;

import javax.swing.SwingWorker;

import pl.com.dorlalor.provider.impl.UserConfiguration;
import pl.com.dorlalor.secapp.autodiagnose.helpers.AutodiagnosisException;
import pl.com.dorlalor.secapp.autodiagnose.helpers.TestConnectionManager;
import pl.com.dorlalor.secapp.utils.CommonUtils;

/**
 * Signs and verifies through the WebSocket interface, with requests that must fail and requests
 * that must succeed. Signatures are made with the selected signing certificate, in autodiagnose
 * mode (no wait window, no error popup), and verified with the local verification.
 */
public class CryptoTests {

    /**
     * Holds non-ASCII letters, so the round trip covers UTF-8 text. The detached check resends
     * this exact string as the original, so it must equal what was signed.
     */
    private static final String DOCUMENT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><autodiagnose><text>Zażółć gęślą jaźń</text></autodiagnose>";
    private static final String DOCUMENT_NAME = "autodiagnose.xml";

    private final String servletPath;
    private final int plainPort;
    private final int securePort;

    public CryptoTests(String servletPath, int plainPort, int securePort) {
        this.servletPath = servletPath;
        this.plainPort = plainPort;
        this.securePort = securePort;
    }

    /**
     * Requests that must be refused: each passes when the server answers it with an error.
     */
    public List<Pair<String, Boolean>> negativeTests(UserConfiguration.Language language, SwingWorker<Void, Void> worker) throws AutodiagnosisException {
        ResourceBundle bundle = ConnectionTests.bundle(language);
        TestConnectionManager client = new TestConnectionManager("/" + servletPath);
        List<Pair<String, Boolean>> results = new ArrayList<>();

        // The "autodiagnose" type is sent as a request type the server must refuse; only an
        // "error" reply passes.
        JsonObject unknown = client.addJsonProperty("type", "autodiagnose", new JsonObject());
        refused(results, bundle, "ServerStatusForm.autodiagnose.test.unknownRequest", client, unknown, worker);

        // A sign request that carries no document fields at all.
        JsonObject noDocument = client.addJsonProperty("type", "sign", new JsonObject());
        refused(results, bundle, "ServerStatusForm.autodiagnose.test.signWithoutDocument", client, noDocument, worker);

        // XYZ is the unsupported signature type; the level and packaging are the same BES
        // enveloped values used by the passing XAdES test.
        refused(results, bundle, "ServerStatusForm.autodiagnose.test.unsupportedFormat", client,
                signRequest(client, "XYZ", "BES", "ENVELOPED"), worker);
        // Level T needs a timestamp, and signRequest always sends an empty tsaAddress, so this
        // request must be refused.
        refused(results, bundle, "ServerStatusForm.autodiagnose.test.levelTWithoutTsa", client,
                signRequest(client, "XadES", "T", "ENVELOPED"), worker);
        return results;
    }

    /**
     * Signatures that must be made and verified: XAdES enveloped over ws://, CAdES detached over
     * wss://.
     */
    public List<Pair<String, Boolean>> positiveTests(UserConfiguration.Language language, SwingWorker<Void, Void> worker) throws AutodiagnosisException {
        ResourceBundle bundle = ConnectionTests.bundle(language);
        TestConnectionManager client = new TestConnectionManager("/" + servletPath);
        List<Pair<String, Boolean>> results = new ArrayList<>();
        signedAndVerified(results, bundle, "XAdES", client, signRequest(client, "XadES", "BES", "ENVELOPED"), false, worker);
        signedAndVerified(results, bundle, "CAdES", client, signRequest(client, "CAdES", "BES", "DETACHED"), true, worker);
        return results;
    }

    private void refused(List<Pair<String, Boolean>> results, ResourceBundle bundle, String key, TestConnectionManager client,
                         JsonObject request, SwingWorker<Void, Void> worker) throws AutodiagnosisException {
        stopIfCancelled(worker);
        // Refusal tests always use the plain port. A missing reply gives a null type and fails, as
        // does a "result" reply.
        String type = ConnectionTests.answerType(client, request, false, plainPort);
        stopIfCancelled(worker);
        // The text is looked up after the network call, so a missing key throws only after the
        // request has been sent.
        results.add(CommonUtils.createPair(ConnectionTests.text(bundle, key), "error".equals(type)));
    }

    private void signedAndVerified(List<Pair<String, Boolean>> results, ResourceBundle bundle, String format,
                                   TestConnectionManager client, JsonObject request, boolean detached,
                                   SwingWorker<Void, Void> worker) throws AutodiagnosisException {
        stopIfCancelled(worker);
        boolean ssl = detached;
        JsonObject answer = ConnectionTests.answer(client, request, ssl, ssl ? securePort : plainPort);
        stopIfCancelled(worker);
        boolean passed = false;
        // Verification runs only on a "result" reply. A null answer, an "error" reply or any other
        // type leaves passed false.
        if (answer != null && "result".equals(answer.get("type").getAsString())) {
            JsonObject verify = new JsonObject();
            // The sign answer's message is passed on unchanged as the signed file to verify.
            client.addJsonProperty("signFile", answer.get("message").getAsString(), verify);
            // The extension follows the packaging: detached gives "autodiagnose.xml.csig" and
            // enveloped gives "autodiagnose.xml.xades".
            client.addJsonProperty("signFilename", DOCUMENT_NAME + (detached ? ".csig" : ".xades"), verify);
            // An enveloped XAdES signature carries the document inside it, so the original file
            // and name stay empty. The detached CAdES signature needs DOCUMENT sent alongside it.
            client.addJsonProperty("originalFile", detached ? DOCUMENT : "", verify);
            client.addJsonProperty("originalFilename", detached ? DOCUMENT_NAME : "", verify);
            passed = isValid(client.testVerifyInDesktopMode(verify));
        }
        // Checked again after verification, so a cancel during it adds no result.
        stopIfCancelled(worker);
        results.add(CommonUtils.createPair(ConnectionTests.text(bundle, "ServerStatusForm.autodiagnose.test.signAndVerify", format), passed));
    }

    /**
     * A result whose every signature is VALID ("VALID;signer|...").
     */
    private static boolean isValid(String verifyAnswer) {
        try {
            JsonObject answer = new JsonStreamParser(verifyAnswer).next().getAsJsonObject();
            // For example, "VALID;a|VALID;b" splits on the literal pipe into two parts that both
            // start with "VALID;", so it passes. One part with another status fails the whole
            // answer, and an empty message gives one empty part, which also fails. Pattern.quote
            // is needed because a bare | means alternation in a regex.
            return "result".equals(answer.get("type").getAsString())
                    && Arrays.stream(answer.get("message").getAsString().split(Pattern.quote("|")))
                    .allMatch(part -> part.startsWith(VerStatus.VALID + ";"));
        } catch (RuntimeException e) {
            // Unparseable JSON, a missing member or a non-string value each surface as a runtime
            // exception and count as not valid.
            return false;
        }
    }

    private JsonObject signRequest(TestConnectionManager client, String signType, String level, String packaging) {
        // Every sign request carries the same document, file name, empty TSA address, showXML and
        // autodiagnose flags; only the type, level and packaging vary.
        JsonObject request = client.addJsonProperty("type", "sign", new JsonObject());
        client.addJsonProperty("document", DOCUMENT, request);
        client.addJsonProperty("file", DOCUMENT_NAME, request);
        client.addJsonProperty("signType", signType, request);
        client.addJsonProperty("signExtensions", level, request);
        client.addJsonProperty("packaging", packaging, request);
        client.addJsonProperty("tsaAddress", "", request);
        client.addJsonProperty("showXML", "false", request);
        client.addJsonProperty("autodiagnoseMode", "true", request);
        return request;
    }

    private static void stopIfCancelled(SwingWorker<Void, Void> worker) {
        // CancellationException is unchecked, so it passes through the test methods without being
        // declared and reaches the worker.
        if (worker.isCancelled())
            throw new CancellationException();
    }
}
