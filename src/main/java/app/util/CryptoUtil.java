package app.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与服务端约定的参数加密：DES/ECB/PKCS5Padding，密钥为系统属性 ryc.crypto.key（默认 rycdes01）的 UTF-8 字节，
 * 明文 UTF-8，密文为不换行的标准 Base64。
 */
public class CryptoUtil {

    public static String encryptDes(String text) {
        try {
            byte[] key = System.getProperty("ryc.crypto.key", "rycdes01").getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("DES encrypt failed", e);
        }
    }
}
