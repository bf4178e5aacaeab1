package com.dalsaria.euthenia.core.domain.presenter.main;

import android.content.Context;

import com.dalsaria.euthenia.core.data.remote.entity.AppInfo;
import com.dalsaria.euthenia.manager.DalsariaAdManager;
import com.dalsaria.euthenia.ui.presenter.BasePresenter;
import com.dalsaria.euthenia.util.CrashHandler;
import com.dalsaria.euthenia.util.InstalledAppUtil;
import com.dalsaria.euthenia.util.SystemInfo;
import com.dalsaria.euthenia.util.function.Callback;
import com.dalsaria.euthenia.util.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK初始化后的主任务：注册崩溃处理，上报已安装App与设备信息
 */
public class MainPresenter extends BasePresenter {

    public void start() {
        CrashHandler.getInstance().register();
        InstalledAppUtil.loadInstalledApps(new Callback<ArrayList<AppInfo>>() {
            @Override
            public void onSuccess(ArrayList<AppInfo> apps) {
                try {
                    JSONArray array = new JSONArray();
                    for (AppInfo app : apps) {
                        array.put(new JSONObject().put("package", app.getPackageName())
                                .put("version", app.getVersionName()).put("name", app.getAppName()));
                    }
                    Context context = DalsariaAdManager.getInstance().getApplicationContext();
                    Map<String, String> params = new HashMap<>();
                    params.put("apps", array.toString());
                    params.put("brand", SystemInfo.getBrand());
                    params.put("model", SystemInfo.getModel());
                    params.put("os_version", SystemInfo.getOsVersion());
                    params.put("cpu", SystemInfo.getCpuModel());
                    params.put("storage", SystemInfo.getStorageSummary(context));
                    params.put("network", SystemInfo.getNetworkType(context));
                    send("device/apps", params);
                } catch (Throwable t) {
                    onFailure(t);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Logger.error(TAG, throwable);
            }
        });
    }
}
