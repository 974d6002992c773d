package pl.com.dorlalor.secapp.utils;

import com.talronor.security.eclo.ws.wersigncrypt.ws.SopelStatus;

import java.util.ResourceBundle;

/**
 * Texts for the results of the verification service.
 */
public class VerificationUtils {

    /**
     * The translation under "VerificationError." plus the status name, or the status name itself
     * when there is none.
     */
    public static String getVerificationOperationErrorMsg(SopelStatus status) {
        if (status == null) {
            return "";
        }
        ResourceBundle bundle = ResourceBundle.getBundle("serverstatusform");
        String key = "VerificationError." + status.name();
        return bundle.containsKey(key) ? bundle.getString(key) : status.name();
    }
}
