package com.dalsaria.euthenia.core.download.task.pool;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 正在进行的下载任务
 */
public final class DownloadTaskPool {

    /**
     * 下载中的URL -> 该任务的缓存key
     */
    public static final ConcurrentHashMap<String, String> runningTasks = new ConcurrentHashMap<>();

    private DownloadTaskPool() {
    }
}
