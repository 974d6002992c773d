/*
 * Extends CertEntry with a provider type and a provider name, both fixed at construction and
 * passed through unchanged next to the alias and certificate handed to the superclass.
 */
package pl.com.dorlalor.provider.gui.impl;

import java.security.cert.X509Certificate;

public class KspCertEntry extends CertEntry {

    private final String providerType;
    private final String provider;

    public KspCertEntry(String alias, X509Certificate cert, String providerType, String provider){
        super(alias, cert);
        this.providerType = providerType;
        this.provider = provider;
    }

    public String getProviderType() {
        return providerType;
    }

    public String getProvider() {
        return provider;
    }
}
