/*
 * Opens a resource as a raw stream, decodes it with RGB_565 options at two bytes per pixel instead
 * of four for ARGB_8888, and closes the stream in every case. decodeStream returns null for data
 * it cannot decode.
 */
package com.lanrarel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapTool {

    /**
     * Decodes a drawable resource as RGB_565 without density scaling, to save memory.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            // Closing in finally releases the stream even when decodeStream throws; a failed close
            // is only printed.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
