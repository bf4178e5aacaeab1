package com.dalsaria.euthenia.util.function;

/**
 * Maps a T to an R; it has one abstract method, so lambdas fit.
 */
public interface Function<T, R> {
    R apply(T t);
}
