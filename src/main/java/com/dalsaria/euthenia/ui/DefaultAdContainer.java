/*
 * Concrete container that adds nothing to BaseAdContainer, so it can be created directly for any
 * view and model types; all behaviour, including the default onBeforeShow that accepts every ad,
 * comes from the base class.
 */
package com.dalsaria.euthenia.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.dalsaria.euthenia.core.common.entity.ad.AdData;
import com.dalsaria.euthenia.core.sdk.display.AdType;
import com.dalsaria.euthenia.core.sdk.model.AdModel;
import com.dalsaria.euthenia.core.sdk.request.config.AdRequestConfig;
import com.dalsaria.euthenia.ui.factory.AdComponentFactory;

public class DefaultAdContainer<V extends View, M extends AdModel<AdData>> extends BaseAdContainer<V, M> {

    public DefaultAdContainer(@NonNull Context context,
                              @NonNull AdType adType,
                              @NonNull AdRequestConfig config,
                              @NonNull AdComponentFactory<V, ?, M, ?> viewFactory) {
        super(context, adType, config, viewFactory);
    }

}
