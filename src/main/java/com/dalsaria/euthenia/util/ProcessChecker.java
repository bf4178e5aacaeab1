package com.dalsaria.euthenia.util;

import android.app.ActivityManager;
import android.content.Context;

import com.dalsaria.euthenia.manager.DalsariaAdManager;

/**
 * @desc: 进程检测工具
 */
public final class ProcessChecker {
    private ProcessChecker() {
    }

    /**
     * 获取当前进行的名称
     *
     * @param context 上下文
     * @return 进程名字
     */
    private static String findProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Matches this process's pid against the running processes; returns "" if none matches.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }

    /**
     * 判断当前进程是否为主进程
     *
     * @return true:主进程, false:非主进程
     */
    public static boolean isMainProcess() {
        // Depends on DalsariaAdManager already holding an application context; the main process is
        // the one whose name equals the package name.
        Context context = DalsariaAdManager.getInstance().getApplicationContext();
        return context.getApplicationContext().getPackageName().equals(findProcessName(context));
    }
}
