package com.dalsaria.euthenia.util.image.loader;

import com.dalsaria.euthenia.core.download.file.DownloadFileHelper;
import com.dalsaria.euthenia.util.StreamUtils;
import com.dalsaria.euthenia.util.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 图片文件缓存，文件位于DownloadFileHelper.getFilePath(uri)
 */
public class ImageCache {
    private static final String TAG = ImageCache.class.getSimpleName();

    /**
     * 将缓存的图片数据读入buffer，缓冲不足时扩容
     *
     * @return 是否命中缓存
     */
    boolean read(String uri, BufferPool.Buffer buffer) {
        // A missing file is a plain miss and is not logged.
        File file = new File(DownloadFileHelper.getFilePath(uri));
        if (!file.isFile()) {
            return false;
        }
        FileInputStream in = null;
        try {
            int size = (int) file.length();
            // Only grows, never shrinks, so one large image enlarges this pooled buffer for good.
            if (buffer.data.length < size) {
                buffer.data = new byte[size];
            }
            in = new FileInputStream(file);
            int read = 0;
            int count;
            // read may return fewer bytes than asked, so the loop runs until size is reached or
            // the stream ends.
            while (read < size && (count = in.read(buffer.data, read, size - read)) != -1) {
                read += count;
            }
            buffer.offset = 0;
            buffer.length = read;
            // A file that ends early counts as a miss, though length still holds the bytes read.
            return read == size;
        } catch (Throwable t) {
            Logger.error(TAG, t);
            return false;
        } finally {
            StreamUtils.close(in);
        }
    }

    /**
     * Overwrites any existing file for this uri.
     */
    void put(String uri, byte[] bytes) {
        File file = new File(DownloadFileHelper.getFilePath(uri));
        FileOutputStream out = null;
        try {
            File dir = file.getParentFile();
            // If the directory can neither be found nor made, nothing is written and nothing is
            // logged.
            if (dir.exists() || dir.mkdirs()) {
                out = new FileOutputStream(file);
                out.write(bytes);
            }
        } catch (Throwable t) {
            Logger.error(TAG, t);
        } finally {
            StreamUtils.close(out);
        }
    }
}
