package com.dalsaria.euthenia.ui.pool;

import android.graphics.Bitmap;

/**
 * 图片相关对象池
 */
public final class ImagePool {
    /**
     * One pool for the whole process; every getArrayPool call returns this same instance.
     */
    private static final ArrayPool ARRAY_POOL = new BitmapArrayPool();

    private ImagePool() {
    }

    public static ArrayPool getArrayPool() {
        return ARRAY_POOL;
    }

    /**
     * 位图与数组池
     */
    public interface ArrayPool {
        Bitmap getBitmap(int width, int height, Bitmap.Config config);

        void recycleBitmap(Bitmap bitmap);

        byte[] getByteArray(int size);

        void recycleByteArray(byte[] array);

        int[] getIntArray(int size);

        void recycleIntArray(int[] array);
    }
}
