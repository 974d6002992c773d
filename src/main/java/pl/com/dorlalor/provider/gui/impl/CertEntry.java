package pl.com.dorlalor.provider.gui.impl;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

/**
 * A certificate offered in CertificateSelectDialog; the dialog marks the chosen entry as selected.
 */
public class CertEntry {

    /**
     * The same format KeyManager stores for a selected certificate's validity.
     */
    private static final String DATE_FORMAT = "dd/MM/yyyy HH:mm:ss";

    private final String alias;
    private final X509Certificate cert;
    private boolean selected = false;

    public CertEntry(String alias, X509Certificate cert) {
        this.alias = alias;
        this.cert = cert;
    }

    public String getAlias() {
        return alias;
    }

    public X509Certificate getCert() {
        return cert;
    }

    /**
     * Subject DN with ", " between its parts, e.g. "CN=Jan Kowalski, O=Firma".
     */
    public String getSubject() {
        return cert.getSubjectDN().getName();
    }

    public String getIssuer() {
        return cert.getIssuerDN().getName();
    }

    /**
     * Serial number in hex.
     */
    public String getSerialNumber() {
        return cert.getSerialNumber().toString(16);
    }

    public String getShortValidityFrom() {
        return new SimpleDateFormat(DATE_FORMAT).format(cert.getNotBefore());
    }

    public String getShortValidToDate() {
        return new SimpleDateFormat(DATE_FORMAT).format(cert.getNotAfter());
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
