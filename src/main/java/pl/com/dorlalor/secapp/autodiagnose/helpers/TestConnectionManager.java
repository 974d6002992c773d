package pl.com.dorlalor.secapp.autodiagnose.helpers;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.client.ClientUpgradeRequest;
import org.eclipse.jetty.websocket.client.WebSocketClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.secapp.websocket.WebSocketObject;

public class TestConnectionManager {
    private static final Logger log = LoggerFactory.getLogger(TestConnectionManager.class);

    /**
     * Shared by reference with TestWebSocket, so the reply arrives here without being returned
     * from any call; each send or verify clears it first and reads it afterwards.
     */
    private StringBuilder responseMessage = new StringBuilder();
    private WebSocketClient webSocketClient;
    private URI uri;
    private TestWebSocket testWebSocket;
    private String servletPath;

    public TestConnectionManager(String path){
        this.servletPath = path;
        this.testWebSocket = new TestWebSocket(this.responseMessage);
    }

    /**
     * Returns a factory set to trust every certificate, or null if construction throws; openSocket
     * passes that result straight to the WebSocketClient constructor.
     */
    private SslContextFactory createSslContext() {
        SslContextFactory sslContextFactory = null;
        try {
            sslContextFactory = new SslContextFactory();
            sslContextFactory.setTrustAll(true);
            // A failure here is only logged; the factory is still returned and used.
            if (!sslContextFactory.isTrustAll()){
                log.error("SslContextFactory cannot be set to trust all");
            }
        }catch (Exception e){
            log.error("SSL Context error: " + e.getMessage());
        }
        return sslContextFactory;
    }

    /**
     * Each call stops the previous call's client, then creates and starts a new client and
     * overwrites webSocketClient and uri. It blocks until the upgrade completes, and a failed
     * connect stops the new client and surfaces as ExecutionException.
     */
    public Session openSocket(boolean sslEnabled, int port) throws Exception, URISyntaxException, InterruptedException, ExecutionException, IOException {

        if(this.testWebSocket == null){
            throw new NullPointerException("TestWebSocket has not been initialized");
        }

        if (this.webSocketClient != null) {
            this.webSocketClient.stop();
        }
        if (sslEnabled) {
            this.webSocketClient = new WebSocketClient(this.createSslContext());
            this.uri = new URI("wss://127.0.0.1:" + port + this.servletPath);
        }else {
            this.webSocketClient = new WebSocketClient();
            this.uri = new URI("ws://127.0.0.1:" + port + this.servletPath);
        }

        try {
            webSocketClient.start();
            log.debug("Opening connection, uri: " + this.uri);
            Future<Session> sessionFut =
                    webSocketClient.connect(this.testWebSocket, this.uri,
                            new ClientUpgradeRequest());
            // get() has no timeout, so this blocks until the upgrade either completes or fails.
            return sessionFut.get();
        } catch (Exception e) {
            // Stops the client started just above so a failed connect leaves no running client,
            // then rethrows the original exception unchanged.
            webSocketClient.stop();
            throw e;
        }
    }

    /**
     * Each call opens a fresh connection, sends one message and blocks until the session's monitor
     * is notified. try-with-resources closes the session and the finally block then stops the
     * client. An empty buffer afterwards raises an exception instead of returning "".
     */
    public String sendJsonMessage(String jsonMessage, boolean sslEnabled, int port) throws Exception {
        try (Session session = openSocket(sslEnabled, port)) {
            // Cleared only after the connection is open, so any text written into the buffer
            // during the upgrade is discarded.
            this.responseMessage.setLength(0);
            // wait() must hold the session's monitor or it throws IllegalMonitorStateException.
            // Sending inside the same block means a notifier that also locks the session cannot
            // run until wait() releases the lock. There is no timeout, so without a notify this
            // waits indefinitely.
            synchronized(session) {
                session.getRemote().sendString(jsonMessage);
                session.wait();
            }
        } finally {
            // Runs even when opening or sending fails, so the client from this call is stopped in
            // every case.
            this.webSocketClient.stop();
        }
        if (this.responseMessage.length() == 0){
            throw new Exception("Server did not respond or sent an error.");
        }
        return this.responseMessage.toString();
    }

    /**
     * Key and value are inserted as given, so they must need no JSON escaping: key "a" and value
     * "b" give "a": "b" in quotes.
     */
    public String createJsonElement(String key, String value){
        return "\"" + key + "\": " + "\"" + value + "\"";
    }

    /**
     * Joins ready-made elements with ", " inside braces: two elements "a": "b" and "c": "d" become
     * {"a": "b", "c": "d"}. Zero elements give "", not "{}".
     */
    public String createJsonMessage(String... jsonElements){
        if (jsonElements.length == 0){
            return "";
        }
        return "{" + Arrays.stream(jsonElements).collect(Collectors.joining(", ")) + "}";
    }

    /**
     * Changes the given object in place and returns that same object so calls can be chained.
     */
    public JsonObject addJsonProperty(String key, String value, JsonObject jsonToSend){
        jsonToSend.addProperty(key, value);
        return jsonToSend;
    }

    /**
     * Verifies in process through a new WebSocketObject rather than over a socket, copying its
     * latest desktop-mode response into the shared buffer. An empty result is only logged, and ""
     * is returned.
     */
    public String testVerifyInDesktopMode(JsonObject jsonMessage){
        responseMessage.setLength(0);
        WebSocketObject webSocket = new WebSocketObject(true);
        webSocket.verifySimple(jsonMessage);
        responseMessage.append(webSocket.readRecentDesktopModeResponse());

        if (this.responseMessage.length() == 0){
            log.error("Empty verify result.");
        }
        return this.responseMessage.toString();
    }
}
