package pl.com.dorlalor.secapp.autodiagnose;

import java.util.List;

import javafx.util.Pair;

import javax.swing.SwingWorker;

import pl.com.dorlalor.provider.impl.UserConfiguration;
import pl.com.dorlalor.secapp.autodiagnose.helpers.AutodiagnosisException;

/**
 * Signs and verifies through the WebSocket interface, with requests that must fail and requests
 * that must succeed. The checks come with the autodiagnosis work; until then the run ends with an
 * AutodiagnosisException saying so.
 */
public class CryptoTests {

    private final String servletPath;
    private final int plainPort;
    private final int securePort;

    public CryptoTests(String servletPath, int plainPort, int securePort) {
        this.servletPath = servletPath;
        this.plainPort = plainPort;
        this.securePort = securePort;
    }

    public List<Pair<String, Boolean>> negativeTests(UserConfiguration.Language language, SwingWorker<Void, Void> worker) throws AutodiagnosisException {
        throw new AutodiagnosisException("Autodiagnosis is not available yet.");
    }

    public List<Pair<String, Boolean>> positiveTests(UserConfiguration.Language language, SwingWorker<Void, Void> worker) throws AutodiagnosisException {
        throw new AutodiagnosisException("Autodiagnosis is not available yet.");
    }
}
