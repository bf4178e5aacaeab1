package com.dalsaria.euthenia.core.sdk.event;

/**
 * 广告展示中的事件
 */
public interface AdEventCallback {
    void onAdEvent(String event);

    void onSkip();

    void onTrigger();

    void onAdFailed(Throwable t);
}
