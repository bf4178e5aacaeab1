package com.dalsaria.euthenia.core.sdk.request.init;

/**
 * SDK初始化（服务器校验）结果监听
 */
public interface OnSdkInitListener {
    void onInitResult(boolean isInitSuc);
}
