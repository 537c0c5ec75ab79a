/*
 * Stand-in for the tag maker's native library "encrypt" (BLEEncrypt.encrypt), which cannot be had
 * here. A Robolectric shadow, registered in src/test/resources/robolectric.properties: it skips
 * System.loadLibrary and returns four bytes computed from the four given (each byte inverted).
 * It is not the tag's algorithm; the tag stand-in accepts whatever it is sent.
 */
package com.lanrarel.standin;

import com.lanrarel.util.BLEEncrypt;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BLEEncrypt.class)
public class ShadowBLEEncrypt {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static byte[] encrypt(byte[] code) {
        byte[] out = new byte[4];
        for (int i = 0; i < 4; i++) {
            out[i] = (byte) ~code[i];
        }
        return out;
    }
}
