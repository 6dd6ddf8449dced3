/*
 * Encrypts and decrypts strings with AES in CBC mode and returns ciphertext as Base64. The key is
 * rebuilt on every call: the secret is hashed with SHA-1, the digest is Base64-encoded into chars,
 * and those chars go through PBKDF2 with the salt to give the AES key bytes. CryptoConfig.create
 * fills in the fixed parameters, and AesCrypto.create adds the random source and IV spec that both
 * encrypt and decrypt require.
 */
package app.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Crypt/Decrypt Strings API.
 */
public class AesCrypto {

    public final CryptoConfig config;

    public AesCrypto(CryptoConfig config, BackgroundTask task) {
        this.config = config;
    }

    /**
     * Returns null only when the PRNG algorithm is unavailable; a null iv throws from
     * CryptoConfig.create instead.
     */
    public static AesCrypto create(String secretKey, String salt, byte[] iv) {
        try {
            CryptoConfig config = CryptoConfig.create(secretKey, salt, iv);
            config.random = SecureRandom.getInstance(config.prngAlgorithm);
            // The same IV spec is used for every encrypt and decrypt, so decryption needs the IV
            // that was used to encrypt.
            config.ivSpec = new IvParameterSpec(config.iv);
            return new AesCrypto(config, null);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String encrypt(String plainText) {
        try {
            if (plainText == null) {
                return null;
            }
            // The key is derived again on each call, so one call costs one digest plus one PBKDF2
            // run.
            SecretKey key = deriveKey(deriveKeyChars(config.secret));
            byte[] clear = plainText.getBytes(config.charsetName);
            Cipher cipher = Cipher.getInstance(config.transformation);
            cipher.init(Cipher.ENCRYPT_MODE, key, config.ivSpec, config.random);
            byte[] cipherBytes = cipher.doFinal(clear);
            // Base64.DEFAULT is also used by decrypt, so whatever line breaks it adds are accepted
            // when decoding.
            return Base64.encodeToString(cipherBytes, config.base64Flags);
        } catch (Throwable t) {
            // Checked exceptions such as BadPaddingException from a wrong key reach the caller
            // unwrapped; the throw keyword only tells the compiler the method ends here.
            throw sneakyThrow(t);
        }
    }

    public final char[] deriveKeyChars(final String secret) throws
            UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest digester;
        digester = MessageDigest.getInstance(config.digestAlgorithm);
        digester.update(secret.getBytes(config.charsetName));
        // The 20-byte SHA-1 digest becomes 27 Base64 digits with padding dropped; these
        // characters, not the raw digest bytes, serve as the PBKDF2 password.
        return Base64.encodeToString(digester.digest(), Base64.NO_PADDING).toCharArray();
    }

    public String decrypt(String encrypted) {
        try {
            if (encrypted == null) {
                return null;
            }
            byte[] ciphertextBytes = Base64.decode(encrypted, config.base64Flags);
            SecretKey key = deriveKey(deriveKeyChars(config.secret));
            Cipher cipher = Cipher.getInstance(config.transformation);
            cipher.init(Cipher.DECRYPT_MODE, key, config.ivSpec, config.random);
            byte[] clearBytes = cipher.doFinal(ciphertextBytes);
            // Bytes are turned into text with the platform default charset.
            return new String(clearBytes);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final SecretKey deriveKey(char[] secret) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeyFactory factory =
                SecretKeyFactory.getInstance(config.keyFactoryAlgorithm);
        // Uses the salt bytes, one iteration and a length of 128 bits, which gives a 16-byte AES
        // key.
        KeySpec spec = new PBEKeySpec(
                secret,
                config.salt.getBytes(config.charsetName),
                config.iterationCount,
                config.keyLength
        );
        SecretKey key = factory.generateSecret(spec);
        // The PBKDF2 key bytes are rewrapped under the "AES" algorithm name so that Cipher accepts
        // them for the AES transformation.
        return new SecretKeySpec(key.getEncoded(), config.keyAlgorithm);
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked, so any Throwable passes through; callers
        // write "throw sneakyThrow(t)" so the compiler sees the branch end.
        throw (T) thrown;
    }

    /**
     * Holds every parameter; create leaves random and ivSpec null, and AesCrypto.create fills them
     * in.
     */
    public static class CryptoConfig {
        public byte[] iv;

        public String secret;
        public String salt;
        public int keyLength;
        public String keyAlgorithm;
        public String charsetName;
        public int iterationCount;
        public String digestAlgorithm;
        public int base64Flags;
        public String transformation;
        public String prngAlgorithm;
        public String keyFactoryAlgorithm;

        public SecureRandom random;
        public IvParameterSpec ivSpec;

        public static CryptoConfig create(String secretKey, String salt, byte[] iv) {
            CryptoConfig config = new CryptoConfig();
            // The IV is cloned, so later changes to the caller's array do not affect this config.
            config.iv = iv.clone();
            config.secret = secretKey;
            config.salt = salt;
            // Key length is counted in bits.
            config.keyLength = 128;
            config.keyAlgorithm = "AES";
            config.charsetName = "UTF8";
            config.iterationCount = 1;
            config.digestAlgorithm = "SHA1";
            config.base64Flags = Base64.DEFAULT;
            // CBC with AES needs a 16-byte IV; any other length makes cipher.init throw, and
            // sneakyThrow passes that on.
            config.transformation = "AES/CBC/PKCS5Padding";
            config.prngAlgorithm = "SHA1PRNG";
            config.keyFactoryAlgorithm = "PBKDF2WithHmacSHA1";
            return config;
        }
    }

}
