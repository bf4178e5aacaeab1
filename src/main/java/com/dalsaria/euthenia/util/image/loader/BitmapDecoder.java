package com.dalsaria.euthenia.util.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按目标尺寸采样解码
 */
final class BitmapDecoder {

    private BitmapDecoder() {
    }

    /**
     * The first pass only reads bounds; the second decodes with the chosen sample size.
     * Undecodable data leaves the size at 1 and returns null.
     */
    static Bitmap decode(byte[] data, int offset, int length, int targetWidth, int targetHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, offset, length, options);
        // 取最大的2的幂，使采样后的宽高仍不小于目标尺寸
        int sampleSize = 1;
        // Example: 3840x2160 to 1920x1080. Halving once still meets both sides, halving twice does
        // not, so sampleSize is 2.
        while (options.outWidth / (sampleSize * 2) >= targetWidth
                && options.outHeight / (sampleSize * 2) >= targetHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, offset, length, options);
    }
}
