package com.dalsaria.euthenia.core.domain.presenter.stat;

import com.dalsaria.euthenia.core.data.stat.event.EventType;
import com.dalsaria.euthenia.ui.presenter.BasePresenter;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计事件上报
 */
public class StatPresenter extends BasePresenter {

    public void report(EventType eventType) {
        Map<String, String> params = new HashMap<>();
        params.put("event", eventType.name());
        send("stat/event", params);
    }
}
