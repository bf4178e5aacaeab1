package com.dalsaria.euthenia.core.sdk.request.init;

import com.dalsaria.euthenia.core.common.thread.executor.main.MainThreadExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK是否可用：服务器校验返回前为null；等待中的监听在结果到达时于主线程回调一次
 */
public final class SdkInitState {
    private static Boolean available;
    private static final List<OnSdkInitListener> listeners = new ArrayList<>();

    private SdkInitState() {
    }

    public static synchronized Boolean isAvailable() {
        return available;
    }

    public static synchronized void addInitListener(OnSdkInitListener listener) {
        listeners.add(listener);
    }

    public static synchronized void setAvailable(final boolean isAvailable) {
        available = isAvailable;
        final List<OnSdkInitListener> waiting = new ArrayList<>(listeners);
        listeners.clear();
        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                for (OnSdkInitListener listener : waiting) {
                    listener.onInitResult(isAvailable);
                }
            }
        });
    }
}
