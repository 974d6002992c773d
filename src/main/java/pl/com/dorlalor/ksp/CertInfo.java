/*
 * Carries one certificate's thumbprint, subject, friendly name, encoded bytes, parsed
 * X509Certificate and key provider info, and Lombok @Data adds accessors, equals and hashCode.
 */
package pl.com.dorlalor.ksp;

import java.security.cert.X509Certificate;

import lombok.Data;

@Data
public class CertInfo {
    private String thumbprint;
    private String subject;
    private String friendlyName;
    private byte[] certBytes;
    private X509Certificate cert;
    private KspNative.KeyProvInfo keyProvInfo;

    public CertInfo() {
    }

    public CertInfo(String thumbprint, String subject, String friendlyName, byte[] certBytes) {
        this.thumbprint = thumbprint;
        this.subject = subject;
        this.friendlyName = friendlyName;
        this.certBytes = certBytes;
        // The four-argument form leaves the parsed certificate and provider info null, so they
        // must be filled in later through the Lombok setters.
        this.cert = null;
        this.keyProvInfo = null;
    }

    @Override
    public String toString() {
        return "CertInfo{" +
                "thumbprint=" + thumbprint +
                ", subject=" + subject +
                ", friendlyName=" + friendlyName +
                ", certBytes=" + (certBytes != null ? certBytes.length : 0) +
                ", keyProvInfo=" + (keyProvInfo != null ? "present" : "null") +
                '}';
    }
}
