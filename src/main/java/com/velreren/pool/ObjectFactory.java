package com.velreren.pool;

/**
 * Factory of one kind of pooled object: create makes a new instance, getLifetime is how long (ms)
 * an idle instance may stay in the pool (0: no limit).
 */
public interface ObjectFactory<T> {
    T create();

    long getLifetime();
}
