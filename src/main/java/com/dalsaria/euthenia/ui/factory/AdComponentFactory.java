package com.dalsaria.euthenia.ui.factory;

import android.view.View;

import com.dalsaria.euthenia.core.common.entity.ad.AdData;
import com.dalsaria.euthenia.core.sdk.display.AdViewBinder;
import com.dalsaria.euthenia.core.sdk.display.AdViewRenderer;
import com.dalsaria.euthenia.core.sdk.load.model.AdModelLoader;
import com.dalsaria.euthenia.core.sdk.model.AdModel;

/**
 * 广告组件：加载器准备N类型的广告模型，渲染器创建T类型的视图并渲染，绑定器将模型绑定到视图
 */
public class AdComponentFactory<V extends View, T extends V, M extends AdModel<AdData>, N extends M> {
    private final AdModelLoader<N> loader;
    private final AdViewRenderer<V, T, M> renderer;
    private final AdViewBinder<V, M> binder;

    public AdComponentFactory(AdModelLoader<N> loader, AdViewRenderer<V, T, M> renderer, AdViewBinder<V, M> binder) {
        this.loader = loader;
        this.renderer = renderer;
        this.binder = binder;
    }

    public AdModelLoader<N> getLoader() {
        return loader;
    }

    public AdViewRenderer<V, T, M> getRenderer() {
        return renderer;
    }

    public AdViewBinder<V, M> getBinder() {
        return binder;
    }
}
