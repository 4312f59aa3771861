/*
 * Decodes URL-safe Base64 through a 128-entry lookup table that is built once. It carries the bits
 * in an int buffer and writes a byte each time 8 or more bits are pending.
 */
package app.licence2;

import kotlin.jvm.internal.Intrinsics;

import java.io.ByteArrayOutputStream;

public abstract class Base64Url {
    /**
     * Each entry is -1 except the 64 alphabet characters, which map to their index 0–63;
     * characters from U+0080 upward are rejected before any lookup.
     */
    public static final int[] DECODE_TABLE;

    static {
        int[] table = new int[128];
        for (int i = 0; i < 128; i++) {
            table[i] = -1;
        }
        for (int i = 0; i < 64; i++) {
            table["ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".charAt(i)] = i;
        }
        DECODE_TABLE = table;
    }

    // Decodes unpadded URL-safe Base64; returns null on invalid input.
    public static byte[] decode(String s) {
        Intrinsics.checkNotNullParameter(s, "s");
        // A length of 4n+1 leaves 6 bits that cannot make a byte. An empty string passes this
        // check and yields an empty array.
        if (s.length() % 4 != 1) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream(s.length() * 3 / 4);
            int length = s.length();
            int bits = 0;
            int buffer = 0;
            for (int index = 0; index < length; index++) {
                char ch = s.charAt(index);
                int value;
                if (ch < '\u0080') {
                    value = DECODE_TABLE[ch];
                } else {
                    value = -1;
                }
                if (value < 0) {
                    return null;
                }
                buffer = (buffer << 6) | value;
                int total = bits + 6;
                if (total >= 8) {
                    // bits becomes total minus 8, the number of bits still pending. For example,
                    // in "AQ" the first character brings 6 bits, Q makes 12, so bits becomes 4 and
                    // byte 1 is written.
                    bits -= 2;
                    stream.write((buffer >> bits) & 255);
                } else {
                    bits = total;
                }
            }
            // For "AQ" the 4 leftover bits are 0, so the result is {1}; "AR" leaves 1 and returns
            // null.
            if (bits > 0 && (((1 << bits) - 1) & buffer) != 0) {
                return null;
            }
            return stream.toByteArray();
        }
        return null;
    }
}
