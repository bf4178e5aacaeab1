package com.dalsaria.euthenia.ui.container.ad;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.dalsaria.euthenia.core.common.entity.ad.AdData;
import com.dalsaria.euthenia.core.sdk.display.AdType;
import com.dalsaria.euthenia.core.sdk.model.AdModel;
import com.dalsaria.euthenia.core.sdk.request.config.AdRequestConfig;
import com.dalsaria.euthenia.ui.DefaultAdContainer;
import com.dalsaria.euthenia.ui.factory.ImageAdComponentFactory;

/**
 * 视频前贴片广告容器
 */
public class VideoPreAdContainer extends DefaultAdContainer<ImageView, AdModel<AdData>> {

    public VideoPreAdContainer(@NonNull Context context, @NonNull AdType adType, @NonNull AdRequestConfig config) {
        super(context, adType, config, new ImageAdComponentFactory());
    }
}
