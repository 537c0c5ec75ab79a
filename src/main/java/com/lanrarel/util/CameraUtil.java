/*
 * Starts system activities that pick a gallery image, take a photo into a given Uri, or crop an
 * image into another Uri. Each reports back through the caller's onActivityResult with the
 * requestCode passed in. getOutputMediaFileUri supplies the target file Uri for a capture or crop,
 * and getImagePathFromUri turns the Uri a result carries back into a file path.
 */
package com.lanrarel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * System intents for picking, taking and cropping a photo.
 */
public class CameraUtil {

    /**
     * Only this value makes getOutputMediaFileUri return a Uri.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;

    public static void pickImageSimple(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * file:// Uri of a new, not yet written jpg in the app's pictures folder (cache dir when
     * external storage is missing); null for any type other than an image.
     */
    public static Uri getOutputMediaFileUri(Context context, int type) {
        if (type != MEDIA_TYPE_IMAGE) {
            return null;
        }
        // getExternalFilesDir returns null when shared storage is unavailable, so the cache dir is
        // the fallback; mkdirs does nothing when the folder already exists.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        // The name is "IMG_" plus the current time in milliseconds; no file is created here, the
        // camera or crop activity writes it.
        return Uri.fromFile(new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg"));
    }

    public static void captureImage(Activity activity, Uri outUri, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera writes the full-size photo to outUri, so the result
        // Intent need not carry the image.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * File path behind a file:// or MediaStore content:// Uri; null when it has none.
     */
    public static String getImagePathFromUri(Context context, Uri uri) {
        // A file Uri already holds the path; anything else is looked up through its DATA column,
        // and a null cursor or an empty result leaves the path null.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    public static void cropImage(Activity activity, Uri inUri, Uri outUri, int requestCode,
                                 int aspectX, int aspectY, int outputX, int outputY) {
        // aspectX and aspectY fix the ratio of the crop box, and outputX and outputY the pixel
        // size of the saved image; for example 1, 1, 300, 300 gives a square 300 by 300 picture.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(inUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // With return-data false, the result goes to outUri instead of arriving as a Bitmap inside
        // the result Intent, which keeps large images out of the Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, requestCode);
    }
}
