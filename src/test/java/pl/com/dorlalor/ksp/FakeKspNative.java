/*
 * A test KspNative kept in memory that needs no native library. add registers a certificate under
 * its hex thumbprint together with its key container. enumCertificates and
 * getKeyProvInfoByThumbprint then return it. Key pairs come from addKey or
 * generateKeyAndSelfSignCert, and signData looks them up by container name. installCert records
 * each container in installed, or throws while failInstall is set. inject sets private or static
 * fields by reflection so tests can put this object into the code under test.
 */
package pl.com.dorlalor.ksp;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.x509.KeyUsage;

import pl.com.dorlalor.provider.impl.PkiUtils;
import pl.com.dorlalor.provider.impl.TestPki;

/**
 * Stands in for the Windows key store and its provider (the native library exists on Windows
 * only): certificates with friendly names and key containers, keys made in software.
 */
public class FakeKspNative extends KspNative {

    public static final String PROVIDER = "Microsoft Software Key Storage Provider";

    private final List<CertInfo> store = new ArrayList<>();
    private final Map<String, String> containers = new HashMap<>();
    private final Map<String, KeyPair> keys = new HashMap<>();
    /** container of each certificate installed, in turn */
    public final List<String> installed = new ArrayList<>();
    public boolean failInstall;

    public void add(X509Certificate cert, String friendlyName, String container) throws Exception {
        // Entries are keyed by the hex thumbprint, so getKeyProvInfoByThumbprint finds a container
        // only when asked with that same format.
        String thumbprint = PkiUtils.getCertThumbprint(cert, PkiUtils.ThumbprintFormat.Hex);
        store.add(new CertInfo(thumbprint, cert.getSubjectX500Principal().getName(), friendlyName, cert.getEncoded()));
        containers.put(thumbprint, container);
    }

    public void addKey(String container, KeyPair keyPair) {
        keys.put(container, keyPair);
    }

    /** Puts value in the named field of target (a Class for a static field). */
    public static void inject(Object target, String field, Object value) throws Exception {
        // A Class target means a static field, which is why null is passed as the instance.
        // getDeclaredField finds only fields declared by that exact class, not inherited ones.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target instanceof Class ? null : target, value);
    }

    @Override
    public long openCertStore(String storeName) {
        // The returned handle is never checked by the other methods of this class.
        return 1;
    }

    @Override
    public CertInfo[] enumCertificates(long certStoreHandle) {
        // New CertInfo objects are built on each call from the stored entries.
        return store.stream().map(c -> new CertInfo(c.getThumbprint(), c.getSubject(), c.getFriendlyName(), c.getCertBytes()))
                .toArray(CertInfo[]::new);
    }

    @Override
    public KeyProvInfo getKeyProvInfoByThumbprint(long certStoreHandle, String thumbprint) {
        // An unknown thumbprint still returns a KeyProvInfo, with a null container.
        return new KeyProvInfo(containers.get(thumbprint), PROVIDER, 0, 0);
    }

    @Override
    public void freeCertStore(long certStoreHandle) {
    }

    @Override
    public KspProvider[] enumProviders() {
        return new KspProvider[] { new KspProvider(0, PROVIDER) };
    }

    @Override
    public KeyGenResult generateKeyAndSelfSignCert(String providerName, String keyName, byte[] subjectName, boolean exportable)
            throws Exception {
        KeyPair keyPair = TestPki.rsa();
        // Container names get the current key count as a suffix: "myKey" with two keys stored
        // becomes "myKey-2".
        String container = keyName + "-" + keys.size();
        keys.put(container, keyPair);
        // The subject name arrives as UTF-16LE bytes and is decoded before the certificate is
        // issued.
        String subject = new String(subjectName, "UTF-16LE");
        return new KeyGenResult(new TestPki().issue(subject, keyPair.getPublic(), 0, 365, KeyUsage.digitalSignature, true)
                .getEncoded(), container);
    }

    @Override
    public void installCert(byte[] certBytes, String providerName, String containerName, String friendlyName) throws Exception {
        // Lets tests drive the error path; a failed call records nothing in installed.
        if (failInstall) {
            throw new Exception("installCert failed");
        }
        installed.add(containerName);
    }

    @Override
    public byte[] signData(String providerName, String keyName, String hashAlgorithm, byte[] data) throws Exception {
        // Example: hashAlgorithm "SHA256" selects "SHA256withRSA" from the SunRsaSign provider.
        // keyName must be a container present in keys.
        Signature signature = Signature.getInstance(hashAlgorithm + "withRSA", "SunRsaSign");
        signature.initSign(keys.get(keyName).getPrivate());
        signature.update(data);
        return signature.sign();
    }
}
