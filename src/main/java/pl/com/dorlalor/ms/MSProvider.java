/*
 * Abstract base holding a fixed integer provider type and provider name, set once by the
 * constructor and read through getters.
 */
package pl.com.dorlalor.ms;

public abstract class MSProvider {
    protected final int providerType;
    protected final String providerName;

    public MSProvider(int providerType, String providerName) {
        this.providerType = providerType;
        this.providerName = providerName;
    }

    public int getProviderType() {
        return providerType;
    }

    public String getProviderName() {
        return providerName;
    }
}
