package com.dalsaria.euthenia.core.data.async.callback;

import com.dalsaria.euthenia.core.common.thread.executor.main.MainThreadExecutor;

/**
 * 异步结果回调，结果与异常都在主线程回调；onResult中抛出的异常交给onError
 */
public abstract class ResultCallback<T> {

    protected abstract void onResult(T result) throws Exception;

    protected abstract void onError(Throwable t);

    public final void deliverResult(final T result) {
        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onResult(result);
                } catch (Throwable t) {
                    onError(t);
                }
            }
        });
    }

    public final void deliverError(final Throwable t) {
        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                onError(t);
            }
        });
    }
}
