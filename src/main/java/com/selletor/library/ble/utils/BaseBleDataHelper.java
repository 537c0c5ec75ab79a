/*
 * Turns byte arrays into readable hex for logging; printHex writes the label followed directly by
 * the hex through BLELog.
 */
package com.selletor.library.ble.utils;

public class BaseBleDataHelper {

    /**
     * Bytes as upper-case hex pairs separated by spaces, e.g. {1, -1} gives "01 FF".
     */
    public static String bytesToHex(byte[] data) {
        if (data == null) {
            // A null array gives an empty string, so printHex then logs the label alone.
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            // Masking with 0xff widens the signed byte to the range 0 to 255 first, so -1 prints
            // FF rather than FFFFFFFF.
            sb.append(String.format("%02X", data[i] & 0xff));
        }
        return sb.toString();
    }

    public static void printHex(String label, byte[] data) {
        BLELog.i(label + bytesToHex(data));
    }
}
