package com.dalsaria.euthenia.core.sdk.display;

import android.content.Context;
import android.view.View;

import com.dalsaria.euthenia.core.sdk.display.callback.AdViewCallback;

/**
 * 创建并渲染广告视图
 */
public interface AdViewRenderer<V extends View, T extends V, M> {
    void setCallback(AdViewCallback<V, M> callback);

    T createView(Context context);

    void render(V view, M ad);

    void release(V view);
}
