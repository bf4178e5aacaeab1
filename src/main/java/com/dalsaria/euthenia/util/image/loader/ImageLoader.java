package com.dalsaria.euthenia.util.image.loader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalsaria.euthenia.core.download.file.DownloadFileHelper;
import com.dalsaria.euthenia.util.image.source.ByteSource;
import com.dalsaria.euthenia.util.image.source.HttpByteSource;

/**
 * 图片加载器，负责图片加载。
 */
@SuppressLint("NewApi")
public class ImageLoader {

    /**
     * Buffers are shared statically across all ImageLoader instances.
     */
    private static final int POOL_SIZE = 4;
    private static final int BUFFER_SIZE = 200 * 1024;

    private static final BufferPool pool = new BufferPool(POOL_SIZE, BUFFER_SIZE);

    private static ImageLoader instance;

    private ByteSource byteSource;

    private ImageCache imageCache;

    public ImageLoader(ByteSource byteSource, ImageCache imageCache) {
        this.byteSource = byteSource;
        this.imageCache = imageCache;
    }

    /**
     * 创建图片广告共用的加载器：HTTP下载，缓存在App缓存目录
     */
    public static void init(Context context) {
        DownloadFileHelper.init(context);
        instance = new ImageLoader(new HttpByteSource(), new ImageCache());
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * Load an image with the given options.
     * The image is cached in the cache container then decoded as a bitmap.
     *
     * @param uri     the resource's uri
     * @param options the image option
     * @return the decoded image, or null if something wrong happened
     */
    public Bitmap load(String uri, ImageOptions options) {
        // Try to decoding the bitmap first.
        Bitmap bitmap = decodeBuffered(uri, options);
        // A cache miss or failed decode falls through to the byte source.
        if (bitmap == null) {
            // Try to acquire the bytes again
            byte[] bytes = byteSource.fetch(uri, options == null ? uri : options.cacheKey());
            if (bytes != null && bytes.length > 0) {
                // Decode the bytes and buffer it into the cache container
                if (options != null && options.needsScaling()) {
                    bitmap = BitmapDecoder.decode(bytes, 0, bytes.length, options.getTargetWidth(),
                            options.getTargetHeight());
                } else {
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
                // Bytes are cached even if decoding returned null.
                imageCache.put(uri, bytes);
            }
        }
        return bitmap;
    }

    /**
     * 从缓存读取图片数据。
     *
     * @param uri 图片路径
     * @return byte[] 图片数据
     */
    public byte[] loadBytes(String uri) {
        // read the bytes from the cache
        BufferPool.Buffer buffer = pool.obtain();
        byte[] bytes = null;
        boolean cached = imageCache.read(uri, buffer);
        if (cached && buffer.getLength() - buffer.getOffset() > 0) {
            // The copy length is getLength(), not getLength() minus getOffset(), so it copies
            // getLength() bytes starting at the offset.
            bytes = new byte[buffer.getLength()];
            System.arraycopy(buffer.getData(), buffer.getOffset(), bytes, 0, buffer.getLength());
        }
        pool.release(buffer);
        return bytes;
    }

    /**
     * 获取图片
     *
     * @param uri     图片uri
     * @param options 配置项
     * @return Bitmap
     */
    public Bitmap decodeBuffered(String uri, ImageOptions options) {
        // read the bytes from the cache
        BufferPool.Buffer buffer = pool.obtain();
        Bitmap bitmap = null;
        try {
            boolean cached = imageCache.read(uri, buffer);
            if (cached && buffer.getLength() - buffer.getOffset() > 0) {
                if (options != null && options.needsScaling()) {
                    bitmap = BitmapDecoder.decode(buffer.getData(), buffer.getOffset(), buffer.getLength(),
                            options.getTargetWidth(), options.getTargetHeight());
                } else {
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    bitmapOptions.inSampleSize = 1;
                    // RGB_565 halves memory against ARGB_8888 but drops alpha.
                    bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                    bitmapOptions.inPurgeable = true;
                    bitmapOptions.inInputShareable = true;
                    bitmap = BitmapFactory.decodeByteArray(buffer.getData(), buffer.getOffset(), buffer.getLength(),
                            bitmapOptions);
                }
            }
        } finally {
            // Returned in finally so the pooled buffer goes back even when decoding throws.
            pool.release(buffer);
        }
        return bitmap;
    }

}
