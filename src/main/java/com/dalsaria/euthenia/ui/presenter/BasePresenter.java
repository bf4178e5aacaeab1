package com.dalsaria.euthenia.ui.presenter;

import com.dalsaria.euthenia.core.data.async.callback.ResultCallback;
import com.dalsaria.euthenia.core.data.net.http.client.HttpClient;
import com.dalsaria.euthenia.util.log.Logger;

import org.json.JSONObject;

import java.util.Map;

/**
 * Presenter基类：向服务器上报数据
 */
public abstract class BasePresenter {
    /**
     * Uses the runtime class, so logs carry the subclass name.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * 上报数据，结果只记录日志
     */
    protected void send(final String path, Map<String, String> params) {
        // The caller never learns the outcome; a failed report is only logged.
        HttpClient.getInstance().post(path, params, new ResultCallback<JSONObject>() {
            @Override
            protected void onResult(JSONObject result) {
                Logger.debug(TAG, path + " sent");
            }

            @Override
            protected void onError(Throwable t) {
                Logger.error(TAG, t);
            }
        });
    }
}
