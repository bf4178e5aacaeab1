/*
 * Tells whether a throwable is a host lookup failure or a timeout.
 */
package com.dalsaria.euthenia.util;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

/**
 * Network异常监测
 */
public final class NetworkErrors {

    private NetworkErrors() {
    }

    /**
     * 判断网络异常
     *
     * @param throwable 异常
     * @return true:网络异常
     */
    public static boolean isNetworkError(Throwable throwable) {
        // Only the object itself is tested, not its cause; null gives false, and subclasses match.
        return throwable instanceof UnknownHostException || throwable instanceof TimeoutException || throwable instanceof SocketTimeoutException;
    }

}
