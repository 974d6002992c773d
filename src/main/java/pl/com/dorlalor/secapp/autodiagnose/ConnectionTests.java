/*
 * Builds one getversion request and sends it to the plain port without SSL and to the secure port
 * with SSL, through a TestConnectionManager rooted at the servlet path. Each attempt yields a
 * localized label and a pass flag that is true only when the server's first JSON answer has type
 * "result". Any exception while sending or parsing is logged and counts as a failure. The static
 * helpers for the bundle, the text lookup and the request round trip are also used by CryptoTests,
 * which reads replies the same way.
 */
package pl.com.dorlalor.secapp.autodiagnose;

import com.google.gson.JsonObject;
import com.google.gson.JsonStreamParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.util.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.provider.impl.UserConfiguration;
import pl.com.dorlalor.secapp.autodiagnose.helpers.AutodiagnosisException;
import pl.com.dorlalor.secapp.autodiagnose.helpers.TestConnectionManager;
import pl.com.dorlalor.secapp.utils.CommonUtils;

/**
 * Checks that the plain (ws://) and the secure (wss://) WebSocket port answer a getversion request.
 */
public class ConnectionTests {
    private static final Logger log = LoggerFactory.getLogger(ConnectionTests.class);

    private final String servletPath;
    private final int plainPort;
    private final int securePort;

    public ConnectionTests(String servletPath, int plainPort, int securePort) {
        this.servletPath = servletPath;
        this.plainPort = plainPort;
        this.securePort = securePort;
    }

    /**
     * Returns two pairs in a fixed order, ws first and then wss. A port that does not answer makes
     * its pair false instead of throwing; only a missing or unfillable text raises
     * AutodiagnosisException.
     */
    public List<Pair<String, Boolean>> positiveTests(UserConfiguration.Language language) throws AutodiagnosisException {
        ResourceBundle bundle = bundle(language);
        TestConnectionManager client = new TestConnectionManager("/" + servletPath);
        // One request object serves both ports; answer only serializes it and reads its type, so
        // the second send gets the same content.
        JsonObject request = client.addJsonProperty("type", "getversion", new JsonObject());
        List<Pair<String, Boolean>> results = new ArrayList<>();
        results.add(CommonUtils.createPair(text(bundle, "ServerStatusForm.autodiagnose.test.port", "ws", String.valueOf(plainPort)),
                "result".equals(answerType(client, request, false, plainPort))));
        results.add(CommonUtils.createPair(text(bundle, "ServerStatusForm.autodiagnose.test.port", "wss", String.valueOf(securePort)),
                "result".equals(answerType(client, request, true, securePort))));
        return results;
    }

    /**
     * The texts in the language in use; NOTSET is the default locale's.
     */
    static ResourceBundle bundle(UserConfiguration.Language language) {
        // EN maps to English and PL to Polish (Poland); every other value falls to the JVM default
        // locale.
        Locale locale = language == UserConfiguration.Language.EN ? Locale.ENGLISH
                : language == UserConfiguration.Language.PL ? Locale.forLanguageTag("pl-PL") : Locale.getDefault();
        // The no-fallback control stops the lookup from sliding to the default locale's bundle.
        // For example, EN on a machine whose default locale is Polish tries only the English
        // candidates and then the base serverstatusform bundle.
        return ResourceBundle.getBundle("serverstatusform", locale,
                ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT));
    }

    static String text(ResourceBundle bundle, String key, String... params) throws AutodiagnosisException {
        try {
            // Any failure, such as a missing key or a parameter that cannot be filled, is wrapped
            // into the checked AutodiagnosisException carrying only the message, so it propagates
            // out of the test methods.
            return CommonUtils.setTextBundleParameters(bundle.getString(key), params);
        } catch (Exception e) {
            throw new AutodiagnosisException(e.getMessage());
        }
    }

    /**
     * The type of the server's first answer ("result" or "error"), or null when the port does not
     * answer.
     */
    static String answerType(TestConnectionManager client, JsonObject request, boolean ssl, int port) {
        JsonObject answer = answer(client, request, ssl, port);
        // A non-null answer is reduced to its type string, which callers compare with "result" or
        // "error".
        return answer != null ? answer.get("type").getAsString() : null;
    }

    static JsonObject answer(TestConnectionManager client, JsonObject request, boolean ssl, int port) {
        try {
            // JsonStreamParser reads only the first JSON value of the reply, so anything after it
            // is ignored. An empty reply, a non-object value or a send failure throws and lands in
            // the catch.
            JsonObject answer = new JsonStreamParser(client.sendJsonMessage(request.toString(), ssl, port)).next().getAsJsonObject();
            log.info("Self-test " + request.get("type") + " on port " + port + ": " + answer.get("type"));
            return answer;
        } catch (Exception e) {
            // Every failure collapses to null, which answerType and the crypto checks both treat
            // as a failed test.
            log.error("Self-test " + request.get("type") + " on port " + port + " failed: " + e);
            return null;
        }
    }
}
