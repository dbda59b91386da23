/*
 * Finds one object that retains most of the memory held by a set of instances. addObject collects
 * the instances and sums their retained sizes, and search starts from their dominators and climbs
 * toward ancestors.
 */
package com.velreren.qyapm.agent.android.monitor.oomtracker.finder;

import com.velreren.qyapm.agent.android.monitor.oomtracker.dominator.NodeGroup;
import com.velreren.qyapm.agent.android.monitor.oomtracker.heap.ClassObject;
import com.velreren.qyapm.agent.android.monitor.oomtracker.heap.HeapObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LargestSubtreeFinder extends PathFinder {
    public ClassObject classObject;
    private List<HeapObject> objects = new ArrayList<>();

    public LargestSubtreeFinder(ClassObject clazz) {
        this.classObject = clazz;
    }

    @Override
    public boolean search() {
        NodeGroup[] groups = NodeGroup.groupByDominator(objects);
        NodeGroup maxGroup;
        // The threshold is 70% of the collected total. With 1000 collected and groups of 500 and
        // 300, neither passes 700, but if both share a parent the merged 800 does and becomes the
        // target.
        int minSize = (int) (0.7 * retainedSize);

        /**
         * keep try to use its ancestor that dominates more.
         */
        while (groups.length >= 1) {
            Arrays.sort(groups, NodeGroup.bySizeComparator());
            maxGroup = groups[0];
            if (maxGroup.getSize() > minSize) {
                target = maxGroup.node;
                retainedSize = maxGroup.getSize();
                return true;
            }
            groups = NodeGroup.groupByParent(groups);
        }

        return false;
    }

    /**
     * 设置筛选的节点到列表容器
     */
    public void addObject(HeapObject instance) {
        retainedSize += instance.getTotalRetainedSize();
        objects.add(instance);
    }
}
