// Stand-in for the app's backend server, which can't be had here: the DES decoding of card, gift-code and red-packet payloads (the app's CryptoUtil contract).
package server;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** DES/ECB/PKCS5Padding, key = UTF-8 bytes of system property ryc.crypto.key (default "rycdes01"), Base64 text. */
final class Des {
    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(System.getProperty("ryc.crypto.key", "rycdes01").getBytes(StandardCharsets.UTF_8), "DES"));
        return c;
    }

    /** Decodes one payload; a payload that does not decode is refused with a message. */
    static String decrypt(String base64) {
        try {
            byte[] in = Base64.getDecoder().decode(base64.replaceAll("\\s", ""));
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new StubServer.Fail("数据校验失败");
        }
    }
}
