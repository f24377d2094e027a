/*
 * Converts byte arrays to upper-case hex text, two characters per byte.
 */
package lib.sdk.app.util;

public class HexUtil {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Two upper-case hex digits per byte.
     */
    public static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xF undoes sign extension. Byte -1 (0xFF) gives -1 >> 4 = -1, and & 0xF
            // = 15, which is 'F', so the pair is "FF". An empty array gives "".
            out[2 * i] = DIGITS[(bytes[i] >> 4) & 0xF];
            out[2 * i + 1] = DIGITS[bytes[i] & 0xF];
        }
        return new String(out);
    }
}
