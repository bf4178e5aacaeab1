package com.dalsaria.euthenia.util.image.source;

import com.dalsaria.euthenia.core.download.task.pool.DownloadTaskPool;
import com.dalsaria.euthenia.util.StreamUtils;
import com.dalsaria.euthenia.util.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 通过HTTP下载图片，下载期间登记在DownloadTaskPool中
 */
public class HttpByteSource implements ByteSource {
    private static final String TAG = HttpByteSource.class.getSimpleName();
    /**
     * 15 s each for connect and for read; a timeout throws and the fetch yields null.
     */
    private static final int TIMEOUT = 15 * 1000;

    @Override
    public byte[] fetch(String uri, String cacheKey) {
        // Registered before connecting and removed in finally, so the entry lasts exactly as long
        // as the fetch, on success or failure.
        DownloadTaskPool.runningTasks.put(uri, cacheKey);
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Any status other than 200, 206 included, yields null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.warn(TAG, "fetch " + uri + " failed: " + connection.getResponseCode());
                return null;
            }
            in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Read in 8 KB chunks; the whole body is kept in memory.
            byte[] buffer = new byte[8 * 1024];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return out.toByteArray();
        } catch (Throwable t) {
            Logger.error(TAG, t);
            return null;
        } finally {
            StreamUtils.close(in);
            if (connection != null) {
                connection.disconnect();
            }
            DownloadTaskPool.runningTasks.remove(uri);
        }
    }
}
