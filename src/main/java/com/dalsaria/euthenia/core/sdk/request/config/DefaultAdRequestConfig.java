package com.dalsaria.euthenia.core.sdk.request.config;

import com.dalsaria.euthenia.core.data.stat.event.EventType;
import com.dalsaria.euthenia.core.sdk.display.AdType;
import com.dalsaria.euthenia.manager.DalsariaAdManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 默认请求配置：按广告类型请求，失败时上报
 */
public class DefaultAdRequestConfig implements AdRequestConfig {

    @Override
    public Map<String, String> getParams(AdType adType) {
        Map<String, String> params = new HashMap<>();
        params.put("type", adType.name());
        return params;
    }

    @Override
    public void handleFailure(AdType adType) {
        DalsariaAdManager.getInstance().getDalsariaAdPresenter().reportEvent(EventType.AD_FAIL);
    }
}
