package com.dalsaria.euthenia.core.data.net.http.client;

import com.dalsaria.euthenia.core.common.exception.EutheniaException;
import com.dalsaria.euthenia.core.data.async.callback.ResultCallback;
import com.dalsaria.euthenia.core.data.net.http.interceptor.RequestInterceptor;
import com.dalsaria.euthenia.core.data.net.http.interceptor.ResponseInterceptor;
import com.dalsaria.euthenia.manager.DalsariaAdManager;
import com.dalsaria.euthenia.util.DeviceConfig;
import com.dalsaria.euthenia.util.StreamUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP客户端：在后台线程POST表单，服务器地址取自接入方manifest的meta-data "euthenia_server"
 */
public final class HttpClient {
    private static final int TIMEOUT = 15 * 1000;
    private static HttpClient instance = new HttpClient();

    private final List<RequestInterceptor> requestInterceptors = new CopyOnWriteArrayList<>();
    private final List<ResponseInterceptor> responseInterceptors = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return instance;
    }

    public HttpClient addInterceptor(RequestInterceptor interceptor) {
        requestInterceptors.add(interceptor);
        return this;
    }

    public HttpClient addInterceptor(ResponseInterceptor interceptor) {
        responseInterceptors.add(interceptor);
        return this;
    }

    /**
     * @param path     相对服务器地址的路径
     * @param params   请求参数
     * @param callback 主线程回调经响应拦截器处理后的JSON
     */
    public void post(final String path, final Map<String, String> params, final ResultCallback<JSONObject> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> requestParams = new HashMap<>(params);
                    for (RequestInterceptor interceptor : requestInterceptors) {
                        requestParams = interceptor.intercept(requestParams);
                    }
                    JSONObject response = new JSONObject(execute(path, requestParams));
                    for (ResponseInterceptor interceptor : responseInterceptors) {
                        response = interceptor.intercept(response);
                    }
                    callback.deliverResult(response);
                } catch (Throwable t) {
                    callback.deliverError(t);
                }
            }
        });
    }

    private String execute(String path, Map<String, String> params) throws Exception {
        String server = DeviceConfig.getServerUrl(DalsariaAdManager.getInstance().getApplicationContext());
        if (server == null) {
            throw new EutheniaException("meta-data euthenia_server is not set");
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(new URL(server), path).openConnection();
        InputStream in = null;
        OutputStream out = null;
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.flush();
            in = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                response.write(buffer, 0, length);
            }
            return response.toString("UTF-8");
        } finally {
            StreamUtils.close(out, in);
            connection.disconnect();
        }
    }
}
