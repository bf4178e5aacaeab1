package com.dalsaria.euthenia.core.data.net.http.interceptor;

import com.dalsaria.euthenia.core.common.exception.EutheniaException;

import org.json.JSONObject;

/**
 * 响应拦截器：服务器返回 {code, msg, data}，code非0时抛出异常
 */
public class ResponseInterceptor {

    public JSONObject intercept(JSONObject response) {
        int code = response.optInt("code", -1);
        if (code != 0) {
            throw new EutheniaException(response.optString("msg", "server error " + code));
        }
        return response;
    }
}
