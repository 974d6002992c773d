package pl.com.dorlalor.ksp;

import pl.com.dorlalor.ms.MSProvider;

/**
 * Element type returned by KspNative.enumProviders; the native code passes type 0 (KSP).
 */
public class KspProvider extends MSProvider {

    public KspProvider(int providerType, String providerName) {
        super(providerType, providerName);
    }

}
