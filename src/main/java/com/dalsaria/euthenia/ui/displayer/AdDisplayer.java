package com.dalsaria.euthenia.ui.displayer;

import com.dalsaria.euthenia.core.common.entity.ad.AdData;
import com.dalsaria.euthenia.core.sdk.display.AdType;
import com.dalsaria.euthenia.core.sdk.load.model.AdLoadCallback;
import com.dalsaria.euthenia.core.sdk.model.AdModel;

/**
 * 向服务器请求广告并上报展示结果
 */
public interface AdDisplayer {
    void setCallback(AdLoadCallback<AdData, ?> callback);

    void request(AdType adType);

    /**
     * @param ad        已展示的广告，为null时不上报
     * @param triggered 是否被点击触发
     */
    void bind(AdModel<?> ad, boolean triggered);
}
