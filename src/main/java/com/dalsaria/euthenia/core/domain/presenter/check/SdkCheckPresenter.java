package com.dalsaria.euthenia.core.domain.presenter.check;

import com.dalsaria.euthenia.core.data.async.callback.ResultCallback;
import com.dalsaria.euthenia.core.data.net.http.client.HttpClient;
import com.dalsaria.euthenia.core.sdk.request.init.SdkInitState;
import com.dalsaria.euthenia.ui.presenter.BasePresenter;
import com.dalsaria.euthenia.util.JsonUtils;
import com.dalsaria.euthenia.util.log.Logger;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 向服务器校验SDK是否可用，结果存入SdkInitState（出错视为不可用）后交给回调
 */
public class SdkCheckPresenter extends BasePresenter {

    public void check(String channel, String appKey, final ResultCallback<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("channel", channel);
        params.put("appkey", appKey);
        HttpClient.getInstance().post("sdk/check", params, new ResultCallback<JSONObject>() {
            @Override
            protected void onResult(JSONObject result) throws Exception {
                boolean available = Boolean.TRUE.equals(JsonUtils.getBoolean(result, "data"));
                Logger.info(TAG, "sdk check answered: available=" + available);
                SdkInitState.setAvailable(available);
                callback.deliverResult(available);
            }

            @Override
            protected void onError(Throwable t) {
                Logger.error(TAG, t);
                SdkInitState.setAvailable(false);
                callback.deliverError(t);
            }
        });
    }
}
