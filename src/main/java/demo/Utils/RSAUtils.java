/*
 * Applies RSA with PKCS#1 v1.5 padding using a built-in X.509 public key. Ciphertext is
 * Base64-encoded on the way out and decoded on the way in, and each call parses the key afresh.
 */
package demo.Utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 游戏服务器协议的 RSA 部分: 客户端只持有公钥。
 * encrypt: 公钥加密(服务器用私钥解密); decrypt: 公钥解密服务器用私钥加密的内容。
 */
public class RSAUtils {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private static final String PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAp/XfGF8km3+sK63jmwMgfWPrn5GrsltFOBQRsdmG+wwjVoifsm6y52c3BvK1wNKpNitkj1u+h0f2LlsgGEtEJ1LJvefUC25Ho0jmhoZb6uxAaaCD3PrKHJN0NlEtReMXM108A2SrexhB6LZBFz4gPbqsO9kPR3Wif8JoyNaJ/twh08qKAmDhnCV2ntLSsGLSLLto/Mfc3tChoiuNUAUT3io/xPrmIIvrwVZbGOiMx2OUn+3WaeDj/fVANsAyYTuKegSQnfIkVzDGcO65QR+A0WMBcnpsqtzumnSv9qeh3QvwTBhS0JAsZNBOE2kGRw7SmM5BlKjvwnRKxdAdlXfQvQIDAQAB";

    /**
     * The constant is Base64 of an X.509 SubjectPublicKeyInfo structure; it is decoded and parsed
     * on every call, not cached.
     */
    private static PublicKey publicKey() throws Exception {
        byte[] encoded = Base64.decode(PUBLIC_KEY, Base64.NO_WRAP);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    public static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey());
        // A single doFinal handles one RSA block, so the UTF-8 bytes must fit in the key size less
        // 11 padding bytes; longer text throws.
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, publicKey());
        return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}
