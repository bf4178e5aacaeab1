package com.dalsaria.euthenia.core.sdk.display;

/**
 * 将广告数据绑定到视图
 */
public interface AdViewBinder<V, M> {
    void bind(V view, M ad);
}
