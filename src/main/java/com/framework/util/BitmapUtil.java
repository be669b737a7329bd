/*
 * JPEG helpers: encoding a bitmap to Base64, shrinking the encoded size by lowering quality, and
 * choosing a power-of-two decode sample size against MAX_PIXELS.
 */
package com.framework.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {
    /** 解码后的图片最多这么多像素，与上传尺寸 640x640 相当 */
    private static final int MAX_PIXELS = 640 * 640;

    /**
     * 图片压成 JPEG 后转 Base64（不带 data: 前缀）
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // Quality 90; NO_WRAP keeps the Base64 output on a single line.
        return Base64.encodeToString(compress(bitmap, 90), Base64.NO_WRAP);
    }

    /**
     * 压成不超过 maxKb 的 JPEG（微信缩略图限 32K）
     */
    public static byte[] bmpToByteArray32k(Bitmap bitmap, boolean needRecycle, int maxKb) {
        // Tries quality 100, then 90, 80 and so on down to 10 at the lowest; if even 10 exceeds
        // maxKb, those bytes are returned anyway. E.g. maxKb 32 allows 32768 bytes.
        int quality = 100;
        byte[] bytes = compress(bitmap, quality);
        while (bytes.length > maxKb * 1024 && quality > 10) {
            quality -= 10;
            bytes = compress(bitmap, quality);
        }
        if (needRecycle) {
            // Recycled only after the last compress call; the caller must not use the bitmap
            // afterwards.
            bitmap.recycle();
        }
        return bytes;
    }

    /**
     * 按 inJustDecodeBounds 读到的尺寸算缩小倍数（2 的幂），minSideLength 为 -1 时不限短边
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength) {
        int sampleSize = 1;
        // Doubles while halving again still leaves at least MAX_PIXELS pixels and, if
        // minSideLength > 0, a short side of at least minSideLength; the long cast keeps large
        // products from overflowing int. E.g. 4000x3000: 2000x1500 and 1000x750 pass, 500x375 does
        // not, so 4.
        while ((long) (options.outWidth / (sampleSize * 2)) * (options.outHeight / (sampleSize * 2)) >= MAX_PIXELS
                && (minSideLength <= 0 || Math.min(options.outWidth, options.outHeight) / (sampleSize * 2) >= minSideLength)) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private static byte[] compress(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
