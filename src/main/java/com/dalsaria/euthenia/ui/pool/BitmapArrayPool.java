/*
 * Implements the image pool's allocation interface without any reuse: every get call allocates a
 * new bitmap or array. Only recycling a bitmap does any work, releasing its pixel memory at once.
 */
package com.dalsaria.euthenia.ui.pool;

import android.graphics.Bitmap;

/**
 * 不复用的简单实现：每次直接创建位图与数组
 */
final class BitmapArrayPool implements ImagePool.ArrayPool {
    @Override
    public Bitmap getBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    @Override
    public void recycleBitmap(Bitmap bitmap) {
        // The caller gives up the bitmap here, and it must not be drawn or read after this call.
        bitmap.recycle();
    }

    @Override
    public byte[] getByteArray(int size) {
        return new byte[size];
    }

    @Override
    public void recycleByteArray(byte[] array) {
        // 无需回收
    }

    @Override
    public int[] getIntArray(int size) {
        return new int[size];
    }

    @Override
    public void recycleIntArray(int[] array) {
        // 无需回收
    }
}
