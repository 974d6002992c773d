package pl.com.dorlalor.secapp.autodiagnose.helpers;

/**
 * The autodiagnosis cannot run or finish.
 */
public class AutodiagnosisException extends Exception {

    private static final long serialVersionUID = 1L;

    public AutodiagnosisException(String message) {
        super(message);
    }
}
