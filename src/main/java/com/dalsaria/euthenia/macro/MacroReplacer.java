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
        String localString = originalString;
        // The double-underscore forms must be replaced before the single-underscore ones, because
        // "_mac_" is a substring of "__mac__". If they ran the other way, "__mac__" would become
        // "_" + hash + "_".
        if (localString.contains("__mac__")) {
            localString = localString.replace("__mac__", mac);
        }
        if (localString.contains("__MAC__")) {
            localString = localString.replace("__MAC__", mac);
        }
        if (localString.contains("_mac_")) {
            localString = localString.replace("_mac_", mac);
        }
        if (localString.contains("_MAC_")) {
            localString = localString.replace("_MAC_", mac);
        }
        if (localString.contains("%MAC%")) {
            localString = localString.replace("%MAC%", mac);
        }
        if (localString.contains("%mac%")) {
            localString = localString.replace("%mac%", mac);
        }
        // This macro is replaced with the raw package name, not a hashed value.
        if (localString.contains("%dm%")) { //程序包名
            localString = localString.replace("%dm%", context.getPackageName());
        }
        if (localString.contains("__ANDROID__")) {
            localString = localString.replace("__ANDROID__", androidId);
        }
        if (localString.contains("__ANDROIDID__")) {
            localString = localString.replace("__ANDROIDID__", androidId);
        }

        if (localString.contains("__android__")) {
            localString = localString.replace("__android__", androidId);
        }

        // This runs after the double-underscore forms for the same reason as "_mac_": "_ANDROID_"
        // is a substring of "__ANDROID__".
        if (localString.contains("_ANDROID_")) {
            localString = localString.replace("_ANDROID_", androidId);
        }

        // The IMEI is read and hashed only when its macro is present.
        if (localString.contains("__IMEI__")) {
            String imei = Hasher.getInstance().md5(DeviceUtils.getImei(context));
            localString = localString.replace("__IMEI__", imei);
        }

        return localString;
    }
}
