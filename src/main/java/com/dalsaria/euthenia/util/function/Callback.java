package com.dalsaria.euthenia.util.function;

/**
 * Result of an asynchronous step: a value on success or the cause on failure.
 */
public interface Callback<T> {
    void onSuccess(T result);

    void onFailure(Throwable throwable);
}
