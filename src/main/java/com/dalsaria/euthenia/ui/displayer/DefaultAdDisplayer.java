package com.dalsaria.euthenia.ui.displayer;

import com.dalsaria.euthenia.core.common.entity.ad.AdData;
import com.dalsaria.euthenia.core.data.async.callback.ResultCallback;
import com.dalsaria.euthenia.core.data.net.http.client.HttpClient;
import com.dalsaria.euthenia.core.data.stat.event.EventType;
import com.dalsaria.euthenia.core.sdk.display.AdType;
import com.dalsaria.euthenia.core.sdk.load.model.AdLoadCallback;
import com.dalsaria.euthenia.core.sdk.model.AdModel;
import com.dalsaria.euthenia.core.sdk.request.config.AdRequestConfig;
import com.dalsaria.euthenia.manager.DalsariaAdManager;
import com.dalsaria.euthenia.util.JsonUtils;

import org.json.JSONObject;

public class DefaultAdDisplayer implements AdDisplayer {
    private final AdRequestConfig config;
    private AdLoadCallback<AdData, ?> callback;

    public DefaultAdDisplayer(AdRequestConfig config) {
        this.config = config;
    }

    @Override
    public void setCallback(AdLoadCallback<AdData, ?> callback) {
        this.callback = callback;
    }

    @Override
    public void request(AdType adType) {
        HttpClient.getInstance().post("ad/request", config.getParams(adType), new ResultCallback<JSONObject>() {
            @Override
            protected void onResult(JSONObject result) throws Exception {
                JSONObject data = JsonUtils.getJsonObject(result, "data");
                callback.onAdLoaded(data == null ? null : AdData.fromJson(data));
            }

            @Override
            protected void onError(Throwable t) {
                callback.onAdError(t);
            }
        });
    }

    @Override
    public void bind(AdModel<?> ad, boolean triggered) {
        if (ad != null) {
            DalsariaAdManager.getInstance().getDalsariaAdPresenter()
                    .reportEvent(triggered ? EventType.AD_CLICK : EventType.AD_DISPLAY);
        }
    }
}
