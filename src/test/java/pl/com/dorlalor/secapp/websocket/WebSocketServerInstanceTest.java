/*
 * Runs the WebSocket server in-process on a daemon thread, with free ws and wss ports and the
 * endpoint path "podpis". The tests drive it with JSON messages sent through TestConnectionManager
 * clients, and some of them through the console window's private controls, reached by reflection.
 * The server, the key manager and the window are shared by every test, so the order matters. Order
 * 1 answers the password dialog once, Orders 2 to 4 drive the window, and the test with
 * Integer.MAX_VALUE replaces the key store with one that has no key. Locale and logger levels are
 * saved when the class loads and restored in @AfterAll.
 */
package pl.com.dorlalor.secapp.websocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import com.google.gson.JsonObject;
import com.talronor.security.eclo.commons.LoadingDialog;
import com.google.gson.JsonStreamParser;

import eu.europa.esig.dss.diagnostic.SignatureWrapper;
import eu.europa.esig.dss.enumerations.SignatureLevel;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.FileDocument;
import eu.europa.esig.dss.model.InMemoryDocument;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import javafx.util.Pair;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.client.WebSocketClient;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.secapp.security.SecurityFactoryTest;
import pl.com.dorlalor.provider.impl.Dialogs;
import pl.com.dorlalor.provider.impl.KeyManager;
import pl.com.dorlalor.provider.impl.TestPki;
import pl.com.dorlalor.provider.impl.UserConfiguration;
import pl.com.dorlalor.provider.impl.UserConfiguration.Language;
import pl.com.dorlalor.secapp.autodiagnose.ConnectionTests;
import pl.com.dorlalor.secapp.autodiagnose.CryptoTests;
import pl.com.dorlalor.secapp.autodiagnose.helpers.TestConnectionManager;
import pl.com.dorlalor.secapp.gui.AppConsole;
import pl.com.dorlalor.secapp.gui.AppConsole.ConnectionStatus;
import pl.com.dorlalor.secapp.gui.AutodiagnoseResult;

/**
 * SERVER mode as a web page uses it: the real server, started in-process on free ports and a path
 * of its own (-p, -sp, -a), answers WebSocketObject's requests sent by the program's own client
 * over ws:// and wss://. The first signature asks for the key's password; the key manager keeps
 * it, and the test of a missing key, which reloads the key manager, runs last.
 */
@Timeout(value = 120, unit = TimeUnit.SECONDS, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WebSocketServerInstanceTest {

    /**
     * The key entry's password, typed by the scripted password dialog.
     */
    private static final String PASSWORD = "secret";
    /**
     * Passed to the server as -a and used for the client's path and the self-tests, so the default
     * path stays unserved.
     */
    private static final String PATH = "podpis";
    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><wniosek><p>Zażółć</p></wniosek>";
    /**
     * The shared client manager; each send starts a client through it, and client() reads the one
     * started last.
     */
    private static final TestConnectionManager CLIENT = new TestConnectionManager("/" + PATH);

    /**
     * Read when the class loads, before startServer switches to English, and restored at the end.
     */
    private static final Locale LOCALE = Locale.getDefault();
    /** The window sets the root logger to TRACE: Jetty stays at WARN here, and the tests after these keep their level. */
    private static final Logger ROOT = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
    private static final Logger JETTY = (Logger) LoggerFactory.getLogger("org.eclipse.jetty");
    /**
     * The root logger's level when the class loads, put back after the window has changed it.
     */
    private static final Level LEVEL = ROOT.getLevel();
    private static X509Certificate cert;
    private static Path dir;
    private static int port;
    private static int sslPort;
    private static WebSocketServerInstance server;

    @BeforeAll
    static void startServer() throws Exception {
        // Set before the server starts, so Jetty's startup output is already limited.
        JETTY.setLevel(Level.WARN);
        // English default, so the window and the self-test labels are in English, e.g. "The ws
        // port ... answers".
        Locale.setDefault(Locale.ENGLISH);
        TestPki pki = new TestPki();
        KeyPair keys = TestPki.rsa();
        cert = pki.issue("CN=Jan Kowalski,O=Test", keys.getPublic(), 0, 30, KeyUsage.digitalSignature | KeyUsage.nonRepudiation, false);
        dir = Files.createTempDirectory(Files.createDirectories(Path.of(System.getProperty("user.home"))), "ws");
        KeyStore store = KeyStore.getInstance("JKS");
        store.load(null, null);
        store.setKeyEntry("signer", keys.getPrivate(), PASSWORD.toCharArray(), new Certificate[] { cert });
        // Writes the store as the JKS key source and reloads the key manager.
        useKeyStore(store);

        // Both ports are found before the server starts and are passed to it as -p and -sp.
        port = freePort();
        sslPort = freePort();
        server = new WebSocketServerInstance();
        // runServer runs on its own daemon thread so it does not hold the test thread or keep the
        // JVM alive; its exceptions are only printed, and the await below then fails.
        Thread thread = new Thread(() -> {
            try {
                server.runServer(new String[] { "-p", String.valueOf(port), "-sp", String.valueOf(sslPort), "-a", PATH });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "websocket-server");
        thread.setDaemon(true);
        thread.start();
        // Polls until the server reports it is initialised, for up to 30 seconds.
        await(() -> server.getIsServerInitialized().get());
    }

    @AfterAll
    static void stopServer() throws Exception {
        // Jetty's Server sits in the private field "server" and is stopped through reflection.
        Field jetty = WebSocketServerInstance.class.getDeclaredField("server");
        jetty.setAccessible(true);
        ((Server) jetty.get(server)).stop();
        Locale.setDefault(LOCALE);
        ROOT.setLevel(LEVEL);
        // A null level lets Jetty's loggers inherit from the root again.
        JETTY.setLevel(null);
    }

    @Test
    void statusTurnsConnectedWhileAClientIsConnected() throws Exception {
        // Read right after the session opens, so opened is this session's client.
        Session session = CLIENT.openSocket(false, port);
        WebSocketClient opened = client(CLIENT);
        await(() -> WebSocketServerInstance.getConnectionStatus() == ConnectionStatus.CONNECTED);
        session.close();
        await(() -> WebSocketServerInstance.getConnectionStatus() == ConnectionStatus.DISCONNECTED);

        // -a moved the endpoint: the default path is not served, and the refused client is stopped
        TestConnectionManager defaultPath = new TestConnectionManager("/secApp");
        // The refused connection surfaces as an ExecutionException from openSocket.
        assertThrows(ExecutionException.class, () -> defaultPath.openSocket(false, port));
        assertTrue(client(defaultPath).isStopped());

        // a message stops the client of the connection above, and its own once answered
        send(false, request("getversion"));
        assertTrue(opened.isStopped() && client(CLIENT).isStopped());
    }

    @Test
    void getVersionAnswersWithoutTakingTheLock() {
        // Sent over wss; the answer carries the build's version string.
        assertAnswer("result", "getVersion", "1.0.0-SNAPSHOT", send(true, request("getversion")));
        // a request that never took the certificate controls lock must not give one back
        assertTrue(WebSocketServerInstance.cryptoProviderRefreshSemaphore.availablePermits() <= 1);
    }

    @Test
    void setLanguageSwitchesTheWindowAndRefusesOtherLanguages() {
        // no stored language: the window and its combo are in the default locale's, English
        assertAnswer("result", "setLanguage", "PL", send(false, request("setlanguage", "language", "pl")));
        assertEquals(UserConfiguration.Language.PL, UserConfiguration.getInstance().getLastLanguage());
        assertEquals("pl", Locale.getDefault().getLanguage());
        assertAnswer("result", "setLanguage", "EN", send(false, request("setlanguage", "language", "en")));
        assertEquals(UserConfiguration.Language.EN, UserConfiguration.getInstance().getLastLanguage());
        assertEquals(Locale.ENGLISH, Locale.getDefault());

        // "de" is refused over wss, and the stored language stays EN.
        assertAnswer("error", "setLanguage", "Unsupported Language", send(true, request("setlanguage", "language", "de")));
        assertEquals(UserConfiguration.Language.EN, UserConfiguration.getInstance().getLastLanguage());
    }

    @Test
    void unknownTypeIsAnsweredAsError() {
        // The answer's function is the type in lower case.
        assertAnswer("error", "nosuchtype", "Unknown method", send(false, request("NoSuchType")));
    }

    @Test
    @Order(1)
    void signsDocumentGivenInTheMessage() throws Exception {
        // The script starts before send, because signing waits on the password dialog; finish
        // waits for the script to end.
        CompletableFuture<Void> user = Dialogs.play(() -> Dialogs.password(PASSWORD, true));
        JsonObject answer = send(true, signRequest("sign", XML, "wniosek.xml", "XadES", "ENVELOPED"));
        Dialogs.finish(user);

        // A null message skips the text check; the Base64 content is decoded and checked below
        // instead.
        assertAnswer("result", "sign", null, answer);
        byte[] signed = Base64.decodeBase64(answer.get("message").getAsString());
        assertTrue(new String(signed, StandardCharsets.UTF_8).contains("<p>Zażółć</p>"));
        assertEquals(SignatureLevel.XAdES_BASELINE_B, validate(new InMemoryDocument(signed), null).getSignatureFormat());
    }

    @Test
    @Order(2)
    void selfTestPassesAndAWrongPortFailsItsTest() throws Exception {
        // A worker that does nothing, passed to CryptoTests so that cancelling it later can be
        // observed.
        SwingWorker<Void, Void> run = new SwingWorker<>() {
            @Override
            protected Void doInBackground() {
                return null;
            }
        };
        // Connection self-tests, then the crypto negative and positive tests, all against the
        // server's real path and ports.
        List<Pair<String, Boolean>> results = new ArrayList<>(new ConnectionTests(PATH, port, sslPort).positiveTests(Language.EN));
        CryptoTests crypto = new CryptoTests(PATH, port, sslPort);
        results.addAll(crypto.negativeTests(Language.EN, run));
        results.addAll(crypto.positiveTests(Language.EN, run));

        // Eight results in all, each of which must pass; the failure message is the test's label.
        assertEquals(8, results.size());
        results.forEach(result -> assertTrue(result.getValue(), result.getKey()));
        assertEquals("The ws port " + port + " answers", results.get(0).getKey());

        // A free port where nothing listens: only the first result, the ws port check labelled in
        // Polish, fails, and the second still passes.
        int wrongPort = freePort();
        List<Pair<String, Boolean>> wrong = new ConnectionTests(PATH, wrongPort, sslPort).positiveTests(Language.PL);
        assertEquals(new Pair<>("Port ws " + wrongPort + " odpowiada", false), wrong.get(0));
        assertTrue(wrong.get(1).getValue());

        // Once the worker is cancelled, the crypto tests throw CancellationException.
        run.cancel(true);
        assertThrows(CancellationException.class, () -> crypto.positiveTests(Language.EN, run));
    }

    @Test
    @Order(3)
    void signsTheListedFileFromTheWindowWithItsControlsAndDialogsOnTheEventThread() throws Exception {
        File doc = file("lista.xml", XML);
        // The console's private list model and button, read by reflection.
        DefaultListModel<String> files = consoleField("fileToSignListModel");
        JButton sign = consoleField("signingButton");
        // The loading dialog's window is left out of the repaint check.
        Window wait = LoadingDialog.getInstance(WebSocketServerInstance.getAppWindow()).getLoadingDialogComponent();
        // the certificate panels are refreshed by a worker of their own after a WebSocket signature
        JComponent certificates = consoleField("userCertsTabsPanel");

        List<String> offEventThread = repaintedOffTheEventThread(() -> {
            // The path is added on the event thread, and the test waits until that is done.
            SwingUtilities.invokeAndWait(() -> files.addElement(doc.getPath()));
            // invokeLater, because the click ends in a modal dialog; answerLast answers it and
            // returns its message type, which must be INFORMATION_MESSAGE.
            SwingUtilities.invokeLater(sign::doClick);
            assertEquals(JOptionPane.INFORMATION_MESSAGE, Dialogs.answerLast());
            // The button is enabled again once signing has finished.
            await(sign::isEnabled);
        }, c -> SwingUtilities.getWindowAncestor(c) != wait && !SwingUtilities.isDescendingFrom(c, certificates));

        // The signed file is taken off the list, and its .xades signature is written beside it.
        assertTrue(files.isEmpty());
        validate(new FileDocument(doc.getPath() + ".xades"), null);
        assertEquals(List.of(), offEventThread);
    }

    @Test
    @Order(4)
    void selfTestFromTheWindowShowsItsResultsOnTheEventThread() throws Exception {
        // The console's self-test button, read by reflection.
        JButton selfTest = consoleField("autodiagnoseButton");
        AutodiagnoseResult[] results = new AutodiagnoseResult[1];

        List<String> offEventThread = repaintedOffTheEventThread(() -> {
            SwingUtilities.invokeLater(selfTest::doClick);
            // Answers the first dialog the self-test shows, then waits for the results window.
            Dialogs.answer(0);
            results[0] = Dialogs.await(AutodiagnoseResult.class, r -> true);
        }, c -> SwingUtilities.getWindowAncestor(c) == results[0]);
        SwingUtilities.invokeAndWait(results[0]::dispose);

        assertEquals(List.of(), offEventThread);
    }

    @Test
    void signsFileGivenByPath() throws Exception {
        File doc = file("umowa.txt", "Umowa nr 1");

        // Sent over ws with an empty document and a path; the answer's message is the .csig path.
        JsonObject answer = send(false, signRequest("sign", "", doc.getPath(), "CAdES", "DETACHED"));

        assertAnswer("result", "sign", doc.getPath() + ".csig", answer);
        validate(new FileDocument(doc.getPath() + ".csig"), new FileDocument(doc));
    }

    @Test
    void signMultipleSignsDocumentsAndFilesAndFailsWhenOneFails() throws Exception {
        File doc = file("faktura.xml", XML);

        // One document and one file in one request; the answer holds one line per item, documents
        // first.
        JsonObject answer = send(true, signRequest("signmultiple", XML, doc.getPath(), "XadES", "ENVELOPING"));

        assertAnswer("result", "signmultiple", null, answer);
        String[] results = answer.get("message").getAsString().split("\n");
        assertEquals(2, results.length);
        assertTrue(results[0].startsWith("0|"), results[0]);
        // The document's signature follows "0|" as Base64.
        validate(new InMemoryDocument(Base64.decodeBase64(results[0].substring(2))), null);
        assertEquals("0|" + doc.getPath() + ".xades", results[1]);
        validate(new FileDocument(doc.getPath() + ".xades"), null);

        String missing = dir.resolve("brak.xml").toString();
        // Files are separated by " | "; with one of them missing, the whole answer becomes an
        // error with three lines, and the missing file's line ends with its path.
        answer = send(false, signRequest("signmultiple", XML, doc.getPath() + " | " + missing, "XadES", "ENVELOPING"));
        assertAnswer("error", "signmultiple", null, answer);
        results = answer.get("message").getAsString().split("\n");
        assertEquals(3, results.length);
        assertTrue(results[2].startsWith("5|") && results[2].endsWith(missing), results[2]);
    }

    @Test
    void getLoadPathAnswersWithTheFileChosen() throws Exception {
        File doc = file("wybrany.xml", XML);

        // Run asynchronously, because the request waits until the file chooser is answered.
        CompletableFuture<JsonObject> answer = CompletableFuture.supplyAsync(
                () -> send(false, request("getloadpath", "filterType", "sign")));
        JFileChooser chooser = awaitFileChooser();
        // Selecting and approving on the event thread closes the chooser, and the server answers
        // with the file's absolute path.
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(doc);
            chooser.approveSelection();
        });

        assertAnswer("result", "getFile", doc.getAbsolutePath(), answer.get(30, TimeUnit.SECONDS));
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void signWithoutKeyAnswersErrorAndShowsIt() throws Exception {
        // The store holds only the certificate, with no private key under "signer"; reloading it
        // changes the key manager for all later tests.
        KeyStore store = KeyStore.getInstance("JKS");
        store.load(null, null);
        store.setCertificateEntry("ca", cert);
        useKeyStore(store);

        // Asynchronous, so the test thread can answer the dialogs that come before the error.
        CompletableFuture<JsonObject> answer = CompletableFuture.supplyAsync(() -> send(false, signRequest("sign", XML, "", "XadES", "ENVELOPED")));
        // the error is shown after the answer; a refresh of the certificate panel still pending
        // (after an earlier signature) first asks whether to choose another certificate: No
        while (Dialogs.answerLast() != JOptionPane.ERROR_MESSAGE) {
        }

        // The expected error text comes from the same bundle the server uses.
        assertAnswer("error", "sign", ResourceBundle.getBundle("serverstatusform").getString("SecurityFactory.sign.noCertificate"),
                answer.get(30, TimeUnit.SECONDS));
    }

    @SuppressWarnings("unchecked")
    private static <T> T consoleField(String name) throws Exception {
        // Reads a private AppConsole field of the running window; the unchecked cast fails only
        // where the caller uses the value.
        Field field = AppConsole.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(WebSocketServerInstance.getAppForm());
    }

    /** The components looked at that were repainted off the event thread while the user's steps ran. */
    private static List<String> repaintedOffTheEventThread(Dialogs.Script steps, Predicate<JComponent> lookedAt) throws Exception {
        // addDirtyRegion is called from several threads, so the list has to allow concurrent adds.
        List<JComponent> offEventThread = new CopyOnWriteArrayList<>();
        // Records every component whose repaint is requested off the event thread, then repaints
        // it as usual.
        RepaintManager.setCurrentManager(new RepaintManager() {
            @Override
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                if (!SwingUtilities.isEventDispatchThread()) {
                    offEventThread.add(c);
                }
                super.addDirtyRegion(c, x, y, w, h);
            }
        });
        try {
            steps.run();
        } finally {
            // Clearing the current manager in finally puts a default one back, even when a step
            // fails.
            RepaintManager.setCurrentManager(null);
        }
        // Keeps the components the caller looks at, as "ClassName name", without duplicates; an
        // empty list means no repaint happened off the event thread.
        return offEventThread.stream().filter(lookedAt)
                .map(c -> c.getClass().getSimpleName() + " " + c.getName()).distinct().collect(Collectors.toList());
    }

    /** The client the manager started last. */
    private static WebSocketClient client(TestConnectionManager manager) throws Exception {
        // The manager's private webSocketClient field holds the client it started last.
        Field field = TestConnectionManager.class.getDeclaredField("webSocketClient");
        field.setAccessible(true);
        return (WebSocketClient) field.get(manager);
    }

    /** Writes the key store as the user's JKS key source and has the key manager read it again. */
    private static void useKeyStore(KeyStore store) throws Exception {
        // A new file on each call, so the reload always reads the store just written.
        File jks = Files.createTempFile(dir, "keys", ".jks").toFile();
        try (FileOutputStream out = new FileOutputStream(jks)) {
            store.store(out, "storepass".toCharArray());
        }
        TestPki.configure("selectedType", "JKS", "jksFilePath", jks.getAbsolutePath(), "certSignAlias", "signer");
        KeyManager.getInstance().reload();
    }

    /**
     * Builds a JSON object from the type and key/value pairs, e.g. ("setlanguage", "language",
     * "pl") gives {"type":"setlanguage","language":"pl"}; an odd number of pairs throws on the
     * last key.
     */
    private static String request(String type, String... keyValues) {
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        for (int i = 0; i < keyValues.length; i += 2) {
            json.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return json.toString();
    }

    private static String signRequest(String type, String documents, String files, String signType, String packaging) {
        // signmultiple takes the plural keys "documents" and "files"; every request uses extension
        // BES, no TSA address and showXML "false".
        boolean multiple = type.equals("signmultiple");
        return request(type, multiple ? "documents" : "document", documents, multiple ? "files" : "file", files,
                "signType", signType, "signExtensions", "BES", "packaging", packaging, "tsaAddress", "", "showXML", "false");
    }

    /** The first message the server answers with. */
    private static JsonObject send(boolean ssl, String json) {
        try {
            // The port follows the protocol; only the first JSON value of the reply is parsed, and
            // failures are rethrown unchecked so lambdas can call this method.
            return new JsonStreamParser(CLIENT.sendJsonMessage(json, ssl, ssl ? sslPort : port)).next().getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void assertAnswer(String type, String function, String message, JsonObject answer) {
        assertEquals(type, answer.get("type").getAsString(), answer.toString());
        assertEquals(function, answer.get("function").getAsString());
        // A null message skips the comparison.
        if (message != null) {
            assertEquals(message, answer.get("message").getAsString());
        }
    }

    private static File file(String name, String content) throws Exception {
        return Files.writeString(dir.resolve(name), content).toFile();
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system pick a free port, and the socket is closed before the number is
        // returned.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 600 polls of 50 ms, about 30 seconds, and then a last check that must pass.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static JFileChooser awaitFileChooser() throws InterruptedException {
        // Up to 400 polls of 50 ms, about 20 seconds, for a showing dialog whose first component
        // is a JFileChooser, counted only once a modal loop has been entered.
        for (int i = 0; i < 400; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && Dialogs.modalLoopsEntered()
                        && ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser) {
                    return (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
                }
            }
            Thread.sleep(50);
        }
        throw new IllegalStateException("no file chooser shown");
    }

    private static SignatureWrapper validate(DSSDocument signed, DSSDocument detachedContent) {
        // Checks against this class's signing certificate.
        return SecurityFactoryTest.validate(signed, detachedContent, cert);
    }
}
