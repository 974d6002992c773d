/*
 * Declares native methods that list providers, generate a key with a self-signed certificate, and
 * install a certificate, plus loadNativeDll, which must succeed before any of them runs. It copies
 * the library to a temp file and loads it with System.load. The source is the CSP_NATIVE_JNI_DLL
 * path, or else a bundled resource chosen by JVM architecture.
 */
package pl.com.dorlalor.csp;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.ksp.KspNative;
import pl.com.dorlalor.utils.OsUtils;

public class CspNative {

    private static final Logger log = LoggerFactory.getLogger(CspNative.class);
    /**
     * Set only after System.load succeeds, so a failed load can be retried by calling again.
     */
    public static boolean isNativeDllLoaded = false;

    /**
     * Calling these before loadNativeDll has loaded the library makes the JVM throw
     * UnsatisfiedLinkError.
     */
    public native CspProvider[] enumProviders() throws Exception;
    public native CspKeyGenResult generateKeyAndSelfSignCert(String providerName, String keyName, byte[] subjectName) throws Exception;
    public native void installCert(byte[] certificate, String providerName, String containerName, String friendlyName) throws  Exception;

    private static InputStream getDllInputStream() throws Exception {
        String externalFilePath =  System.getenv("CSP_NATIVE_JNI_DLL");
        InputStream in;
        if (externalFilePath == null || externalFilePath.isEmpty()) {
            String dllFileName = "cspnativejni_Win32.dll";
            // Only an x64 JVM gets the x64 build; every other architecture gets the Win32 one.
            if (OsUtils.getJavaArchitecture() == OsUtils.JavaArch.x64) {
                dllFileName = "cspnativejni_x64.dll";
            }
            in = KspNative.class.getClassLoader().getResourceAsStream(dllFileName);
            if (in == null) {
                throw new Exception("Native DLL not found in resources: " + dllFileName);
            }
        } else {
            in = FileUtils.openInputStream(new File(externalFilePath));
        }
        return in;
    }

    public static void loadNativeDll() throws Exception {
        if (isNativeDllLoaded) {
            return;
        }
        try {
            File fileOut;
            try (InputStream in = getDllInputStream()) {
                // createTempFile adds its own unique part to the nanoTime suffix.
                fileOut = File.createTempFile("temp", Long.toString(System.nanoTime()) + ".dll");
                try (OutputStream out = FileUtils.openOutputStream(fileOut)) {
                    IOUtils.copy(in, out);
                }
            }
            // Both streams are closed before System.load, so the copy is complete on disk. They
            // are closed on failure too.
            System.load(fileOut.getAbsolutePath());
            isNativeDllLoaded = true;
            log.info("Loaded CspNative DLL");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw e;
        }
    }
}
