/*
 * Turns a certificate's key usage bits and extended key usage OIDs into comma separated texts
 * translated from the "Locale.lang" bundle. getKeyUsageString maps set bits to KeyUsage constants
 * by position, and getKeyUsageDescription looks each one up under "KeyUsage.<name>".
 * getExtendedKeyUsageDescription maps known OIDs through EXT_KEY_USAGE_NAMES to keys
 * "ExtendedKeyUsage.<name>" and shows any other OID as is.
 */
package pl.com.dorlalor.utils;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Key usage and extended key usage of a certificate as texts for the user.
 */
public class KeyUsageUtils {

    private static final Logger log = LoggerFactory.getLogger(KeyUsageUtils.class);

    /**
     * Key usage bits in the order of X509Certificate.getKeyUsage().
     */
    public enum KeyUsage {
        /**
         * The ordinal of each constant is its bit index, from digitalSignature at 0 to
         * decipherOnly at 8, so reordering the constants changes what every bit means.
         */
        digitalSignature, nonRepudiation, keyEncipherment, dataEncipherment, keyAgreement, keyCertSign, cRLSign,
        encipherOnly, decipherOnly
    }

    /**
     * Values are key suffixes in the bundle, not display texts.
     */
    private static final Map<String, String> EXT_KEY_USAGE_NAMES = new LinkedHashMap<>();

    static {
        EXT_KEY_USAGE_NAMES.put("1.3.6.1.5.5.7.3.1", "serverAuth");
        EXT_KEY_USAGE_NAMES.put("1.3.6.1.5.5.7.3.2", "clientAuth");
        EXT_KEY_USAGE_NAMES.put("1.3.6.1.5.5.7.3.3", "codeSigning");
        EXT_KEY_USAGE_NAMES.put("1.3.6.1.5.5.7.3.4", "emailProtection");
        EXT_KEY_USAGE_NAMES.put("1.3.6.1.5.5.7.3.8", "timeStamping");
        EXT_KEY_USAGE_NAMES.put("1.3.6.1.5.5.7.3.9", "OCSPSigning");
        EXT_KEY_USAGE_NAMES.put("1.3.6.1.4.1.311.20.2.2", "smartcardLogon");
        EXT_KEY_USAGE_NAMES.put("1.3.6.1.4.1.311.10.3.12", "documentSigning");
        EXT_KEY_USAGE_NAMES.put("2.5.29.37.0", "anyExtendedKeyUsage");
    }

    private KeyUsageUtils() {
    }

    /**
     * Key usages set in the certificate; empty when it has no keyUsage extension.
     */
    public static List<KeyUsage> getKeyUsageString(X509Certificate cert) {
        List<KeyUsage> usages = new ArrayList<>();
        boolean[] bits = cert == null ? null : cert.getKeyUsage();
        if (bits != null) {
            KeyUsage[] values = KeyUsage.values();
            // Bounded by both lengths: an array longer than nine entries has its extra bits
            // ignored. Example: {true, true, false} gives [digitalSignature, nonRepudiation].
            for (int i = 0; i < bits.length && i < values.length; i++) {
                if (bits[i]) {
                    usages.add(values[i]);
                }
            }
        }
        return usages;
    }

    /**
     * usages must not be null. A key missing from the bundle makes getString throw
     * MissingResourceException.
     */
    public static String getKeyUsageDescription(List<KeyUsage> usages) {
        ResourceBundle bundle = ResourceBundle.getBundle("Locale.lang");
        List<String> names = new ArrayList<>();
        for (KeyUsage usage : usages) {
            names.add(bundle.getString("KeyUsage." + usage.name()));
        }
        return String.join(", ", names);
    }

    /**
     * Extended key usages of the certificate separated by ", ", unknown ones as their OID; "" when
     * it has none.
     */
    public static String getExtendedKeyUsageDescription(X509Certificate cert) {
        List<String> oids;
        try {
            oids = cert == null ? null : cert.getExtendedKeyUsage();
        } catch (CertificateParsingException e) {
            // A certificate whose extension cannot be parsed gives the same "" as one without the
            // extension; only a warning is logged.
            log.warn("getExtendedKeyUsageDescription. cannot parse extended key usage: " + e.getMessage());
            return "";
        }
        if (oids == null) {
            return "";
        }
        ResourceBundle bundle = ResourceBundle.getBundle("Locale.lang");
        List<String> names = new ArrayList<>();
        for (String oid : oids) {
            String name = EXT_KEY_USAGE_NAMES.get(oid);
            // Example: "1.3.6.1.5.5.7.3.4" gives the text under
            // "ExtendedKeyUsage.emailProtection", while an OID not in the map is shown as the raw
            // OID.
            names.add(name != null ? bundle.getString("ExtendedKeyUsage." + name) : oid);
        }
        return String.join(", ", names);
    }
}
