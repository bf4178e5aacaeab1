/*
 * Lists the non-system installed packages through the application context held by
 * DalsariaAdManager, so that manager must be set up first. The result goes to the callback on the
 * caller's thread. Each package becomes an AppInfo holding its package name, version name and
 * label.
 */
package com.dalsaria.euthenia.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dalsaria.euthenia.core.data.remote.entity.AppInfo;
import com.dalsaria.euthenia.manager.DalsariaAdManager;
import com.dalsaria.euthenia.util.function.Callback;
import com.dalsaria.euthenia.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

public final class InstalledAppUtil {

    public static final String TAG = InstalledAppUtil.class.getSimpleName();

    private InstalledAppUtil() {

    }

    /**
     * 获取手机中所有非系统App信息
     *
     * @param callback callback
     */
    public static void loadInstalledApps(final Callback<ArrayList<AppInfo>> callback) {

        final PackageManager pm = DalsariaAdManager.getInstance().getApplicationContext().getPackageManager();

        final ArrayList<AppInfo> appInfos = new ArrayList<>();
        try {
            // Flag 0 asks for no extra package details beyond the basic fields read below.
            final List<PackageInfo> packages = pm.getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                // 获取非系统应用
                if (((ApplicationInfo.FLAG_SYSTEM & packageInfo.applicationInfo.flags) == 0)) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.setPackageName(packageInfo.packageName);
                    appInfo.setVersionName(packageInfo.versionName);
                    appInfo.setAppName(packageInfo.applicationInfo.loadLabel(pm).toString());
                    appInfos.add(appInfo);
                }
            }
        } catch (Throwable t) {
            Logger.error(TAG, "Throwable:" + t);
            callback.onFailure(t);
            return;
        }
        // Runs outside the try block, so an exception thrown by onSuccess reaches the caller.
        callback.onSuccess(appInfos);
    }
}
