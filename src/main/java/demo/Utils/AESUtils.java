/*
 * Encrypts and decrypts strings with AES in CBC mode for the game server protocol, deriving the
 * key by hashing the given key string with SHA-256. encrypt prepends a fresh 16-byte IV to the
 * ciphertext and Base64-encodes the pair, and decrypt splits that same layout apart, so both ends
 * must share the key string and this framing.
 */
package demo.Utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 游戏服务器协议的 AES 部分: AES/CBC/PKCS5Padding, 密钥为 key 字符串的 SHA-256,
 * 密文为 Base64(16 字节随机 IV + 密文)。
 */
public class AESUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * SHA-256 always yields 32 bytes, so a key string of any length becomes a 256-bit AES key.
     */
    private static SecretKeySpec secretKey(String key) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }

    public static String encrypt(String key, String text) throws Exception {
        byte[] iv = new byte[16];
        // A new random IV per call means the same text encrypts to different output each time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String text) throws Exception {
        byte[] in = Base64.decode(text, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, 16));
        // The first 16 decoded bytes are the IV and the rest is ciphertext; for example 48 decoded
        // bytes leave 32 bytes of ciphertext, and input shorter than 16 bytes throws.
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }
}
