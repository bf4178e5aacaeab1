/*
 * Runs one ad display from SDK readiness to a single ending, then tears down its view and notifies
 * an optional listener. open() waits for SDK init and asks the displayer for an ad. That ad
 * arrives in onAdLoaded, which hands it to the factory's loader. The prepared model comes back
 * through onAdPrepared, which creates, binds, attaches and renders the view. onTargetBind then
 * reports displaying. Each ending (event, skip, trigger, error, close or the view leaving its
 * window) marks the shared state machine on the calling thread and posts view cleanup to the main
 * thread. Most callbacks first drop out when the weakly held context is invalid or the state
 * machine reports ended.
 */
package com.dalsaria.euthenia.ui;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.AnyThread;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.dalsaria.euthenia.core.common.entity.ad.AdData;
import com.dalsaria.euthenia.core.common.thread.executor.main.MainThreadExecutor;
import com.dalsaria.euthenia.core.sdk.display.AdStateMachine;
import com.dalsaria.euthenia.core.sdk.display.AdType;
import com.dalsaria.euthenia.core.sdk.display.callback.AdViewCallback;
import com.dalsaria.euthenia.core.sdk.event.AdEventCallback;
import com.dalsaria.euthenia.core.common.exception.EutheniaException;
import com.dalsaria.euthenia.core.sdk.load.model.AdLoadCallback;
import com.dalsaria.euthenia.core.sdk.load.model.AdModelLoader;
import com.dalsaria.euthenia.core.sdk.model.AdModel;
import com.dalsaria.euthenia.core.sdk.request.config.AdRequestConfig;
import com.dalsaria.euthenia.core.sdk.request.config.DefaultAdRequestConfig;
import com.dalsaria.euthenia.core.sdk.request.init.OnSdkInitListener;
import com.dalsaria.euthenia.core.sdk.request.init.SdkInitState;
import com.dalsaria.euthenia.manager.OnAdDisplayListener;
import com.dalsaria.euthenia.ui.displayer.AdDisplayer;
import com.dalsaria.euthenia.ui.displayer.DefaultAdDisplayer;
import com.dalsaria.euthenia.ui.factory.AdComponentFactory;
import com.dalsaria.euthenia.util.ContextUtil;
import com.dalsaria.euthenia.util.log.Logger;

import java.lang.ref.WeakReference;

public abstract class BaseAdContainer<V extends View, M extends AdModel<AdData>>
        implements View.OnAttachStateChangeListener, AdViewCallback<V, M>, AdEventCallback, AdLoadCallback<AdData, M>, IAdContainer {

    private final static String TAG = BaseAdContainer.class.getSimpleName();

    /**
     * Shared with the ad model through attachStateMachine in onAdPrepared; nearly every callback
     * consults it before acting, so it is what decides whether a late callback still has an
     * effect.
     */
    @NonNull
    protected AdStateMachine stateMachine;
    /**
     * Sends the request and calls back into this container, because the constructor registers it
     * with setCallback(this).
     */
    protected AdDisplayer adDisplayer;
    /**
     * Held weakly so the container does not keep an Activity alive; once it is collected,
     * ContextUtil.isValid fails and the callbacks return early.
     */
    protected WeakReference<Context> contextRef;
    protected String contextName;
    /**
     * Assigned only in onAdPrepared after the view is attached, so on an earlier failure it stays
     * null and recycleAd skips recycling.
     */
    protected M ad;
    /**
     * Optional; when absent or collected, attach and detach fall back to the Activity's
     * android.R.id.content view.
     */
    protected WeakReference<ViewGroup> parentView;
    private AdType adType;
    private WeakReference<V> adView;
    /**
     * Read only by finishAd; every other ending removes and recycles the view regardless of this
     * flag.
     */
    private boolean autoRemove = true;

    /**
     * Supplies the renderer, loader and binder that turn AdData into a shown view.
     */
    protected AdComponentFactory<V, ? extends V, M, ? extends M> viewFactory;
    private @Nullable
    OnAdDisplayListener displayListener;


    /**
     * The config is used only to build the DefaultAdDisplayer. The state machine is marked created
     * at the end so that the first open() passes its canOpen check.
     */
    public BaseAdContainer(
            @NonNull Context context,
            @NonNull AdType adType,
            @NonNull AdRequestConfig config,
            @NonNull AdComponentFactory<V, ? extends V, M, ?> viewFactory) {
        this.contextRef = new WeakReference<>(context);
        this.adType = adType;
        this.contextName = context.getClass().getCanonicalName();
        this.adDisplayer = new DefaultAdDisplayer(config);
        this.adDisplayer.setCallback(this);
        bindViewFactory(viewFactory);

        stateMachine = new AdStateMachine();
        stateMachine.markCreated();
    }

    /**
     * Registers this container with both the renderer and the loader so that their results come
     * back through this class's callback methods; the factory field is set before the registration
     * calls.
     */
    public final void bindViewFactory(
            @NonNull AdComponentFactory<V, ? extends V, M, ?> viewFactory) {
        this.viewFactory = viewFactory;
        this.viewFactory.getRenderer().setCallback(this);
        this.viewFactory.getLoader().setCallback(this);
    }

    @Override
    public void setOnAdDisplayListener(@Nullable OnAdDisplayListener listener) {
        this.displayListener = listener;
    }

    @MainThread
    @Override
    public void open() {
        // isAvailable is tri-state: null means init has not finished yet, so the open is deferred
        // to the init listener instead of failing.
        if (SdkInitState.isAvailable() == null) {
            SdkInitState.addInitListener(new OnSdkInitListener() {
                @Override
                public void onInitResult(boolean isInitSuc) {
                    if (isInitSuc) {
                        // The no-argument open always requests automatic removal of the view on
                        // finish.
                        open(true);
                    } else {
                        failAd(new EutheniaException("euthenia sdk is unavailable!!!"));
                    }
                }
            });
        } else if (SdkInitState.isAvailable()) {
            open(true);
        } else {
            // Goes through failAd, so the listener gets onFailed and the failure is also reported
            // through reportError.
            failAd(new EutheniaException("euthenia sdk is unavailable!!!"));
        }
    }

    @MainThread
    @Override
    public void open(boolean autoRemove){
        // A refusal throws directly to the caller instead of going through failAd, so no listener
        // callback fires.
        if (!stateMachine.canOpen()) {
            throw new EutheniaException("The AdContainer CAN NOT be reused, please create a new AdContainer instance.");
        }
        this.autoRemove = autoRemove;
        stateMachine.markOpened();
        // The result arrives later through the callbacks registered in the constructor, not as a
        // return value.
        adDisplayer.request(adType);

    }

    @MainThread
    @Override
    public void close() {
        // Does nothing when the context is gone or the ad has already ended, so calling close
        // twice is harmless.
        if (ContextUtil.isValid(getContext())) {
            if (!stateMachine.isEnded()) {
                closeAd();
            }
        }
    }

    @Override
    public void setParentView(ViewGroup parentView) {
        this.parentView = new WeakReference<>(parentView);
    }

    @MainThread
    @Override
    public final void onAdLoaded(@Nullable AdData ad) {
        if (!ContextUtil.isValid(getContext())) {
            return;
        }
        if (stateMachine.isEnded()) {
            return;
        }
        try {
            if (ad == null) {
                throw new EutheniaException("no available advertisement");
            }

            //如果容器有另外处理，如自定义插屏广告条，且不支持此广告数据，则在此抛出异常
            onBeforeShow(ad);

            stateMachine.markLoaded();
            viewFactory.getLoader().load(ad);
        } catch (Throwable t) {
            failAd(t);
            Logger.error(TAG, t);
        }
    }

    /**
     * 子类可以覆写该方法，制定自己的广告数据过滤和错误类型
     *
     * @param ad 来自于 Euthenia SDK 的广告数据
     * @throws Throwable 任何异常都会通知给接入方广告失败
     */
    protected void onBeforeShow(@NonNull AdData ad) throws Throwable {

    }

    @MainThread
    @Override
    public void onAdError(Throwable t) {
        if (!ContextUtil.isValid(getContext())) {
            return;
        }
        if (stateMachine.isEnded()) {
            return;
        }
        failAd(t);
    }

    @MainThread
    @Override
    public void onAdPrepared(M ad) {
        try {
            Context context = getContext();
            if (!ContextUtil.isValid(context)) {
                return;
            }
            if (stateMachine.isEnded()) {
                return;
            }

            V adView = viewFactory.getRenderer().createView(context);
            if (adView == null) {
                throw new EutheniaException("BaseAdContainer::onCreateView can not be return null!");
            }

            // Registered before attaching, so any later removal from the window, including by the
            // app, reaches onViewDetachedFromWindow.
            adView.addOnAttachStateChangeListener(this);
            this.adView = new WeakReference<>(adView);

            // set data
            viewFactory.getBinder().bind(adView, ad);

            attachView(context, adView, getParentView());

            this.ad = ad;
            this.ad.attachStateMachine(stateMachine);

            // render view
            viewFactory.getRenderer().render(adView, this.ad);
        } catch (Throwable t) {
            failAd(t);
            Logger.error(TAG, t);
        }
    }

    @AnyThread
    @Override
    public void onRenderError(Throwable t) {
        if (!ContextUtil.isValid(getContext())) {
            return;
        }
        if (stateMachine.isEnded()) {
            return;
        }
        failAd(t);
    }

    /**
     * The bound state is recorded even when the context is already invalid or the ad has ended.
     * The displaying notification is posted so the listener always hears it on the main thread.
     */
    @Override
    public void onTargetBind(V targetView, M ad) {
        stateMachine.markBound();

        if (!ContextUtil.isValid(getContext())) {
            return;
        }

        if (stateMachine.isEnded()) {
            Logger.warn(TAG, "[onTargetBind]The adDisplay is already " + stateMachine.getState());
            return;
        }

        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                notifyDisplaying();
            }
        });
    }

    @Override
    public void onAdFailed(Throwable t) {
        if (!ContextUtil.isValid(getContext())) {
            return;
        }
        if (stateMachine.isEnded()) {
            return;
        }
        failAd(t);
    }

    /**
     * The event string is not inspected; any event that reaches here ends the ad as finished.
     */
    @Override
    public void onAdEvent(String event) {
        if (!ContextUtil.isValid(getContext())) {
            return;
        }
        if (stateMachine.isEnded()) {
            return;
        }
        finishAd();
    }

    @Override
    public void onSkip() {
        if (!ContextUtil.isValid(getContext())) {
            return;
        }
        if (stateMachine.isEnded()) {
            return;
        }
        skipAd();
    }

    @Override
    public void onTrigger() {
        if (!ContextUtil.isValid(getContext())) {
            return;
        }
        if (stateMachine.isEnded()) {
            return;
        }
        triggerAd();
    }

    /**
     * Requires an Activity because the fallback parent is its content view. For VIDEO_FLOAT the
     * parent must be a RelativeLayout, so a null parent also throws for that type. A non-float ad
     * with a null parent is added to android.R.id.content.
     */
    protected void attachView(@Nullable Context context, @Nullable V adView, @Nullable ViewGroup parentView) throws Throwable {
        if (context == null) {
            throw new EutheniaException("Context is null");
        }
        if (!(context instanceof Activity)) {
            throw new EutheniaException("Context is not a Activity context");
        }
        if (adView == null) {
            throw new EutheniaException("view is null");
        }
        if (adType == AdType.VIDEO_FLOAT) {
            if (!(parentView instanceof RelativeLayout)) {
                throw new EutheniaException("FloatAd ParentView must be RelativeLayout");
            }
        }

        this.addViewTo(parentView != null ? parentView : (ViewGroup) ((Activity) context).findViewById(android.R.id.content), adView);
    }

    /**
     * @param container 目标容器
     * @param view      将要被添加进目标容器的view
     * @throws Throwable 任何情况都有可能出错
     */
    private void addViewTo(@NonNull ViewGroup container, @NonNull V view) throws Throwable {
        // A view that already has a parent must first be removed from it, because
        // ViewGroup.addView rejects a child that still has a parent. Any parent that is not a
        // ViewGroup is treated as an error.
        ViewParent originViewParent = view.getParent();

        if (originViewParent == null) {
            //没有父容器的直接添加
            container.addView(view);
        } else if (originViewParent instanceof ViewGroup) {
            //有父容器的检查是否和当前的类型一致，如果一致，则移动节点
            ((ViewGroup) originViewParent).removeView(view);
            container.addView(view);
        } else {
            throw new EutheniaException("[BaseAdContainer]attachToWindow error, ad view originViewParent: "
                    + originViewParent
                    + ", ad view: "
                    + view);
        }

    }

    /**
     * @return 广告 view 移除成功
     */
    protected boolean detachView(@Nullable Context context, @Nullable V adView, @Nullable ViewGroup parentView) {
        // Reports failure as false instead of throwing, because it runs inside the posted cleanup
        // where an exception would stop the remaining steps.
        if (context == null) {
            return false;
        }
        if (adView == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            return false;
        }
        try {
            // Mirrors attachView's choice of container, so the view is removed from the same place
            // it was added.
            if (parentView == null) {
                ((ViewGroup) ((Activity) context).findViewById(android.R.id.content)).removeView(adView);
            } else {
                parentView.removeView(adView);
            }
            return true;
        } catch (Throwable t) {
            Logger.error(TAG, t);
        }
        return false;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {

    }

    /**
     * Removing the view from the window starts termination only when the state machine allows it.
     * The cleanup paths below also remove the view and so fire this callback too, which leaves
     * canTerminate to decide whether that call does anything.
     */
    @Override
    public final void onViewDetachedFromWindow(View v) {
        if (stateMachine.canTerminate())
            terminateAd();
    }

    /**
     * When autoRemove is false, the view stays attached and the model is not recycled; only the
     * unbind, the notification and the listener clearing happen.
     */
    private void finishAd() {
        stateMachine.markFinished();

        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                unbindAd();
                notifyFinished();

                if (autoRemove) {
                    detachAdView();
                    detachView(getContext(), getAdView(), getParentView());
                    recycleAd();
                }

                clearListener();
                Logger.info(TAG, "DISPLAY AD Finished========>");
            }
        });
    }

    /**
     * Like the other endings, the state changes immediately on the calling thread. The view work
     * runs later on the main thread in this order: unbind, notify, release, remove, recycle, then
     * clear the listener so the notification still reaches it.
     */
    private void closeAd() {
        stateMachine.markClosed();

        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                unbindAd();
                notifyClosed();

                detachAdView();
                detachView(getContext(), getAdView(), getParentView());
                recycleAd();
                clearListener();
            }
        });
    }

    /**
     * Reached from onViewDetachedFromWindow, so the view has usually already left its window when
     * detachView runs here.
     */
    private void terminateAd() {
        stateMachine.markTerminated();

        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                unbindAd();
                notifyTerminated();

                detachAdView();
                detachView(getContext(), getAdView(), getParentView());
                recycleAd();
                clearListener();
            }
        });
    }

    private void skipAd() {
        stateMachine.markSkipped();

        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                unbindAd();
                notifySkipped();

                detachAdView();
                detachView(getContext(), getAdView(), getParentView());
                recycleAd();
                clearListener();
            }
        });
    }

    /**
     * Unlike the other endings, it binds the ad (true) instead of unbinding it before tearing
     * down.
     */
    private void triggerAd() {
        stateMachine.markTriggered();

        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                bindAd();
                notifyTriggered();

                detachAdView();
                detachView(getContext(), getAdView(), getParentView());
                recycleAd();
                clearListener();
            }
        });
    }

    /**
     * There is no bind or unbind step here. reportError runs synchronously outside the posted
     * runnable, so it happens before the listener's onFailed.
     */
    private void failAd(final Throwable t) {
        stateMachine.markFailed();

        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                notifyFailed(t);

                detachAdView();
                detachView(getContext(), getAdView(), getParentView());
                recycleAd();
                clearListener();
            }
        });

        reportError();
    }

    private void bindAd() {
        adDisplayer.bind(ad, true);
    }

    private void unbindAd() {
        adDisplayer.bind(ad, false);
    }

    /**
     * Errors are logged and swallowed so that clearListener still runs afterwards.
     */
    private void recycleAd() {
        AdModelLoader<? extends M> loader = viewFactory.getLoader();
        if (ad != null) {
            try {
                loader.recycle(ad);
            } catch (Throwable e) {
                Logger.error(TAG, e);
            }
        }
    }

    /**
     * Lets the renderer release the view; removing it from its parent is left to detachView.
     */
    private void detachAdView() {
        /*移除view操作*/
        V adView = getAdView();
        if (adView != null) {
            try {
                viewFactory.getRenderer().release(adView);
            } catch (Throwable e) {
                Logger.error(TAG, e);
            }
        }
    }

    private void clearListener() {
        displayListener = null;
    }

    /**
     * Null before onAdPrepared creates the view, or after the view has been garbage collected.
     */
    @Nullable
    private V getAdView() {
        return adView == null ? null : adView.get();
    }

    @Nullable
    private Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }

    @Nullable
    private ViewGroup getParentView() {
        return parentView == null ? null : parentView.get();
    }

    @Override
    public boolean isDisplaying() {
        return stateMachine.isDisplaying();
    }

    @Override
    public boolean isBeforeDisplaying() {
        return stateMachine.isBeforeDisplaying();
    }

    /**
     * The listener is optional and is cleared at the end of every teardown, so each notify checks
     * it for null.
     */
    @MainThread
    private void notifyDisplaying() {
        if (displayListener != null) {
            displayListener.onDisplaying();
        }
    }

    @MainThread
    private void notifyFailed(Throwable t) {
        if (displayListener != null) {
            displayListener.onFailed(t);
        }
    }

    @MainThread
    private void notifyFinished() {
        if (displayListener != null) {
            displayListener.onFinished();
        }
    }

    @MainThread
    private void notifyClosed() {
        if (displayListener != null) {
            displayListener.onClosed();
        }
    }

    @MainThread
    private void notifyTerminated() {
        if (displayListener != null) {
            displayListener.onTerminated();
        }
    }

    @MainThread
    private void notifySkipped() {
        if (displayListener != null) {
            displayListener.onSkipped();
        }
    }

    @MainThread
    private void notifyTriggered() {
        if (displayListener != null) {
            displayListener.onTriggered();
        }
    }

    /**
     * Uses a freshly built DefaultAdRequestConfig rather than the config passed to the
     * constructor.
     */
    private void reportError() {
        new DefaultAdRequestConfig().handleFailure(adType);
    }
}
