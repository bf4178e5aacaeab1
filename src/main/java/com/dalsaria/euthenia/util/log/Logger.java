package com.dalsaria.euthenia.util.log;

import android.util.Log;

/**
 * @desc: 日志工具（基于android.util.Log）
 */
public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String message) {
        // String.valueOf makes a null message log as "null".
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }

    /**
     * 输出异常及其堆栈
     */
    public static void logThrowable(String tag, Throwable throwable) {
        // Logs at warn level with the stack, unlike error(String, Throwable).
        Log.w(tag, Log.getStackTraceString(throwable));
    }
}
