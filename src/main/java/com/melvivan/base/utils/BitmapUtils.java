package com.melvivan.base.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Bitmap decode, crop and save helpers.
 */
public class BitmapUtils {

    /** Decodes resId and writes its width and height into outSize[0] and outSize[1]. */
    public static Bitmap decodeResourceWithSize(Context context, int resId, int[] outSize) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap != null) {
            outSize[0] = bitmap.getWidth();
            outSize[1] = bitmap.getHeight();
        }
        return bitmap;
    }

    /** Cuts marginX pixels off the left and right and marginY off the top and bottom. */
    public static Bitmap cropCenter(Bitmap bitmap, int marginX, int marginY) {
        int w = bitmap.getWidth() - 2 * marginX;
        int h = bitmap.getHeight() - 2 * marginY;
        if (w <= 0 || h <= 0) return bitmap;
        return Bitmap.createBitmap(bitmap, marginX, marginY, w, h);
    }

    /**
     * Writes bitmap as JPEG to external storage dir/fileName and tells the media scanner, so it
     * shows in the gallery.
     */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap, String dir, String fileName) {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        if (!folder.exists() && !folder.mkdirs()) return false;
        File file = new File(folder, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            MelvivanLog.error("BitmapUtils", "saveImageToGallery failed: " + e);
            return false;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }
}
