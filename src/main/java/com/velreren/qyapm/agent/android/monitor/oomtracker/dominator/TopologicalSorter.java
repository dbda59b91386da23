/*
 * Orders the objects reached from the GC roots in reverse post-order and numbers them from 1, with
 * the sentinel root fixed at 0. DominatorTree compares these numbers when it intersects dominator
 * chains.
 */
package com.velreren.qyapm.agent.android.monitor.oomtracker.dominator;

import com.velreren.qyapm.agent.android.monitor.oomtracker.heap.GcRoot;
import com.velreren.qyapm.agent.android.monitor.oomtracker.heap.HeapObject;
import com.velreren.qyapm.agent.android.monitor.oomtracker.heap.HeapSnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TopologicalSorter {
    public static List<HeapObject> reversePostOrder(Iterable<GcRoot> gcRoots) {
        PostOrderVisitor visitor = new PostOrderVisitor();
        visitor.traverse(gcRoots);
        List<HeapObject> result = visitor.getOrder();

        HeapSnapshot.SENTINEL_ROOT.setTopologicalOrder(0);
        int index = 1;
        for (HeapObject obj : result) {
            obj.setTopologicalOrder(index++);
        }
        return result;
    }

    /**
     * Depth-first graph traversal visitor that visits children before parents (post-order)
     */
    private static class PostOrderVisitor extends ReferenceVisitor {
        private final Set<Long> emittedIds = new HashSet<Long>();
        private final List<HeapObject> order = new ArrayList<HeapObject>();

        @Override
        public void enqueue(HeapObject parent, HeapObject child) {
            if (visitedIds.contains(child.getId())) {
                return;
            }
            stack.push(child);
        }

        /**
         * An object stays on the stack across two peeks. The first marks it visited and accepts
         * it, letting enqueue push unvisited children; the second pops and emits it. For example,
         * A referring to B emits B then A, so getOrder gives A, B with orders 1 and 2.
         */
        public void traverse(Iterable<? extends HeapObject> entryPoints) {
            for (HeapObject obj : entryPoints) {
                obj.accept(this);
            }

            while (!stack.isEmpty()) {
                HeapObject commited = stack.peek();
                if (visitedIds.add(commited.getId())) {
                    commited.accept(this);
                } else {
                    stack.pop();
                    // An object pushed twice before being visited is popped twice, and emittedIds
                    // keeps it from appearing twice in the order.
                    if (emittedIds.add(commited.getId())) {
                        order.add(commited);
                    }
                }
            }
        }

        List<HeapObject> getOrder() {
            // Reverses the stored list in place and returns that same list.
            Collections.reverse(order);
            return order;
        }
    }

}
