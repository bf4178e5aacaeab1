package com.dalsaria.euthenia.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dalsaria.euthenia.util.log.Logger;

/**
 * @desc: 接入方App在AndroidManifest meta-data中的配置
 */
public final class DeviceConfig {
    private static final String TAG = DeviceConfig.class.getSimpleName();

    private DeviceConfig() {
    }

    /**
     * MAC地址来源标识（"0"：使用WifiManager）
     *
     * @return meta-data "euthenia_mac_source"，未配置时为null
     */
    public static String getMacSourceFlag(Context context) {
        return readMetaData(context, "euthenia_mac_source");
    }

    /**
     * 广告服务器地址
     *
     * @return meta-data "euthenia_server"，未配置时为null
     */
    public static String getServerUrl(Context context) {
        return readMetaData(context, "euthenia_server");
    }

    /**
     * Null when the package lookup fails, metaData is absent or the key is missing. Non-string
     * values go through String.valueOf, so an integer 0 reads as "0".
     */
    private static String readMetaData(Context context, String name) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = appInfo.metaData == null ? null : appInfo.metaData.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, e);
        }
        return null;
    }
}
