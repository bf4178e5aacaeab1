package com.dalsaria.euthenia.core.sdk.model;

import android.graphics.Bitmap;

import com.dalsaria.euthenia.core.sdk.display.AdStateMachine;

/**
 * 准备好的广告：广告数据与图片
 */
public class AdModel<D> {
    private final D data;
    private final Bitmap bitmap;
    private AdStateMachine stateMachine;

    public AdModel(D data, Bitmap bitmap) {
        this.data = data;
        this.bitmap = bitmap;
    }

    public D getData() {
        return data;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void attachStateMachine(AdStateMachine stateMachine) {
        this.stateMachine = stateMachine;
    }

    /**
     * 广告已结束时倒计时停止
     */
    public boolean isEnded() {
        return stateMachine != null && stateMachine.isEnded();
    }
}
