package com.dalsaria.euthenia.util;

import com.dalsaria.euthenia.util.log.Logger;

import java.io.Closeable;
import java.io.IOException;

/**
 * @desc: 流工具类
 */
public final class StreamUtils {
    private static final String TAG = StreamUtils.class.getSimpleName();

    private StreamUtils() {
    }

    /**
     * 依次关闭所有非空的流
     */
    public static void close(Closeable... closeables) {
        // A failing close is logged and the remaining ones are still closed. Null entries are
        // skipped.
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    Logger.error(TAG, e);
                }
            }
        }
    }
}
