/*
 * computeDepths seeds the queue at depth 0, then keeps polling the object with the smallest
 * recorded distance. It sets minDepth and current before accept, so any enqueue made during that
 * visit assigns distance plus one and records the polled object as the next step toward a root.
 */
package com.velreren.qyapm.agent.android.monitor.oomtracker.dominator;

import com.velreren.qyapm.agent.android.monitor.oomtracker.heap.HeapObject;

import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * 利用优先级队列按到GC Root的距离由近到远遍历的visitor，记录每个节点的距离以及到达它的上一个节点
 */
public class PriorityVisitor extends ReferenceVisitor {
    private PriorityQueue<HeapObject> queue = new PriorityQueue<>(1024, new Comparator<HeapObject>() {
        @Override
        public int compare(HeapObject lhs, HeapObject rhs) {
            return lhs.getDistanceToGcRoot() - rhs.getDistanceToGcRoot();
        }
    });

    private HeapObject current = null;
    private int minDepth = 0;

    @Override
    public void enqueue(HeapObject parent, HeapObject node) {
        // Only lowers a distance, so distances must start above any depth to be assigned. An edge
        // from a soft referrer is ignored unless the node is soft-reachable.
        if (minDepth < node.getDistanceToGcRoot()) {
            //if parent is not in node.getSoftReferrers(), or node.isSoftReachable()
            if (parent == null || node.getSoftReferrers() == null || !node.getSoftReferrers().contains(parent) || node.isSoftReachable()) {
                node.setDistanceToGcRoot(minDepth);
                node.setNextObjectToGcRoot(current);
                queue.add(node);
            }
        }
    }

    public void computeDepths(Iterable<? extends HeapObject> objs) {
        for (HeapObject o : objs) {
            enqueue(null, o);
        }

        while (!queue.isEmpty()) {
            HeapObject node = queue.poll();
            minDepth = node.getDistanceToGcRoot() + 1;
            current = node;
            node.accept(this);
        }
    }
}
