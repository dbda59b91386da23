/*
 * Climbs the parent chain from one object for at most 100 steps. It targets the highest object
 * reached before a parent's total retained size drops below 70% of it: 100 followed by a parent of
 * 60 stops at the 100.
 */
package com.velreren.qyapm.agent.android.monitor.oomtracker.finder;

import com.velreren.qyapm.agent.android.monitor.oomtracker.heap.HeapObject;

public class ParentChainFinder extends PathFinder {
    private HeapObject current;

    public ParentChainFinder(HeapObject instance) {
        this.current = instance;
    }

    @Override
    public boolean search() {
        HeapObject parent = current.getParentObject();
        HeapObject last = current;
        int distance = 0;
        while (parent != null && distance < 100) {
            double rate = ((double) parent.getTotalRetainedSize()) * 1.0 / ((double) last.getTotalRetainedSize());
            if (rate < 0.7) {
                target = last;
                return true;
            }
            last = parent;
            parent = parent.getParentObject();
            distance++;
        }
        target = last;
        return true;
    }

    /**
     * Reports the starting object's size, not the target's.
     */
    @Override
    public long getRetainedSize() {
        return current.getTotalRetainedSize();
    }
}
