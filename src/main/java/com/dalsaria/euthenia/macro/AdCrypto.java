package com.dalsaria.euthenia.macro;

import com.dalsaria.euthenia.manager.DalsariaAdManager;
import com.dalsaria.euthenia.util.AESUtil;
import com.dalsaria.euthenia.util.log.Logger;

public final class AdCrypto {
    private static final String TAG = AdCrypto.class.getSimpleName();

    private AdCrypto() {
    }

    /**
     * This loads the native library itself when the static load failed. Any failure, including a
     * missing library, is logged and yields "" instead of throwing.
     */
    public static String getValidate() {
        try {
            //此处先加载native 方法
            if (!DalsariaAdManager.isLoadLib()) {
                System.loadLibrary("euthenia-lib");
            }
            return AESUtil.getValidate("VALIDATE_SEED_PLACEHOLDER");
        } catch (Throwable e) {
            Logger.logThrowable(TAG, e);
        }
        return "";
    }

    public static String encrypt(String content) {
        try {
            // When the native library is not loaded, the key argument is "" instead of the
            // native-derived value. Any error returns "" after logging setup hints.
            return AESUtil.encryptCbc(content.getBytes("UTF-8"),
                    DalsariaAdManager.isLoadLib() ? AESUtil.getAdValidate("AD_VALIDATE_SEED_PLACEHOLDER") : "");
        } catch (Throwable e) {
            Logger.logThrowable(TAG, e);
            Logger.warn(TAG, "Nimbus广告SDK，内部代码运行异常，请确认以下几步方案：");
            Logger.warn(TAG, "1. 确保已在混淆配置文件中进行了相关配置");
            Logger.warn(TAG, "2. 如果您使用的IDE是Eclipse，请确保已复制相关so文件到libs目录下");
            Logger.warn(TAG, "具体方案请参阅文档对应的接入指南");
        }
        return "";
    }
}
