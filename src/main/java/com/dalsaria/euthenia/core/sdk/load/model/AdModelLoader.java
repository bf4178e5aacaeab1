package com.dalsaria.euthenia.core.sdk.load.model;

import com.dalsaria.euthenia.core.common.entity.ad.AdData;
import com.dalsaria.euthenia.core.sdk.model.AdModel;

/**
 * 由广告数据准备广告模型
 */
public interface AdModelLoader<M extends AdModel<AdData>> {
    void setCallback(AdLoadCallback<AdData, ? super M> callback);

    void load(AdData ad);

    void recycle(AdModel<?> ad);
}
