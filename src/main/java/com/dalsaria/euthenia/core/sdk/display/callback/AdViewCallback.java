package com.dalsaria.euthenia.core.sdk.display.callback;

import com.dalsaria.euthenia.core.sdk.event.AdEventCallback;

/**
 * 广告视图渲染回调
 */
public interface AdViewCallback<V, M> extends AdEventCallback {
    void onRenderError(Throwable t);

    void onTargetBind(V targetView, M ad);
}
