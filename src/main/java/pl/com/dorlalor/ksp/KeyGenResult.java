/*
 * Pairs the certificate bytes produced by key generation with the container name, and the empty
 * constructor leaves both null until the Lombok setters fill them.
 */
package pl.com.dorlalor.ksp;

import lombok.Getter;
import lombok.Setter;

/**
 * Klasa zawierająca wynik operacji generowania klucza
 */
@Getter
@Setter
public class KeyGenResult {
    private byte[] certificate;
    private String containerName;   // Nazwa kontenera

    public KeyGenResult() {
    }

    public KeyGenResult(byte[] certificate, String containerName) {
        this.certificate = certificate;
        this.containerName = containerName;
    }
}
