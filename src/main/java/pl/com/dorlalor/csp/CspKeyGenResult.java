/*
 * Holds what CspNative.generateKeyAndSelfSignCert returns: the certificate bytes and the name of
 * the container that holds the key. The array is stored and returned as given, without a copy.
 */
package pl.com.dorlalor.csp;

public class CspKeyGenResult {
    private byte[] certificate;
    private String containerName;

    public CspKeyGenResult() { }
    public CspKeyGenResult(byte[] certificate, String containerName) {
        this.certificate = certificate;
        this.containerName = containerName;
    }

    public byte[] getCertificate() {
        return certificate;
    }
    public void setCertificate(byte[] certificate) { this.certificate = certificate; }
    public String getContainerName() {
        return containerName;
    }
    public void setContainerName(String containerName) { this.containerName = containerName; }
}
