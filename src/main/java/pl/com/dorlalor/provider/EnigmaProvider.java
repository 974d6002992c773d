package pl.com.dorlalor.provider;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.ksp.KspKeyStoreProvider;
import pl.com.dorlalor.provider.impl.UserConfiguration;
import pl.com.dorlalor.utils.OsUtils;

/**
 * Registers the JCA providers the key sources need: BouncyCastle ("BC") always, and the KSP
 * provider on Windows when the CSP/KSP key source is selected. PKCS#11 providers are registered
 * per token when a key store is loaded.
 */
public final class EnigmaProvider {

    private static final Logger log = LoggerFactory.getLogger(EnigmaProvider.class);

    private EnigmaProvider() {
    }

    public static synchronized void register() {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
            log.info("BouncyCastle provider registered");
        }
        if (OsUtils.getOperatingSystmeType() == OsUtils.OSType.Windows
                && UserConfiguration.getInstance().getSelectedType() == UserConfiguration.ProviderType.PROVIDER_TYPE_CSP) {
            KspKeyStoreProvider.ensureRegistered();
        }
    }
}
