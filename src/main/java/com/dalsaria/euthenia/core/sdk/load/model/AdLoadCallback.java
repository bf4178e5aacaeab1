package com.dalsaria.euthenia.core.sdk.load.model;

/**
 * 广告请求与加载回调
 */
public interface AdLoadCallback<D, M> {
    /**
     * @param ad 广告数据，无广告时为null
     */
    void onAdLoaded(D ad);

    void onAdPrepared(M ad);

    void onAdError(Throwable t);
}
