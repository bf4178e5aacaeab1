package com.dalsaria.euthenia.core.sdk.display;

/**
 * 广告类型
 */
public enum AdType {
    SPLASH, SCREEN_SAVER, VIDEO_PRE, VIDEO_PAUSE, VIDEO_FLOAT
}
