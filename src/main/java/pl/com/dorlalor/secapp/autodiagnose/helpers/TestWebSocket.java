package pl.com.dorlalor.secapp.autodiagnose.helpers;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketClose;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketError;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketMessage;
import org.eclipse.jetty.websocket.api.annotations.WebSocket;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client endpoint of TestConnectionManager. Each text message is appended to the shared builder,
 * then whoever waits on the session is woken; a close or an error wakes it too, so the sender
 * never waits for a reply that cannot come.
 */
@WebSocket
public class TestWebSocket {
    private static final Logger log = LoggerFactory.getLogger(TestWebSocket.class);

    private final StringBuilder response;

    public TestWebSocket(StringBuilder response) {
        this.response = response;
    }

    @OnWebSocketMessage
    public void onMessage(Session session, String message) {
        synchronized (session) {
            response.append(message);
            session.notifyAll();
        }
    }

    @OnWebSocketClose
    public void onClose(Session session, int statusCode, String reason) {
        synchronized (session) {
            session.notifyAll();
        }
    }

    @OnWebSocketError
    public void onError(Session session, Throwable error) {
        log.error("Test connection error: " + error.getMessage());
        synchronized (session) {
            session.notifyAll();
        }
    }
}
