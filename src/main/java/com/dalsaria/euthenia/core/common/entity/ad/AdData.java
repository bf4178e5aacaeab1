package com.dalsaria.euthenia.core.common.entity.ad;

import com.dalsaria.euthenia.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器下发的广告数据
 */
public class AdData {
    private String id;
    private String imageUrl;
    private int duration;

    public static AdData fromJson(JSONObject json) throws JSONException {
        AdData ad = new AdData();
        ad.id = JsonUtils.getString(json, "id");
        ad.imageUrl = JsonUtils.getString(json, "image_url");
        Integer duration = JsonUtils.getInteger(json, "duration");
        ad.duration = duration == null ? 0 : duration;
        return ad;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * @return 展示秒数
     */
    public int getDuration() {
        return duration;
    }
}
