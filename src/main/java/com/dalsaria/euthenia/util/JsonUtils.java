/*
 * Reads typed values from a JSONObject, mapping both a missing key and a JSON null to Java null.
 * Also turns a String map into a JSON object string and swaps a parameter map for an encrypted
 * form of itself. encryptParams serialises the map through mapToJson before clearing it, then
 * refills that same map with the AES-CBC ciphertext under "key" and the manager's key under
 * "appkey".
 */
package com.dalsaria.euthenia.util;

import android.support.annotation.Nullable;

import com.dalsaria.euthenia.manager.DalsariaAdManager;
import com.dalsaria.euthenia.util.log.Logger;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc: Json工具类
 */
public final class JsonUtils {
    private static final String TAG = JsonUtils.class.getSimpleName();

    private JsonUtils() {
    }

    @Nullable
    public static String getString(JSONObject source, String key) throws JSONException {
        // For org.json, isNull is true both for an absent key and for JSONObject.NULL, so these
        // getters only reach the typed read when a real value is there.
        return source.isNull(key) ? null : source.getString(key);
    }

    @Nullable
    public static Integer getInteger(JSONObject source, String key) throws JSONException {
        // A present value that cannot be converted, such as "abc" read as an int, still throws
        // JSONException to the caller.
        return source.isNull(key) ? null : source.getInt(key);
    }

    @Nullable
    public static Double getDouble(JSONObject source, String key) throws JSONException {
        return source.isNull(key) ? null : source.getDouble(key);
    }

    @Nullable
    public static Long getLong(JSONObject source, String key) throws JSONException {
        return source.isNull(key) ? null : source.getLong(key);
    }

    @Nullable
    public static Boolean getBoolean(JSONObject source, String key) throws JSONException {
        return source.isNull(key) ? null : source.getBoolean(key);
    }

    @Nullable
    public static JSONObject getJsonObject(JSONObject source, String key) throws JSONException {
        return source.isNull(key) ? null : source.getJSONObject(key);
    }

    @Nullable
    public static JSONArray getJsonArray(JSONObject source, String key) throws JSONException {
        return source.isNull(key) ? null : source.getJSONArray(key);
    }

    /**
     * map转jsonString
     *
     * @param params
     * @return 转换json-string结果
     */
    public static String mapToJson(Map<String, String> params) {
        // Falls back to "" when anything throws, for example a null map. Entries whose value is
        // null are left out, because JSONObject.put with a null value removes the key.
        String jsonString = "";
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, String> param : params.entrySet()) {
                json.put(param.getKey(), param.getValue());
            }
            jsonString = json.toString();
        } catch (Throwable throwable) {
            Logger.error(TAG, throwable);
        }
        return jsonString;
    }


    /***
     * 参数加密(使用AES加密)
     * @param params 初始参数
     * @return 最终加密结果
     */
    public static Map<String, String> encryptParams(Map<String, String> params) {
        String json = mapToJson(params);
        // The caller's map is changed in place and returned. If the secret or the encryption
        // fails, it comes back empty. If only getKey fails, it holds "key" alone.
        params.clear();
        try {
            byte[] secret = DalsariaAdManager.getInstance().getSecret();
            String encrypted = AESUtil.encryptCbc(secret, json);
            params.put("key", encrypted);
            String key = DalsariaAdManager.getInstance().getKey();
            params.put("appkey", key);
        } catch (Throwable throwable) {
            Logger.error(TAG, throwable);
        }
        return params;
    }
}
