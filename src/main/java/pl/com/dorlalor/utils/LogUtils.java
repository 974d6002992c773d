/*
 * Turns values into log text: null becomes "null", a certificate a one-line summary, a date a
 * local time stamp, and anything else its toString.
 */
package pl.com.dorlalor.utils;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Null-safe, readable text of values written to the log.
 */
public class LogUtils {

    private LogUtils() {
    }

    public static String toString(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof X509Certificate) {
            X509Certificate cert = (X509Certificate) value;
            // The serial number is shown in hex (255 becomes "ff"). validTo goes through the Date
            // branch below.
            return "[subject=" + cert.getSubjectX500Principal().getName() + ", issuer="
                    + cert.getIssuerX500Principal().getName() + ", serial=" + cert.getSerialNumber().toString(16)
                    + ", validTo=" + toString(cert.getNotAfter()) + "]";
        }
        if (value instanceof Date) {
            // A new SimpleDateFormat is made on each call because instances of that class are not
            // thread-safe.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return value.toString();
    }
}
