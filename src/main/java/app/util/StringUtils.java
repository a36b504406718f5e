/*
 * Small static string helpers: a signed-integer check, hex to UTF-8 decoding, an empty check, a
 * single-line stack trace dump and an MD5 hex digest. None of them keeps state between calls.
 */
package app.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * 与字符串相关的工具类
 */
public final class StringUtils {

    public static boolean isNumeric(String str) {
        // Accepts an optional single + or - followed by one or more digits, so "-12" and "+3"
        // match while "", "1.5" and "1e3" do not; no length limit applies, so a match may still
        // overflow Integer.parseInt.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
        return pattern.matcher(str).matches();
    }

    /**
     * 16进制转字符串
     */
    public static String hexToString(String hexStr) {
        if (hexStr == null || hexStr.equals("")) {
            return null;
        }
        hexStr = hexStr.replace(" ", "");
        // Each byte takes two hex characters after spaces are removed; with an odd length the last
        // character is ignored, e.g. five characters give two bytes.
        byte[] baKeyword = new byte[hexStr.length() / 2];
        for (int i = 0; i < baKeyword.length; i++) {
            try {
                // A pair that is not valid hex is caught and printed, leaving that byte at 0 so
                // decoding continues with the next pair.
                baKeyword[i] = (byte) (0xff & Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            hexStr = new String(baKeyword, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hexStr;
    }

    /**
     * Checks if is empty.
     *
     * @param text the text
     * @return true, if is empty
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.close();
        // Replaces each newline with the marker "^p" so the whole trace fits on one line of text.
        return sw.toString().replaceAll("\n", "^p");
    }

    /**
     * 获取字符串的MD5摘要
     *
     * @param text 需要计算的字符串
     * @return 摘要的小写十六进制字符串形式
     */
    public static String md5(final String text) {
        MessageDigest md;
        String result;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes("UTF-8"));
            byte[] bstr = md.digest();
            StringBuilder bufferRes = new StringBuilder(bstr.length * 2);
            for (final byte b : bstr) {
                // Masking with 0xff turns the signed byte into 0 to 255, and values below 16 get a
                // leading 0 so each byte yields exactly two hex digits, e.g. 10 becomes "0a", for
                // 32 characters in all.
                final int bint = b & 0xff;
                if (bint < 0x10) {
                    bufferRes.append(0);
                }
                bufferRes.append(Integer.toHexString(bint));
            }
            result = bufferRes.toString();
        } catch (NoSuchAlgorithmException e) {
            result = "";
        } catch (UnsupportedEncodingException e) {
            result = "";
        }
        return result;
    }


}
