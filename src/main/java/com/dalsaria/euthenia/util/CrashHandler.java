/*
 * Acts as a process-wide uncaught exception handler that logs every crash and flags it as coming
 * from this SDK's code. It then hands the crash on to whatever default handler was installed
 * before register ran. The singleton comes from a lazy holder class.
 */
package com.dalsaria.euthenia.util;

import com.dalsaria.euthenia.core.common.exception.EutheniaException;
import com.dalsaria.euthenia.util.log.Logger;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = CrashHandler.class.getSimpleName();
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void register() {
        // Keeps the previous handler so the platform's normal crash handling still runs after this
        // one.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }


    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        reportCrash(throwable);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    private void reportCrash(Throwable throwable) {
        Logger.logThrowable(TAG, throwable);
        boolean isEuthenia = false;
        // An EutheniaException is never flagged. Other throwables are flagged if any stack frame's
        // class name starts with one of the checked package prefixes.
        if (throwable != null && !(throwable instanceof EutheniaException)) {
            StackTraceElement[] stackTraceElements = throwable.getStackTrace();
            if (stackTraceElements != null) {
                for (StackTraceElement stackTraceElement : stackTraceElements) {
                    if (isEutheniaClass(stackTraceElement.getClassName())) {
                        isEuthenia = true;
                        break;
                    }

                }
            }
        }
        if (isEuthenia) {
            Logger.error(TAG, "crash by Euthenia");
        }
    }

    private boolean isEutheniaClass(String className) {
        return className.startsWith("com.dalsaria.euthenia.") || className.startsWith("db.android.api.");
    }

    private static class InstanceHolder {
        private static CrashHandler INSTANCE = new CrashHandler();
    }
}
