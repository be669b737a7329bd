/*
 * Decodes an image file in two passes, first bounds and then a power-of-two subsample, and scales
 * the result down to fit reqWidth x reqHeight.
 */
package com.selnorex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapCompressor {

    /**
     * 从文件解码并缩小到 reqWidth x reqHeight 以内（保持比例），解码失败返回 null
     */
    public static Bitmap decodeResizeBitmapSd(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles while halving again keeps both sides at or above the target, so the decode is
        // never smaller than requested. E.g. 4000x3000 to 800x600: sample 2 and 4 pass, 8 would
        // give 500x375, so 4 decodes 1000x750.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // The smaller ratio makes both sides fit, e.g. 1000x750 into 800x600 gives 0.8, which
        // yields 800x600.
        float scale = Math.min((float) reqWidth / bitmap.getWidth(), (float) reqHeight / bitmap.getHeight());
        // Already within bounds, so it is returned unscaled and never enlarged.
        if (scale >= 1) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        // The full-size decode is freed once the scaled copy exists.
        bitmap.recycle();
        return scaled;
    }
}
