package com.velreren.pool;

import java.util.ArrayDeque;

/**
 * Pool of reusable objects, one slot per type index; each slot has a capacity and a factory.
 * obtain takes an idle instance of the slot or makes a new one; recycle puts one back.
 */
public class ObjectPool<T> {
    private final ArrayDeque<T>[] idle;
    private final int[] capacity;
    private final ObjectFactory<? extends T>[] factories;

    @SuppressWarnings("unchecked")
    public ObjectPool(int types) {
        idle = new ArrayDeque[types];
        capacity = new int[types];
        factories = new ObjectFactory[types];
        for (int i = 0; i < types; i++) {
            idle[i] = new ArrayDeque<>();
        }
    }

    /** Runs the pool's set-up; here on the calling thread. */
    public void execute(Runnable runnable) {
        runnable.run();
    }

    public synchronized void setCapacity(int type, int size) {
        capacity[type] = size;
    }

    public synchronized void setFactory(int type, ObjectFactory<? extends T> factory) {
        factories[type] = factory;
    }

    public synchronized T obtain(int type) {
        T item = idle[type].poll();
        if (item == null && factories[type] != null) {
            item = factories[type].create();
        }
        return item;
    }

    public synchronized void recycle(int type, T item) {
        if (item != null && idle[type].size() < capacity[type]) {
            idle[type].push(item);
        }
    }
}
