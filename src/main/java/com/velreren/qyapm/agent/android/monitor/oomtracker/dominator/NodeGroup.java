/*
 * Aggregates heap objects into groups keyed by a shared HeapObject, summing their total retained
 * sizes. groupByDominator forms the first level from each object's dominator. groupByParent can be
 * applied again and again to merge groups into their node's parent, one level up each time, and
 * bySizeComparator orders groups largest first.
 */
package com.velreren.qyapm.agent.android.monitor.oomtracker.dominator;

import com.velreren.qyapm.agent.android.monitor.oomtracker.heap.HeapObject;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NodeGroup {
    public HeapObject node;
    private int depth = -1;
    private long totalSize = 0;
    private int count = 0;

    public NodeGroup(HeapObject node, int depth) {
        this.node = node;
        this.depth = depth;
    }

    private void addNode(HeapObject node) {
        this.totalSize += node.getTotalRetainedSize();
        count++;
    }

    /**
     * Sorts by totalSize in descending order, so groups of 30 and 10 come out with 30 first; equal
     * sizes compare as 0.
     */
    public static Comparator<NodeGroup> bySizeComparator() {
        return new Comparator<NodeGroup>() {
            @Override
            public int compare(NodeGroup lhs, NodeGroup rhs) {
                if (lhs.totalSize < rhs.totalSize) {
                    return 1;
                } else if (lhs.totalSize > rhs.totalSize) {
                    return -1;
                } else {
                    return 0;
                }
            }
        };
    }

    public static NodeGroup[] groupByDominator(List<HeapObject> objects) {
        Map<HeapObject, NodeGroup> index = new HashMap<>();

        for (HeapObject object : objects) {
            HeapObject dominator = object.getDominator();
            // Objects without a dominator are dropped, so the result can be empty; new groups
            // start at depth 1.
            if (dominator != null) {
                NodeGroup group = index.get(dominator);

                if (group == null) {
                    group = new NodeGroup(dominator, 1);
                    index.put(dominator, group);
                }

                group.addNode(object);
            }
        }

        return index.values().toArray(new NodeGroup[0]);
    }

    private void mergeGroup(NodeGroup group) {
        this.totalSize += group.getSize();
        this.count += group.count;
    }

    public static NodeGroup[] groupByParent(NodeGroup[] groups) {
        Map<HeapObject, NodeGroup> index = new HashMap<>();

        for (NodeGroup group : groups) {
            HeapObject parent = group.node.parent;
            // Groups whose node has no parent are dropped. Groups sharing a parent merge, so two
            // of 500 and 300 become one of 800 at depth plus one.
            if (parent != null) {
                NodeGroup newGroup = index.get(parent);
                if (newGroup == null) {
                    newGroup = new NodeGroup(parent, group.depth + 1);
                    index.put(parent, newGroup);
                }
                newGroup.mergeGroup(group);
            }
        }
        return index.values().toArray(new NodeGroup[0]);
    }

    public long getSize() {
        return totalSize;
    }
}
