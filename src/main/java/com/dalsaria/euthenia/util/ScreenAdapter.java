/*
 * Scales sizes laid out for a 1920x1080 design to the current display, using pixel dimensions from
 * the application context held by DalsariaAdManager. getInstance refreshes the static width and
 * height on every call, so values read through it reflect the current display.
 */
package com.dalsaria.euthenia.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.dalsaria.euthenia.manager.DalsariaAdManager;

/**
 * 根据尺寸自适应宽高
 */
public final class ScreenAdapter {

    public static final int DESIGN_WIDTH = 1920;
    public static final int DESIGN_HEIGHT = 1080;

    /**
     * Stay 0 while getInstance has only seen a null context, which makes every scaled size 0.
     */
    private static int screenWidth;
    private static int screenHeight;

    private ScreenAdapter() {

    }

    public static ScreenAdapter getInstance() {
        updateScreenSize(DalsariaAdManager.getInstance().getApplicationContext());
        return SingletonHolder.INSTANCE;
    }

    private static void updateScreenSize(Context context) {
        if (context != null) {
            //获取屏幕的像素
            DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            //图像拉伸适配
            if (screenHeight == 672) {
                screenHeight = 720;
            } else if (screenWidth == 1008) {
                screenWidth = 1080;
            }
        }
    }

    public int scaleWidth(int width) {
        // Integer math truncates, e.g. on a 1280-pixel-wide screen 300 scales to 1280*300/1920 =
        // 200.
        return screenWidth * width / DESIGN_WIDTH;
    }

    public int scaleHeight(int height) {
        return screenHeight * height / DESIGN_HEIGHT;
    }

    private static class SingletonHolder {
        private static ScreenAdapter INSTANCE = new ScreenAdapter();
    }
}
