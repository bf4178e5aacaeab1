/*
 * Contract for ad containers: opening with optional automatic removal, closing, parent and
 * listener setup, and display-state queries.
 */
package com.dalsaria.euthenia.ui;

import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.dalsaria.euthenia.manager.OnAdDisplayListener;

public interface IAdContainer {

    void open();

    void open(boolean autoRemove);

    void close();

    void setParentView(ViewGroup parentView);

    void setOnAdDisplayListener(@Nullable OnAdDisplayListener listener);

    boolean isDisplaying();

    boolean isBeforeDisplaying();
}
