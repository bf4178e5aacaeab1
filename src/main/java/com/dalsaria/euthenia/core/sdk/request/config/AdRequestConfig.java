package com.dalsaria.euthenia.core.sdk.request.config;

import com.dalsaria.euthenia.core.sdk.display.AdType;

import java.util.Map;

/**
 * 广告请求配置
 */
public interface AdRequestConfig {
    /**
     * @return 请求该类型广告的参数
     */
    Map<String, String> getParams(AdType adType);

    /**
     * 处理广告显示失败
     */
    void handleFailure(AdType adType);
}
