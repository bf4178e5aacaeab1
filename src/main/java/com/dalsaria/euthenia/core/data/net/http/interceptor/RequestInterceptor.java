package com.dalsaria.euthenia.core.data.net.http.interceptor;

import android.content.Context;

import com.dalsaria.euthenia.manager.DalsariaAdManager;
import com.dalsaria.euthenia.util.DeviceUtils;
import com.dalsaria.euthenia.util.JsonUtils;

import java.util.Map;

/**
 * 请求拦截器：添加公共参数后加密
 */
public class RequestInterceptor {

    public Map<String, String> intercept(Map<String, String> params) {
        DalsariaAdManager manager = DalsariaAdManager.getInstance();
        Context context = manager.getApplicationContext();
        params.put("channel", manager.getChannel());
        params.put("package", manager.getPackageName());
        params.put("sdk_version", manager.getVersion());
        params.put("token", DeviceUtils.getAppToken(context));
        return JsonUtils.encryptParams(params);
    }
}
