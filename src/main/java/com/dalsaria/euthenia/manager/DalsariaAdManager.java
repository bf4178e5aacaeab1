package com.dalsaria.euthenia.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.dalsaria.euthenia.core.data.async.callback.ResultCallback;
import com.dalsaria.euthenia.core.data.net.http.client.HttpClient;
import com.dalsaria.euthenia.core.data.net.http.interceptor.RequestInterceptor;
import com.dalsaria.euthenia.core.data.net.http.interceptor.ResponseInterceptor;
import com.dalsaria.euthenia.core.common.exception.EutheniaException;
import com.dalsaria.euthenia.core.sdk.display.AdType;
import com.dalsaria.euthenia.core.domain.presenter.check.SdkCheckPresenter;
import com.dalsaria.euthenia.core.sdk.request.config.DefaultAdRequestConfig;
import com.dalsaria.euthenia.ui.IAdContainer;
import com.dalsaria.euthenia.ui.ScreenAdContainer;
import com.dalsaria.euthenia.ui.container.ad.SplashAdContainer;
import com.dalsaria.euthenia.ui.container.ad.VideoFloatAdContainer;
import com.dalsaria.euthenia.ui.container.ad.VideoPauseAdContainer;
import com.dalsaria.euthenia.ui.container.ad.VideoPreAdContainer;
import com.dalsaria.euthenia.util.LibLoader;
import com.dalsaria.euthenia.util.ProcessChecker;
import com.dalsaria.euthenia.util.image.loader.ImageLoader;
import com.dalsaria.euthenia.util.log.Logger;

import java.io.UnsupportedEncodingException;

/**
 * 广告SDK管理类
 */
public class DalsariaAdManager {
    private static final String TAG = DalsariaAdManager.class.getSimpleName();
    private boolean initialized = false;
    private String key, channel;
    private byte[] secret;
    private Context applicationContext;
    private DalsariaAdPresenter dalsariaAdPresenter = new DalsariaAdPresenter();
    private static boolean libLoaded = false;
    private static String channelOverride;

    static {
        try {
            System.loadLibrary("euthenia-lib");
            libLoaded = true;
        } catch (Throwable e) {
            Logger.logThrowable(TAG, e);
            libLoaded = false;
        }
    }

    private DalsariaAdManager() {
    }

    /**
     * The holder idiom creates the instance lazily on first getInstance call. setDalsariaAdManager
     * can replace it.
     */
    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        private static DalsariaAdManager INSTANCE = new DalsariaAdManager();
    }

    @VisibleForTesting
    public static void setDalsariaAdManager(DalsariaAdManager adManager) {
        SingletonHolder.INSTANCE = adManager;
    }

    /**
     * 获取单例
     *
     * @return 实例
     */
    public static DalsariaAdManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 初始化广告SDK
     *
     * @param context    context
     * @param appKey     渠道key
     * @param appSecret  密钥
     * @param appChannel 渠道
     */
    public static void init(final Context context, final String appKey,
                            final String appSecret, String appChannel) {
        DalsariaAdManager.channelOverride = appChannel;
        init(context, appKey, appSecret);
    }

    /**
     * 初始化广告SDK
     *
     * @param context   context
     * @param appKey    渠道key
     * @param appSecret 密钥
     */
    public static void init(final Context context, final String appKey,
                            final String appSecret) {
        // The context is stored before the process check, so non-main processes still get a
        // context even though they return without initializing.
        final DalsariaAdManager manager = DalsariaAdManager.getInstance();
        manager.applicationContext = context.getApplicationContext();
        if (!ProcessChecker.isMainProcess()) {
            Logger.warn(TAG, "is not MainProcess,unavailable init ");
            return;
        }
        // An explicit channel from the four-argument init wins. Otherwise the "euthenia_channel"
        // manifest meta-data is read, and this happens on every call, even a repeated one.
        if ("".equals(channelOverride) || channelOverride == null) {
            DalsariaAdManager.channelOverride = readChannelFromManifest(context);
        }
        // A second call after successful validation returns here, and no new check or interceptors
        // are added.
        if (manager.initialized) {
            Logger.debug(TAG, "Nimbus ad is already initialized!!!!");
            return;
        }
        try {
            // These throw EutheniaException, which the catch below does not handle. An empty key,
            // secret or channel therefore propagates to the caller, and initialized stays false.
            checkParamNotEmpty(appKey, "appKey");
            checkParamNotEmpty(appSecret, "appSecret");
            checkParamNotEmpty(channelOverride, "channel");
            // initialized is set before the fields are filled. An encoding failure would leave
            // initialized true with secret unset.
            manager.initialized = true;
            manager.key = appKey;
            manager.channel = channelOverride;
            manager.secret = appSecret.getBytes("UTF-8");
            HttpClient.getInstance().addInterceptor(new RequestInterceptor()).addInterceptor(new ResponseInterceptor());
        } catch (UnsupportedEncodingException e) {
            Logger.logThrowable(TAG, e);
        }
        // The native library, the image loader and the presenters start only after the remote
        // check returns true. A false result throws from inside the callback.
        new SdkCheckPresenter().check(channelOverride, appKey, new ResultCallback<Boolean>() {
            @Override
            protected void onResult(Boolean available) {
                if (!available) {
                    throw new EutheniaException("sdk unavailable!!!");
                }
                try {
                    DalsariaAdManager.loadNativeLib(context);
                    ImageLoader.init(manager.applicationContext);
                    manager.dalsariaAdPresenter.startMainPresenter();
                    manager.dalsariaAdPresenter.startHeartbeat();
                    manager.dalsariaAdPresenter.stopHeartbeat();
                } catch (Throwable throwable) {
                    // 忽略启动后续任务时的异常
                }
            }

            @Override
            protected void onError(Throwable t) {

            }
        });
    }

    private static void checkParamNotEmpty(String paramValue, String paramName) throws EutheniaException {
        if (paramValue == null || paramValue.length() <= 0) {
            throw new EutheniaException("The parameter `" + paramName + "` can not be empty");
        }
    }

    public static boolean isLoadLib() {
        return libLoaded;
    }


    /**
     * get the current dalsariaAdPresenter
     *
     * @return DalsariaAdPresenter
     */
    public DalsariaAdPresenter getDalsariaAdPresenter() {
        return dalsariaAdPresenter;
    }

    /**
     * This falls back to loading the .so through LibLoader with a context, only when the static
     * load failed.
     */
    private static void loadNativeLib(Context context) {
        try {
            if (!libLoaded && context != null) {
                LibLoader.load(context, new String[]{"libeuthenia-lib.so"});
                libLoaded = true;
            }
        } catch (Throwable throwable) {
            libLoaded = false;
            Logger.warn(TAG, "localThrowable = " + throwable);
        }
    }

    /**
     * 获取appKey
     *
     * @return appKey
     */
    public String getKey() {
        return key;
    }

    /**
     * 获取密钥
     *
     * @return 密钥
     */
    public byte[] getSecret() {
        // A copy is returned so callers cannot alter the stored secret bytes.
        return secret.clone();
    }

    /**
     * 获取Application Context
     *
     * @return Context
     */
    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * 获取包名
     *
     * @return 包名
     */
    public String getPackageName() {
        return applicationContext == null ? null : applicationContext.getPackageName();
    }

    /**
     * 获取渠道
     *
     * @return 渠道
     */
    public String getChannel() {
        return channel;
    }

    /**
     * 获取SDK版本号
     *
     * @return 版本号
     */
    public String getVersion() {
        return "{3.2.2 - 22}";
    }

    /**
     * 创建开屏广告容器
     *
     * @param context context
     * @return 开屏广告容器
     */
    @NonNull
    public IAdContainer createSplashAdContainer(Context context) {
        checkInitialized();
        return new SplashAdContainer(context, AdType.SPLASH, new DefaultAdRequestConfig());
    }

    /**
     * Every create*AdContainer method requires init to have passed parameter validation first.
     */
    private void checkInitialized() {
        if (!initialized) {
            throw new EutheniaException("Nimbus Ad SDK has not initialized!!!!!");
        }
    }

    /**
     * 创建屏保广告容器
     *
     * @param context context
     * @return 屏保广告容器
     */
    @NonNull
    public IAdContainer createScreenSaverAdContainer(Context context) {
        checkInitialized();
        return new ScreenAdContainer(context);
    }

    /**
     * 创建视频前贴装广告容器
     *
     * @param context context
     * @return 视频前贴装广告容器
     */
    @NonNull
    public IAdContainer createVideoPreAdContainer(Context context) {
        checkInitialized();
        return new VideoPreAdContainer(context, AdType.VIDEO_PRE, new DefaultAdRequestConfig());
    }

    /**
     * 创建视频暂停广告容器
     *
     * @param context context
     * @return 视频暂停广告容器
     */
    @NonNull
    public IAdContainer createVideoPauseAdContainer(Context context) {
        checkInitialized();
        return new VideoPauseAdContainer(context, AdType.VIDEO_PAUSE, new DefaultAdRequestConfig());
    }

    /**
     * 创建视频飘窗广告容器
     *
     * @param context context
     * @return 视频飘窗广告容器
     */
    @NonNull
    public IAdContainer createVideoFloatAdContainer(Context context) {
        checkInitialized();
        return new VideoFloatAdContainer(context, AdType.VIDEO_FLOAT, new DefaultAdRequestConfig());
    }

    /**
     * Any lookup failure is rethrown as EutheniaException with only the original message.
     */
    private static String readChannelFromManifest(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo != null ? appInfo.metaData.getString("euthenia_channel") : null;
        } catch (Exception e) {
            throw new EutheniaException(e.getMessage());
        }
    }


}
