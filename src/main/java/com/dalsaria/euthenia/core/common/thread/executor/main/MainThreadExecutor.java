package com.dalsaria.euthenia.core.common.thread.executor.main;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程执行器
 */
public final class MainThreadExecutor {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private MainThreadExecutor() {
    }

    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }
}
