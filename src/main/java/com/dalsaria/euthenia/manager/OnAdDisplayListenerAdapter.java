package com.dalsaria.euthenia.manager;

/**
 * This gives no-op defaults so callers can override only the callbacks they need. Each method does
 * nothing unless overridden.
 */
public class OnAdDisplayListenerAdapter implements OnAdDisplayListener {
    //展示中回调
    @Override
    public void onDisplaying() {
    }

    //广告显示失败
    @Override
    public void onFailed(Throwable throwable) {
    }

    //所有广告都显示完毕后调用
    @Override
    public void onFinished() {
    }

    //广告关闭
    @Override
    public void onClosed() {
    }

    //广告被终止显示
    @Override
    public void onTerminated() {
    }


    //用户跳过了广告
    @Override
    public void onSkipped() {

    }

    //点击触发
    @Override
    public void onTriggered() {
    }
}
