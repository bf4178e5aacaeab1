package com.dalsaria.euthenia.util.image.source;

/**
 * 图片数据来源
 */
public interface ByteSource {

    /**
     * @param uri      图片uri
     * @param cacheKey 缓存key
     * @return 图片数据，失败时为null
     */
    byte[] fetch(String uri, String cacheKey);
}
