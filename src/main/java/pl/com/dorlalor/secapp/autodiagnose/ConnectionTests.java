package pl.com.dorlalor.secapp.autodiagnose;

import java.util.List;

import javafx.util.Pair;

import pl.com.dorlalor.provider.impl.UserConfiguration;
import pl.com.dorlalor.secapp.autodiagnose.helpers.AutodiagnosisException;

/**
 * Checks that the plain and the secure WebSocket port answer. The checks come with the
 * autodiagnosis work; until then the run ends with an AutodiagnosisException saying so.
 */
public class ConnectionTests {

    private final String servletPath;
    private final int plainPort;
    private final int securePort;

    public ConnectionTests(String servletPath, int plainPort, int securePort) {
        this.servletPath = servletPath;
        this.plainPort = plainPort;
        this.securePort = securePort;
    }

    public List<Pair<String, Boolean>> positiveTests(UserConfiguration.Language language) throws AutodiagnosisException {
        throw new AutodiagnosisException("Autodiagnosis is not available yet.");
    }
}
