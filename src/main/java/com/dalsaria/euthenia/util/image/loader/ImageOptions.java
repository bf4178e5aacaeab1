package com.dalsaria.euthenia.util.image.loader;

/**
 * 图片加载配置：缓存key与目标尺寸（尺寸大于0时按目标尺寸缩放）
 */
public class ImageOptions {
    private final String cacheKey;
    private final int targetWidth;
    private final int targetHeight;

    public ImageOptions(String cacheKey, int targetWidth, int targetHeight) {
        this.cacheKey = cacheKey;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    public String cacheKey() {
        return cacheKey;
    }

    /**
     * Both sides must be positive; a zero or negative side turns scaling off completely.
     */
    public boolean needsScaling() {
        return targetWidth > 0 && targetHeight > 0;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public int getTargetHeight() {
        return targetHeight;
    }
}
