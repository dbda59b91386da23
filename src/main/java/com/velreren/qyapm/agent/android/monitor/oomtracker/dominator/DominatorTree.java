/*
 * Computes each heap object's immediate dominator, then retained sizes and the snapshot's
 * top-level objects. The constructor pins objects referred to by GC roots under the sentinel root.
 * computeSizes refines the other dominators and adds sizes along dominator chains, and
 * computeRetainedTotal then links children and sums top-level sizes. Topological orders must
 * already be set, because the dominator search compares them.
 */
package com.velreren.qyapm.agent.android.monitor.oomtracker.dominator;

import android.os.Build;

import com.velreren.qyapm.agent.android.monitor.oomtracker.analysis.HeapUtils;
import com.velreren.qyapm.agent.android.monitor.oomtracker.heap.ArrayObject;
import com.velreren.qyapm.agent.android.monitor.oomtracker.heap.ClassObject;
import com.velreren.qyapm.agent.android.monitor.oomtracker.heap.GcRoot;
import com.velreren.qyapm.agent.android.monitor.oomtracker.heap.HeapObject;
import com.velreren.qyapm.agent.android.monitor.oomtracker.heap.HeapSnapshot;

import java.util.List;

public class DominatorTree {
    /**
     * Walked in list order on every pass; the constructor receives it through its gcRoots
     * parameter.
     */
    private final List<HeapObject> objects;
    private final HeapSnapshot root;

    public DominatorTree(HeapSnapshot heapSnapshot, List<HeapObject> gcRoots) {
        root = heapSnapshot;
        objects = gcRoots;
        for (GcRoot gcRoot : heapSnapshot.getGcRoots()) {
            HeapObject thing = gcRoot.getReferredObject();
            if (thing != null) {
                thing.setImmediateDominator(HeapSnapshot.SENTINEL_ROOT);
            }
        }
    }

    private void computeDominators() {
        boolean changed = true;
        // Runs at most nine passes and ends early once a pass changes nothing.
        for (int count = 0; changed && count < 9; count++) {
            changed = false;
            for (int i = 0; i < objects.size(); i++) {
                HeapObject object = objects.get(i);
                // Objects pinned to the sentinel keep it. Every other object takes the common
                // ancestor of those referrers that already have a dominator, or null if none of
                // them does.
                if (object.getImmediateDominator() != HeapSnapshot.SENTINEL_ROOT) {
                    HeapObject prospective = null;
                    for (int j = 0; j < object.getReferrers().size(); j++) {
                        HeapObject referrer = (HeapObject) object.getReferrers().get(j);
                        if (referrer.getImmediateDominator() != null) {
                            if (prospective == null) {
                                prospective = referrer;
                            } else {
                                // Climbs whichever of the two is later in topological order until
                                // they meet: with prospective A (order 5) and referrer B (order 8)
                                // dominated by A, B climbs to A and A is kept.
                                while (prospective != referrer) {
                                    if (prospective.getTopologicalOrder() < referrer.getTopologicalOrder()) {
                                        referrer = referrer.getImmediateDominator();
                                    } else {
                                        prospective = prospective.getImmediateDominator();
                                    }
                                }
                            }
                        }
                    }
                    if (object.getImmediateDominator() != prospective) {
                        object.setImmediateDominator(prospective);
                        changed = true;
                    }
                }
            }
        }
    }

    public void computeSizes() {
        long start = System.currentTimeMillis();
        computeDominators();
        System.out.println(">>->>-----------------计算computeDominators---------" + (System.currentTimeMillis() - start) + "ms");

        start = System.currentTimeMillis();
        for (HeapObject object : root.getReachableObjects()) {
            object.resetRetainedSize();
        }
        System.out.println(">>->>-----------------计算resetRetainedSize---------" + (System.currentTimeMillis() - start) + "ms");

        start = System.currentTimeMillis();
        // Adds each reachable object's size to every dominator above it, stopping before the
        // sentinel.
        for (HeapObject object : root.getReachableObjects()) {
            HeapObject parent = object.getImmediateDominator();
            while (parent != HeapSnapshot.SENTINEL_ROOT) {
                parent.addRetainedSize(object.getSize());
                parent = parent.getImmediateDominator();
            }
        }
        // On API levels 1 to 25 the array in a Bitmap's mBuffer field is also counted for the
        // bitmap and each of its dominators: a buffer retaining 4,000,000 adds 4,000,000 to each
        // of them.
        if (Build.VERSION.SDK_INT > 0 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            // Handle Bitmaps in pre-Oreo
            ClassObject bitmapClass = root.findClass("android.graphics.Bitmap");
            if (bitmapClass != null) {
                for (HeapObject bitmap : bitmapClass.getInstances()) {
                    ArrayObject buffer = (ArrayObject) HeapUtils.getFieldValue(HeapUtils.getFieldValues(bitmap), "mBuffer");
                    if (buffer == null) {
                        continue;
                    }
                    long size = buffer.getTotalRetainedSize();
                    bitmap.addRetainedSize(size);
                    HeapObject parent = bitmap.getImmediateDominator();
                    // This chain also stops on a null dominator.
                    while (parent != HeapSnapshot.SENTINEL_ROOT && parent != null) {
                        parent.addRetainedSize(size);
                        parent = parent.getImmediateDominator();
                    }
                }
            }
        }
        System.out.println(">>->>-----------------计算computeSize---------" + (System.currentTimeMillis() - start) + "ms");
    }

    public void computeRetainedTotal() {
        long total = 0;
        // Must follow computeSizes. Each object becomes a child of its dominator, and those
        // directly under the sentinel become top-level objects whose total retained sizes sum into
        // topLevelRetainedSize.
        for (HeapObject object : root.getReachableObjects()) {
            HeapObject parent = object.getImmediateDominator();
            if (parent != null) {
                parent.addImmediateDominated(object);
                if (parent == HeapSnapshot.SENTINEL_ROOT) {
                    root.addTopLevelObject(object);
                    total += object.getTotalRetainedSize();
                }
            }
        }
        root.topLevelRetainedSize = total;
    }
}
