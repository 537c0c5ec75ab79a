/*
 * Loads native library "encrypt" at class load and exposes its encrypt function.
 */
package com.lanrarel.util;

public class BLEEncrypt {
    static {
        System.loadLibrary("encrypt");
    }

    public native static byte[] encrypt(byte[] code);
}
