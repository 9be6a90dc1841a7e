/*
 * Converts strings to and from lowercase hex of their UTF-8 bytes, two characters per byte, for
 * request fields and reply bodies. encode never fails. decode returns its input unchanged unless
 * it is an even-length run of hex digits, so plain text made only of hex digits, such as "41", is
 * always decoded.
 */
package api;

import java.nio.charset.StandardCharsets;

/**
 * Encoding of request values and reply bodies: lowercase hex of the UTF-8 bytes (never contains
 * '=' or ','). The native stand-in writes the same encoding.
 */
public class ParamCodec {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * encode(null) is "".
     */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking after the shift drops the sign bits of negative bytes: the byte -23 (0xE9)
            // gives 'e' and then '9'.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }

    /**
     * Inverse of encode; text that is not hex is returned unchanged.
     */
    public static String decode(String value) {
        if (value == null || value.length() % 2 != 0) {
            return value;
        }
        byte[] bytes = new byte[value.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(value.charAt(i * 2), 16);
            int low = Character.digit(value.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                return value;
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
