package com.dalsaria.euthenia.manager;

import android.support.annotation.MainThread;

/**
 * All callbacks are annotated to run on the main thread. onFinished is meant to come only after
 * every ad in the sequence has been shown.
 */
public interface OnAdDisplayListener {

    //展示中回调
    @MainThread
    void onDisplaying();

    //广告显示失败
    @MainThread
    void onFailed(Throwable throwable);

    //所有广告都显示完毕后调用
    @MainThread
    void onFinished();

    //广告关闭
    @MainThread
    void onClosed();

    //广告被终止显示
    @MainThread
    void onTerminated();

    //用户跳过了广告
    @MainThread
    void onSkipped();

    //点击触发
    @MainThread
    void onTriggered();
}
