package com.dalsaria.euthenia.core.data.stat.event;

/**
 * SDK上报的事件
 */
public enum EventType {
    /**
     * 广告已展示
     */
    AD_DISPLAY,
    /**
     * 广告被点击触发
     */
    AD_CLICK,
    /**
     * 广告显示失败
     */
    AD_FAIL
}
