/*
 * Loads a native JNI library and declares the native entry points used to list providers and keys,
 * generate keys and self-signed certificates, sign and decrypt with KSP or CSP keys, and read a
 * certificate store through a handle. loadNativeDll must succeed before any native method is
 * called. It copies the library to a temporary file and loads it, from a path named by an
 * environment variable or from a bundled resource chosen by JVM architecture, after which
 * isNativeDllLoaded makes further calls return at once. KeyProvInfo carries a certificate's
 * provider and container details back from getKeyProvInfoByThumbprint.
 */
package pl.com.dorlalor.ksp;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.utils.OsUtils;

public class KspNative {
    private static final Logger log = LoggerFactory.getLogger(KspNative.class);
    /**
     * Set only after System.load returns, so a failed attempt leaves it false and the next
     * loadNativeDll call tries again.
     */
    public static boolean isNativeDllLoaded = false;

    /**
     * A non-empty KSP_NATIVE_JNI_DLL environment variable names a file that is used instead of the
     * bundled library. Otherwise the resource name follows the JVM architecture: x64 selects the
     * _x64 library and every other value the Win32 one. The caller owns the returned stream and
     * must close it.
     */
    private static InputStream getDllInputStream() throws Exception {
        String externalFilePath = System.getenv("KSP_NATIVE_JNI_DLL");
        InputStream in;
        if (externalFilePath != null && !externalFilePath.isEmpty()) {
            in = FileUtils.openInputStream(new File(externalFilePath));
        } else {
            String dllFileName = "kspnativejni_Win32.dll";
            if (OsUtils.getJavaArchitecture() == OsUtils.JavaArch.x64) {
                dllFileName = "kspnativejni_x64.dll";
            }
            in = KspNative.class.getClassLoader().getResourceAsStream(dllFileName);
            // getResourceAsStream reports a missing resource as null; it is turned into an
            // exception here so the message names the file that was looked for.
            if (in == null) {
                throw new Exception("Native DLL not found in resources: " + dllFileName);
            }
        }
        return in;
    }

    /**
     * The library is copied to a file because System.load takes a file path, not a resource
     * stream. createTempFile puts its own unique part between the "temp" prefix and the nanoTime
     * suffix, so each load writes a new file. Errors are logged and rethrown unchanged.
     */
    public static void loadNativeDll() throws Exception {
        if (isNativeDllLoaded) {
            return;
        }
        try {
            File fileOut;
            try (InputStream in = getDllInputStream()) {
                fileOut = File.createTempFile("temp", Long.toString(System.nanoTime()) + ".dll");
                try (OutputStream out = FileUtils.openOutputStream(fileOut)) {
                    IOUtils.copy(in, out);
                }
            }
            // Both streams are closed before System.load, so the copied file is complete when it
            // is loaded. They are closed on failure too.
            // System.load requires an absolute path.
            System.load(fileOut.getAbsolutePath());
            isNativeDllLoaded = true;
            log.info("Loaded KspNative DLL");
        } catch (Exception e) {
            log.error("Failed to load native DLL: {}", e.getMessage(), e);
            throw e;
        }
    }

    // Provider enumeration
    public native KspProvider[] enumProviders() throws Exception;
    
    // Key generation and certificate
    public native KeyGenResult generateKeyAndSelfSignCert(String providerName, String keyName, byte[] subjectName, boolean exportable) throws Exception;
    public native void installCert(byte[] certBytes, String providerName, String containerName, String friendlyName) throws Exception;
    
    // Key operations
    public native String[] enumKeys(String providerName) throws Exception;
    public native byte[] getKeyBlob(String providerName, String keyName, String blobType) throws Exception;
    public native String getKeyProperty(String providerName, String keyName, String propertyName) throws Exception;
    public native boolean deleteKey(String providerName, String keyName) throws Exception;
    public native boolean deleteCertificate(String storeName, String thumbprint) throws Exception;
    
    // Signing and decryption
    public native byte[] signData(String providerName, String keyName, String hashAlgorithm, byte[] data) throws Exception;
    public native byte[] decryptData(String providerName, String keyName, byte[] encryptedData) throws Exception;
    public native byte[] signDataCsp(String providerName, String keyName, String hashAlgorithm, byte[] data) throws Exception;
    public native byte[] decryptDataCsp(String providerName, String keyName, byte[] encryptedData) throws Exception;
    
    // Certificate operations
    public native long openCertStore(String storeName) throws Exception;
    public native CertInfo[] enumCertificates(long certStoreHandle) throws Exception;
    public native byte[] getCertificate(long certStoreHandle, String subject) throws Exception;
    public native byte[] getCertificateByThumbprint(long certStoreHandle, String thumbprint) throws Exception;
    public native String getCertPropertyByThumbprint(long certStoreHandle, String thumbprint, String propertyName) throws Exception;
    /**
     * KspKeyStore reads provider type 0 in the result as KSP and passes the whole object on to
     * KspPrivateKey; a null result means no key is built for that certificate.
     */
    public native KeyProvInfo getKeyProvInfoByThumbprint(long certStoreHandle, String thumbprint) throws Exception;
    public native void freeCertStore(long certStoreHandle) throws Exception;
    /**
     * Holder for a certificate's key location: container and provider names, provider type and key
     * spec. The no-argument constructor and setters let it be filled one field at a time.
     */
    public static class KeyProvInfo {
        private String containerName;
        private String providerName;
        private int providerType;
        private int keySpec;

        public KeyProvInfo() {
        }

        public KeyProvInfo(String containerName, String providerName, int providerType, int keySpec) {
            this.containerName = containerName;
            this.providerName = providerName;
            this.providerType = providerType;
            this.keySpec = keySpec;
        }
        @Override
        public String toString() {
            return "KeyProvInfo{containerName=" + containerName + ", providerName=" + providerName + ", providerType=" + providerType + ", keySpec=" + keySpec + "}";
        }

        public String getContainerName() {
            return this.containerName;
        }

        public String getProviderName() {
            return this.providerName;
        }

        public int getProviderType() {
            return this.providerType;
        }

        public int getKeySpec() {
            return this.keySpec;
        }

        public void setContainerName(String containerName) {
            this.containerName = containerName;
        }

        public void setProviderName(String providerName) {
            this.providerName = providerName;
        }

        public void setProviderType(int providerType) {
            this.providerType = providerType;
        }

        public void setKeySpec(int keySpec) {
            this.keySpec = keySpec;
        }

        /**
         * Equal only when all four fields match, with two null names counting as equal; canEqual
         * lets a subclass refuse equality in both directions.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof KeyProvInfo)) return false;
            KeyProvInfo other = (KeyProvInfo) o;
            if (!other.canEqual(this)) return false;
            if (this.getProviderType() != other.getProviderType()) return false;
            if (this.getKeySpec() != other.getKeySpec()) return false;
            Object this$containerName = this.getContainerName();
            Object other$containerName = other.getContainerName();
            if (this$containerName == null ? other$containerName != null : !this$containerName.equals(other$containerName)) return false;
            Object this$providerName = this.getProviderName();
            Object other$providerName = other.getProviderName();
            if (this$providerName == null ? other$providerName != null : !this$providerName.equals(other$providerName)) return false;
            return true;
        }

        protected boolean canEqual(Object other) {
            return other instanceof KeyProvInfo;
        }

        /**
         * Consistent with equals: combines the same four fields with multiplier 59, using 43 for a
         * null name. Example: type 0, spec 0 and both names null give ((1*59+0)*59+0)*59+43 =
         * 205422, then 205422*59+43 = 12119941.
         */
        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + this.getProviderType();
            result = result * PRIME + this.getKeySpec();
            Object $containerName = this.getContainerName();
            result = result * PRIME + ($containerName == null ? 43 : $containerName.hashCode());
            Object $providerName = this.getProviderName();
            result = result * PRIME + ($providerName == null ? 43 : $providerName.hashCode());
            return result;
        }
    }
   
}
