package com.dalsaria.euthenia.manager;

import android.support.annotation.VisibleForTesting;

import com.dalsaria.euthenia.core.data.stat.event.EventType;
import com.dalsaria.euthenia.core.domain.presenter.heartbeat.HeartbeatPresenter;
import com.dalsaria.euthenia.core.domain.presenter.main.MainPresenter;
import com.dalsaria.euthenia.core.domain.presenter.stat.StatPresenter;
import com.dalsaria.euthenia.ui.presenter.BasePresenter;

/**
 * description: 广告Presenter，管理SDK初始化后启动的任务
 */
public class DalsariaAdPresenter extends BasePresenter {
    private MainPresenter mainPresenter;
    private HeartbeatPresenter heartbeatPresenter;
    private StatPresenter statPresenter;

    /**
     * The default constructor creates all three presenters.
     */
    public DalsariaAdPresenter() {
        mainPresenter = new MainPresenter();
        heartbeatPresenter = new HeartbeatPresenter();
        statPresenter = new StatPresenter();
    }

    /**
     * This constructor sets only mainPresenter. With it, the heartbeat and stat presenters stay
     * null, so startHeartbeat, stopHeartbeat and reportEvent would throw NullPointerException.
     */
    @VisibleForTesting
    public DalsariaAdPresenter(MainPresenter presenter) {
        this.mainPresenter = presenter;
    }

    /**
     * 启动主Presenter任务
     */
    public void startMainPresenter() {
        mainPresenter.start();
    }

    /**
     * 启动心跳
     */
    public void startHeartbeat() {
        heartbeatPresenter.start();
    }

    /**
     * 关闭心跳
     */
    public void stopHeartbeat() {
        heartbeatPresenter.stop();
    }

    /**
     * 上报事件
     *
     * @param eventType 事件类型
     */
    public void reportEvent(EventType eventType) {
        // The event is handed to the stat presenter.
        statPresenter.report(eventType);
    }
}
