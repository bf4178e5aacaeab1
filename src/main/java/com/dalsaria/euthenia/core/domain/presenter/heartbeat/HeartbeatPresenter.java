package com.dalsaria.euthenia.core.domain.presenter.heartbeat;

import android.os.Handler;
import android.os.Looper;

import com.dalsaria.euthenia.ui.presenter.BasePresenter;

import java.util.HashMap;

/**
 * 心跳：start立即发送一次，之后按固定间隔重复，stop停止重复
 */
public class HeartbeatPresenter extends BasePresenter {
    private static final long INTERVAL = 5 * 60 * 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            send("heartbeat", new HashMap<String, String>());
            handler.postDelayed(this, INTERVAL);
        }
    };

    public void start() {
        stop();
        heartbeat.run();
    }

    public void stop() {
        handler.removeCallbacks(heartbeat);
    }
}
