/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as 32 lowercase hex
 * characters.
 */
package app.util2;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String md5(String str) {
        String hs = "";
        // Null input yields null, while a missing algorithm or charset leaves the initial empty
        // result.
        if (str == null) {
            return null;
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(str.getBytes("UTF-8"));
            byte bs[] = md5.digest();
            StringBuffer stringBuffer = new StringBuffer("");
            for (int offset = 0; offset < bs.length; offset++) {
                int i = bs[offset];
                // Java bytes are signed, so adding 256 maps -1 to 255, which prints as ff.
                if (i < 0) {
                    i += 256;
                }
                // Values under 16 get a leading zero, so 10 prints as 0a and every byte takes two
                // characters.
                if (i < 16) {
                    stringBuffer.append("0");
                }
                stringBuffer.append(Integer.toHexString(i));
            }
            hs = stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return hs;
    }
}
