/*
 * Specializes MSProvider for CSP providers, passing type and name unchanged.
 */
package pl.com.dorlalor.csp;

import pl.com.dorlalor.ms.MSProvider;

public class CspProvider extends MSProvider {

    public CspProvider(int providerType, String providerName) {
        super(providerType, providerName);
    }

}
