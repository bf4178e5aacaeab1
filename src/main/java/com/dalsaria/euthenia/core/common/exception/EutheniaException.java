package com.dalsaria.euthenia.core.common.exception;

/**
 * SDK异常
 */
public class EutheniaException extends RuntimeException {

    public EutheniaException(String message) {
        super(message);
    }
}
