package com.dalsaria.euthenia.macro;

import android.content.Context;

import com.dalsaria.euthenia.manager.DalsariaAdManager;
import com.dalsaria.euthenia.util.DeviceUtils;
import com.dalsaria.euthenia.util.Hasher;

public final class MacroReplacer {
    private MacroReplacer() {
    }

    /**
     * replace the macros with true info
     *
     * @param originalString 原始字符串
     * @return 替换真实信息后的字符串
     */
    public static String replaceMacros(String originalString) {
        // The hashed MAC and Android ID are computed on every call, even when no macro is present.
        // A null originalString throws at the first contains check.
        Context context = DalsariaAdManager.getInstance().getApplicationContext();
        String mac = Hasher.getInstance().md5(DeviceUtils.getMacAddress(context));
        String androidId = Hasher.getInstance().md5(DeviceUtils.getAndroidId(context));
        String result = originalString;
        // The double-underscore forms must be replaced before the single-underscore ones, because
        // "_mac_" is a substring of "__mac__". If they ran the other way, "__mac__" would become
        // "_" + hash + "_".
        if (result.contains("__mac__")) {
            result = result.replace("__mac__", mac);
        }
        if (result.contains("__MAC__")) {
            result = result.replace("__MAC__", mac);
        }
        if (result.contains("_mac_")) {
            result = result.replace("_mac_", mac);
        }
        if (result.contains("_MAC_")) {
            result = result.replace("_MAC_", mac);
        }
        if (result.contains("%MAC%")) {
            result = result.replace("%MAC%", mac);
        }
        if (result.contains("%mac%")) {
            result = result.replace("%mac%", mac);
        }
        // This macro is replaced with the raw package name, not a hashed value.
        if (result.contains("%dm%")) { //程序包名
            result = result.replace("%dm%", context.getPackageName());
        }
        if (result.contains("__ANDROID__")) {
            result = result.replace("__ANDROID__", androidId);
        }
        if (result.contains("__ANDROIDID__")) {
            result = result.replace("__ANDROIDID__", androidId);
        }

        if (result.contains("__android__")) {
            result = result.replace("__android__", androidId);
        }

        // This runs after the double-underscore forms for the same reason as "_mac_": "_ANDROID_"
        // is a substring of "__ANDROID__".
        if (result.contains("_ANDROID_")) {
            result = result.replace("_ANDROID_", androidId);
        }

        // The IMEI is read and hashed only when its macro is present.
        if (result.contains("__IMEI__")) {
            String imei = Hasher.getInstance().md5(DeviceUtils.getImei(context));
            result = result.replace("__IMEI__", imei);
        }

        return result;
    }
}
