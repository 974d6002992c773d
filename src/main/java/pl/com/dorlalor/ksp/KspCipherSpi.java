/*
 * Implements a JCE CipherSpi for RSA with PKCS#1 v1.5 padding. Encryption, and decryption with a
 * public key, go to a standard Cipher from the platform providers. Decryption and key unwrapping
 * with a KspPrivateKey go to that key's own decrypt method. engineInit must run first, since it
 * records the mode and key and builds or skips the delegate. engineDoFinal picks its path from
 * those fields. Update calls keep no input, so the whole message must be passed in one doFinal
 * call.
 */
package pl.com.dorlalor.ksp;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class KspCipherSpi extends CipherSpi {
    public KspCipherSpi() throws Exception {
    }
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";

    private int opmode;      // Saved during init
    /**
     * The key from the last init, which selects the decrypt and unwrap paths and sizes the output.
     */
    private Key operationKey;
    /**
     * Null after decrypt-mode init with a KspPrivateKey, and otherwise rebuilt on every init.
     */
    private Cipher delegatingCipher;

    @Override
    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        // RSA не поддерживает режимы, игнорируем
    }

    @Override
    protected void engineSetPadding(String padding) throws NoSuchPaddingException {
        // Проверяем поддерживаемый padding
        if (!(padding.equalsIgnoreCase("PKCS1Padding") || padding.equalsIgnoreCase("PKCS1"))) {
            throw new NoSuchPaddingException("Only PKCS1Padding is supported");
        }
    }

    @Override
    protected int engineGetBlockSize() {
        return 0; // RSA не блочный
    }

    @Override
    protected int engineGetOutputSize(int inputLen) {
        // Размер вывода — размер ключа в байтах (например, 256 для RSA 2048). A KSP key without
        // a certificate has no modulus, and 256 is assumed for it.
        if (operationKey instanceof RSAKey && ((RSAKey) operationKey).getModulus() != null) {
            // Rounds the modulus bit length up to whole bytes: 2048 bits gives (2048 + 7) / 8 =
            // 256, and 1025 bits gives 1032 / 8 = 129.
            return (((RSAKey) operationKey).getModulus().bitLength() + 7) / 8;
        }
        return 256;
    }

    @Override
    protected byte[] engineGetIV() {
        return null; // RSA не использует IV
    }

    @Override
    protected AlgorithmParameters engineGetParameters() {
        return null; // RSA не использует параметры
    }

    @Override
    protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        this.opmode = opmode;
        this.operationKey = key;

        try {
            delegatingCipher = Cipher.getInstance(TRANSFORMATION);

            // Other modes, such as unwrap, skip both branches and leave the delegate created but
            // not initialized, and engineUnwrap works from operationKey alone.
            if (opmode == Cipher.ENCRYPT_MODE) {
                // Для шифрования можно использовать только PublicKey
                if (key instanceof PublicKey) {
                    delegatingCipher.init(Cipher.ENCRYPT_MODE, key);
                } else {
                    throw new InvalidKeyException("For encryption, key must be a PublicKey");
                }
            } else if (opmode == Cipher.DECRYPT_MODE) {
                // Для дешифрования используется KspPrivateKey, либо PublicKey для тестов
                if (key instanceof KspPrivateKey) {
                    // Для KspPrivateKey используем внутреннюю логику, не делегируем к стандартному Cipher,
                    // поэтому delegatingCipher оставляем null
                    delegatingCipher = null;
                } else if (key instanceof PublicKey) {
                    // Для тестирования можно использовать PublicKey (хотя для дешифрования это не имеет смысла)
                    // но это позволит тестам работать
                    delegatingCipher.init(Cipher.DECRYPT_MODE, key);
                } else {
                    throw new InvalidKeyException("For decryption with non-KSP key, key must be a PublicKey (used for testing)");
                }
            }
        } catch (Exception e) {
            // An InvalidKeyException is rethrown unchanged, while other failures, such as a
            // missing RSA provider, are wrapped with their message.
            if (e instanceof InvalidKeyException) {
                throw (InvalidKeyException) e;
            }
            throw new InvalidKeyException("Failed to initialize cipher: " + e.getMessage(), e);
        }
    }

    @Override
    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException {
        // RSA не использует параметры
        engineInit(opmode, key, random);
    }

    @Override
    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException {
        // RSA не использует параметры
        engineInit(opmode, key, random);
    }

    @Override
    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        // RSA не поддерживает частичное шифрование, возвращаем null
        return null;
    }

    @Override
    protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) {
        // RSA не поддерживает частичное шифрование
        return 0;
    }

    @Override
    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException, BadPaddingException {
        // An empty or null input fails with IllegalArgumentException rather than a cipher
        // exception.
        if (input == null || inputLen == 0) {
            throw new IllegalArgumentException("Input data is empty");
        }

        // Copies just the requested slice, so the delegate and the KSP key see only inputLen
        // bytes.
        byte[] inputData = Arrays.copyOfRange(input, inputOffset, inputOffset + inputLen);

        if (opmode == Cipher.ENCRYPT_MODE) {
            if (delegatingCipher != null) {
                return delegatingCipher.doFinal(inputData);
            } else {
                throw new UnsupportedOperationException("Encryption with KSP private key not supported");
            }
        } else if (opmode == Cipher.DECRYPT_MODE) {
            // The KSP key is checked before the delegate, which is null on that path anyway.
            if (operationKey instanceof KspPrivateKey) {
                try {
                    KspPrivateKey kspPrivateKey = (KspPrivateKey) operationKey;
                    return kspPrivateKey.decrypt(inputData);
                } catch (Exception e) {
                    // Any decrypt failure becomes BadPaddingException carrying only the message,
                    // with no cause attached.
                    throw new BadPaddingException("Decryption failed: " + e.getMessage());
                }
            } else if (delegatingCipher != null) {
                return delegatingCipher.doFinal(inputData);
            } else {
                throw new IllegalArgumentException("Unsupported key type for decryption");
            }
        } else {
            // Also reached when doFinal runs before any init, because opmode still holds 0.
            throw new IllegalArgumentException("Unknown operation mode");
        }
    }

    @Override
    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws IllegalBlockSizeException, BadPaddingException {
        byte[] result = engineDoFinal(input, inputOffset, inputLen);
        // Copies the result to outputOffset and returns its length, or returns 0 when no output
        // array is given.
        if (result != null && output != null) {
            System.arraycopy(result, 0, output, outputOffset, result.length);
            return result.length;
        }
        return 0;
    }

    @Override
    protected Key engineUnwrap(byte[] wrappedKey, String algorithm, int keyType) throws NoSuchAlgorithmException, InvalidKeyException {
        // Only the stored key is checked, and the opmode passed to init is not.
        if (!(operationKey instanceof KspPrivateKey)) {
            throw new InvalidKeyException("Only KspPrivateKey is supported for unwrap");
        }

        try {
            // Используем приватный ключ для расшифровки
            KspPrivateKey kspPrivateKey = (KspPrivateKey) operationKey;
            // The decrypted bytes become the key material as they are. For example, a 256-byte
            // wrapped block holding 32 bytes yields a 32-byte SecretKeySpec under the requested
            // algorithm name, and keyType is ignored.
            byte[] decrypted = kspPrivateKey.decrypt(wrappedKey);
            // Дешифрованные байты считаются ключом указанного алгоритма
            return new SecretKeySpec(decrypted, algorithm);
        } catch (Exception e) {
            throw new InvalidKeyException("Failed to unwrap key: " + e.getMessage(), e);
        }
    }

    @Override
    protected byte[] engineWrap(Key key) throws IllegalBlockSizeException, InvalidKeyException {
        // Обёртка ключей (wrap) не поддерживается
        throw new UnsupportedOperationException("Key wrapping not supported");
    }
}
