/*
 * Converts between byte arrays and lower-case hex strings, two digits per byte.
 */
package com.android.thinkive.gesturelock.util;

public class ByteUtils {

    // "0a1b" -> {0x0a, 0x1b}
    public static byte[] hexString2ByteArray(String hex) {
        // An odd trailing character is dropped, and non-hex input throws NumberFormatException; ff
        // parses to 255, which wraps to byte -1.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String byteArray2HexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x prints a negative byte as its unsigned value, so -1 gives ff and the round trip
            // holds.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
