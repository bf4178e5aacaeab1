package com.dalsaria.euthenia.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.dalsaria.euthenia.manager.DalsariaAdManager;
import com.dalsaria.euthenia.manager.OnAdDisplayListener;
import com.dalsaria.euthenia.ui.IAdContainer;

/**
 * The host app's part: init the SDK (the channel comes from the manifest), then open a splash ad
 * and log each callback of its listener.
 */
public class ExampleActivity extends Activity {
    private static final String TAG = "ExampleActivity";
    private static final String APP_KEY = "demo-app-key";
    private static final String APP_SECRET = "demo-secret-0001";

    /** Set once the ad has ended, whichever way. */
    public boolean adEnded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DalsariaAdManager.init(this, APP_KEY, APP_SECRET);
        IAdContainer splash = DalsariaAdManager.getInstance().createSplashAdContainer(this);
        splash.setOnAdDisplayListener(new OnAdDisplayListener() {
            @Override
            public void onDisplaying() {
                Log.i(TAG, "onDisplaying");
            }

            @Override
            public void onFailed(Throwable throwable) {
                end("onFailed: " + throwable);
            }

            @Override
            public void onFinished() {
                end("onFinished");
            }

            @Override
            public void onClosed() {
                end("onClosed");
            }

            @Override
            public void onTerminated() {
                end("onTerminated");
            }

            @Override
            public void onSkipped() {
                end("onSkipped");
            }

            @Override
            public void onTriggered() {
                end("onTriggered");
            }
        });
        splash.open();
    }

    private void end(String callback) {
        Log.i(TAG, callback);
        adEnded = true;
    }
}
