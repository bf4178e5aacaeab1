/*
 * Shows screen-saver ads back to back by wrapping a ScreenSaverAdContainer. Each open builds a
 * fresh inner container with a default request config, registers itself as its listener and opens
 * it. Every display callback is forwarded to an optional outer listener. When an ad finishes,
 * another is started, so the chain continues until an ad ends some other way or the context
 * becomes invalid. The autoRemove flag is ignored, and close, setParentView and both state queries
 * throw.
 */
package com.dalsaria.euthenia.ui;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.dalsaria.euthenia.core.sdk.display.AdType;
import com.dalsaria.euthenia.core.common.exception.EutheniaException;
import com.dalsaria.euthenia.core.sdk.request.config.DefaultAdRequestConfig;
import com.dalsaria.euthenia.manager.OnAdDisplayListener;
import com.dalsaria.euthenia.ui.container.screen.ScreenSaverAdContainer;
import com.dalsaria.euthenia.util.ContextUtil;

import java.lang.ref.WeakReference;

public class ScreenAdContainer implements OnAdDisplayListener, IAdContainer {
    private final static String TAG = ScreenAdContainer.class.getSimpleName();

    /**
     * Held weakly; once it is collected, showAd silently stops creating new ads.
     */
    private WeakReference<Context> contextRef;
    private String contextName;

    public ScreenAdContainer(@NonNull Context context) {
        this.contextRef = new WeakReference<>(context);
        this.contextName = context.getClass().getCanonicalName();
    }

    private @Nullable
    OnAdDisplayListener listener;

    private @Nullable
    ScreenSaverAdContainer adContainer;

    @Override
    public void open() {
        showAd();
    }

    @Override
    public void open(boolean autoRemove) {
        showAd();
    }

    private void showAd() {
        Context context = getContext();
        if (ContextUtil.isValid(context)) {
            // A new inner container replaces the previous one each time, and the old one is no
            // longer referenced here.
            setAdContainer(new ScreenSaverAdContainer(context, AdType.SCREEN_SAVER, new DefaultAdRequestConfig()));
            adContainer.setOnAdDisplayListener(this);
            adContainer.open();
        }
    }

    @Override
    public void close() {
        throw new EutheniaException("ScreenAd 不支持此方法");
    }

    @Override
    public void setOnAdDisplayListener(@Nullable OnAdDisplayListener listener) {
        this.listener = listener;
    }

    @Override
    public void setParentView(ViewGroup parentView) {
        throw new EutheniaException("ScreenAd 不支持此方法");
    }

    @Override
    public boolean isDisplaying() {
        throw new EutheniaException("ScreenAd 不支持此方法");
    }

    @Override
    public boolean isBeforeDisplaying() {
        throw new EutheniaException("ScreenAd 不支持此方法");
    }

    @Nullable
    private Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }

    /**
     * Public, but showAd overwrites whatever was set here on the next open or finish.
     */
    public void setAdContainer(@Nullable ScreenSaverAdContainer adContainer) {
        this.adContainer = adContainer;
    }

    //=====以下是包装的广告显示状态回调=====


    @MainThread
    @Override
    public void onDisplaying() {
        if (listener != null) {
            listener.onDisplaying();
        }
    }

    @MainThread
    @Override
    public void onFailed(Throwable t) {
        if (listener != null) {
            listener.onFailed(t);
        }
    }

    /**
     * Forwards to the outer listener first and then immediately opens the next ad; no other ending
     * restarts the sequence.
     */
    @MainThread
    @Override
    public void onFinished() {
        if (listener != null) {
            listener.onFinished();
        }
        showAd();
    }

    @MainThread
    @Override
    public void onClosed() {
        if (listener != null) {
            listener.onClosed();
        }
    }

    @MainThread
    @Override
    public void onTerminated() {
        if (listener != null) {
            listener.onTerminated();
        }
    }

    @MainThread
    @Override
    public void onSkipped() {
        if (listener != null) {
            listener.onSkipped();
        }
    }

    @MainThread
    @Override
    public void onTriggered() {
        if (listener != null) {
            listener.onTriggered();
        }
    }
}
