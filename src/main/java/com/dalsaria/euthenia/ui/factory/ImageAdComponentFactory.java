package com.dalsaria.euthenia.ui.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalsaria.euthenia.core.common.entity.ad.AdData;
import com.dalsaria.euthenia.core.common.exception.EutheniaException;
import com.dalsaria.euthenia.core.common.thread.executor.main.MainThreadExecutor;
import com.dalsaria.euthenia.core.sdk.display.AdViewBinder;
import com.dalsaria.euthenia.core.sdk.display.AdViewRenderer;
import com.dalsaria.euthenia.core.sdk.display.callback.AdViewCallback;
import com.dalsaria.euthenia.core.sdk.load.model.AdLoadCallback;
import com.dalsaria.euthenia.core.sdk.load.model.AdModelLoader;
import com.dalsaria.euthenia.core.sdk.model.AdModel;
import com.dalsaria.euthenia.ui.pool.ImagePool;
import com.dalsaria.euthenia.util.ScreenAdapter;
import com.dalsaria.euthenia.util.image.loader.ImageLoader;
import com.dalsaria.euthenia.util.image.loader.ImageOptions;
import com.dalsaria.euthenia.util.log.Logger;

/**
 * 图片广告：图片经ImageLoader加载，全屏ImageView展示指定秒数
 */
public class ImageAdComponentFactory extends AdComponentFactory<ImageView, ImageView, AdModel<AdData>, AdModel<AdData>> {
    /**
     * 展示时间到，广告结束
     */
    public static final String EVENT_FINISHED = "finished";
    private static final String TAG = ImageAdComponentFactory.class.getSimpleName();

    public ImageAdComponentFactory() {
        super(new Loader(), new Renderer(), new Binder());
    }

    /**
     * Loads the image on a new thread and always reports the result on the main thread.
     * setCallback must come before load, or the posted result has no callback to reach.
     */
    static class Loader implements AdModelLoader<AdModel<AdData>> {
        private AdLoadCallback<AdData, ? super AdModel<AdData>> callback;

        @Override
        public void setCallback(AdLoadCallback<AdData, ? super AdModel<AdData>> callback) {
            this.callback = callback;
        }

        @Override
        public void load(final AdData ad) {
            // Taken on the calling thread, so the worker only reads sizes from it.
            final ScreenAdapter screen = ScreenAdapter.getInstance();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap loaded = null;
                    // The target is the design size scaled to this screen. Any throwable is logged
                    // and then handled like a null bitmap, so every load ends in exactly one
                    // callback.
                    try {
                        loaded = ImageLoader.getInstance().load(ad.getImageUrl(), new ImageOptions(ad.getImageUrl(),
                                screen.scaleWidth(ScreenAdapter.DESIGN_WIDTH), screen.scaleHeight(ScreenAdapter.DESIGN_HEIGHT)));
                    } catch (Throwable t) {
                        Logger.error(TAG, t);
                    }
                    final Bitmap bitmap = loaded;
                    // Both outcomes go through the main thread, so the callback never runs on the
                    // worker.
                    MainThreadExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap == null) {
                                callback.onAdError(new EutheniaException("load image failed: " + ad.getImageUrl()));
                            } else {
                                callback.onAdPrepared(new AdModel<>(ad, bitmap));
                            }
                        }
                    });
                }
            }).start();
        }

        @Override
        public void recycle(AdModel<?> ad) {
            // After this call the bitmap belongs to the shared pool, so a view still showing it
            // should already be released.
            ImagePool.getArrayPool().recycleBitmap(ad.getBitmap());
        }
    }

    static class Renderer implements AdViewRenderer<ImageView, ImageView, AdModel<AdData>> {
        private AdViewCallback<ImageView, AdModel<AdData>> callback;

        @Override
        public void setCallback(AdViewCallback<ImageView, AdModel<AdData>> callback) {
            this.callback = callback;
        }

        @Override
        public ImageView createView(Context context) {
            ImageView view = new ImageView(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // FIT_XY stretches to fill both sides and ignores the aspect ratio.
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            // The view must be focusable, and is focused in render, or the key listener never
            // receives BACK or ENTER.
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            return view;
        }

        @Override
        public void render(final ImageView view, final AdModel<AdData> ad) {
            try {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onTrigger();
                    }
                });
                view.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Only key-up acts, so one press gives one callback. Key-down returns
                        // false and passes on.
                        if (event.getAction() != KeyEvent.ACTION_UP) {
                            return false;
                        }
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            callback.onSkip();
                            return true;
                        }
                        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                            callback.onTrigger();
                            return true;
                        }
                        return false;
                    }
                });
                // Focus goes to the ad before the bind is reported, so keys reach it at once.
                view.requestFocus();
                callback.onTargetBind(view, ad);
                // The duration is in seconds, so 5 gives 5000 ms. 1000L keeps the product in long.
                // An ad already ended by close, skip or trigger gets no finished event.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!ad.isEnded()) {
                            callback.onAdEvent(EVENT_FINISHED);
                        }
                    }
                }, ad.getData().getDuration() * 1000L);
            } catch (Throwable t) {
                // A failure anywhere in setup is reported through the callback and never thrown to
                // the caller.
                callback.onRenderError(t);
            }
        }

        @Override
        public void release(ImageView view) {
            // Drops the listeners and the drawable, so the reused view no longer holds this ad or
            // its bitmap.
            view.setOnClickListener(null);
            view.setOnKeyListener(null);
            view.setImageDrawable(null);
        }
    }

    static class Binder implements AdViewBinder<ImageView, AdModel<AdData>> {
        @Override
        public void bind(ImageView view, AdModel<AdData> ad) {
            view.setImageBitmap(ad.getBitmap());
        }
    }
}
