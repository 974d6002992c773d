/*
 * Implements a JCA signature engine that collects all updated bytes in memory. On sign it hands
 * them with the chosen hash name to a KspPrivateKey. On verify it checks them with the
 * BouncyCastle RSA signature for that hash. Each init clears the other key and both buffers, so
 * the engine is only ever in one mode. Updates go to the buffer of the mode whose key is set. The
 * nested subclasses only fix the hash name, giving each a no-argument constructor.
 */
package pl.com.dorlalor.ksp;

import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureSpi;

public class KspSignature extends SignatureSpi {
   
    private PrivateKey privateKey;
    private PublicKey publicKey;
    /**
     * Bytes collected for signing since the last init or sign; null until the first update, then
     * grown on each update.
     */
    private byte[] dataToSign;
    /**
     * Bytes collected for verification since the last init or verify; null until the first update,
     * reset after every verify.
     */
    private byte[] dataToVerify;
    /**
     * Hash name prefix such as "SHA256"; at verify it is joined to "SHA256withRSA", while for
     * signing it goes unchanged to KspPrivateKey.sign.
     */
    private final String hashAlgorithm;
    
    public KspSignature() {
        this("SHA256"); // Domyślnie SHA256
    }
    
    public KspSignature(String hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
    }
    
    // Klasy wewnętrzne dla różnych algorytmów haszowania
    public static class SHA1 extends KspSignature {
        public SHA1() {
            super("SHA1");
        }
    }
    
    public static class SHA256 extends KspSignature {
        public SHA256() {
            super("SHA256");
        }
    }
    
    public static class SHA384 extends KspSignature {
        public SHA384() {
            super("SHA384");
        }
    }
    
    public static class SHA512 extends KspSignature {
        public SHA512() {
            super("SHA512");
        }
    }
    
    @Override
    protected void engineInitSign(PrivateKey privateKey) {
        // engineSign casts to KspPrivateKey, so any other key type is rejected here with a
        // RuntimeException rather than failing later at sign time.
        if (!(privateKey instanceof KspPrivateKey)) {
            throw new RuntimeException("Only KspPrivateKey is supported");
        }
        this.privateKey = privateKey;
        // Clearing the public key puts the engine in sign mode, and dropping both buffers discards
        // bytes left from an earlier session.
        this.publicKey = null;
        this.dataToSign = null;
        this.dataToVerify = null;
    }
    
    @Override
    protected void engineInitVerify(PublicKey publicKey) {
        // Any PublicKey type is accepted here; whether BouncyCastle can use it only shows at
        // engineVerify, where the failure is wrapped in a RuntimeException.
        this.publicKey = publicKey;
        this.privateKey = null;
        this.dataToSign = null;
        this.dataToVerify = null;
    }
    
    @Override
    protected void engineUpdate(byte b) {
        // Sign mode is checked first; with neither key set, as before any init, the byte is
        // silently dropped.
        if (privateKey != null) {
            // Dla podpisywania
            if (dataToSign == null) {
                dataToSign = new byte[] { b };
            } else {
                // Each byte costs a full copy: a 3-byte buffer plus b becomes a new 4-byte array
                // holding the old 3 bytes, then b at index 3.
                byte[] newData = new byte[dataToSign.length + 1];
                System.arraycopy(dataToSign, 0, newData, 0, dataToSign.length);
                newData[dataToSign.length] = b;
                dataToSign = newData;
            }
        } else if (publicKey != null) {
            // Dla weryfikacji
            if (dataToVerify == null) {
                dataToVerify = new byte[] { b };
            } else {
                byte[] newData = new byte[dataToVerify.length + 1];
                System.arraycopy(dataToVerify, 0, newData, 0, dataToVerify.length);
                newData[dataToVerify.length] = b;
                dataToVerify = newData;
            }
        }
    }
    
    @Override
    protected void engineUpdate(byte[] b, int off, int len) {
        // off and len are not checked here; System.arraycopy throws IndexOutOfBoundsException if
        // the range lies outside b.
        if (privateKey != null) {
            // Dla podpisywania
            if (dataToSign == null) {
                dataToSign = new byte[len];
                System.arraycopy(b, off, dataToSign, 0, len);
            } else {
                // With 10 bytes buffered and off=2, len=4, the new array has 14 bytes: the old
                // ones at 0..9 and b[2..5] at 10..13.
                byte[] newData = new byte[dataToSign.length + len];
                System.arraycopy(dataToSign, 0, newData, 0, dataToSign.length);
                System.arraycopy(b, off, newData, dataToSign.length, len);
                dataToSign = newData;
            }
        } else if (publicKey != null) {
            // Dla weryfikacji
            if (dataToVerify == null) {
                dataToVerify = new byte[len];
                System.arraycopy(b, off, dataToVerify, 0, len);
            } else {
                byte[] newData = new byte[dataToVerify.length + len];
                System.arraycopy(dataToVerify, 0, newData, 0, dataToVerify.length);
                System.arraycopy(b, off, newData, dataToVerify.length, len);
                dataToVerify = newData;
            }
        }
    }
    
    @Override
    protected byte[] engineSign() {
        // Also thrown after engineInitVerify, which clears the private key.
        if (privateKey == null) {
            throw new RuntimeException("Private key not initialized");
        }
        
        try {
            // dataToSign is still null if no update came after init, and is passed on as is. It is
            // cleared after signing, so the next signature covers only the data updated after it.
            // Every failure is wrapped in a RuntimeException with the cause kept.
            return ((KspPrivateKey) privateKey).sign(dataToSign, hashAlgorithm);
        } catch (Exception e) {
            throw new RuntimeException("Failed to sign: " + e.getMessage(), e);
        } finally {
            dataToSign = null;
        }
    }
    
    @Override
    protected boolean engineVerify(byte[] sigBytes) {
        if (publicKey == null) {
            throw new RuntimeException("Public key not initialized");
        }
        
        try {
            // Użyj standardowej weryfikacji BouncyCastle
            Signature bcVerify = Signature.getInstance(hashAlgorithm + "withRSA", "BC");
            bcVerify.initVerify(publicKey);
            // No update since init means empty data. The buffer is cleared for the next check.
            if (dataToVerify != null) {
                bcVerify.update(dataToVerify);
            }
            // A signature that simply does not match gives false; a malformed one can throw
            // SignatureException instead, which becomes a RuntimeException.
            return bcVerify.verify(sigBytes);
        } catch (Exception e) {
            throw new RuntimeException("Failed to verify: " + e.getMessage(), e);
        } finally {
            dataToVerify = null;
        }
    }
    
    @Override
    protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
        // No algorithm parameters are supported, so both the set and get paths always throw.
        throw new InvalidParameterException("Parameters not supported");
    }
    
    @Override
    protected Object engineGetParameter(String param) throws InvalidParameterException {
        throw new InvalidParameterException("Parameters not supported");
    }
}
