/*
 * Base for the finders. A subclass's search sets target, and may set retainedSize. findPath then
 * searches the analysis snapshot for a path to that target and builds result as a ReferenceChain
 * from the node found.
 */
package com.velreren.qyapm.agent.android.monitor.oomtracker.finder;

import com.velreren.qyapm.agent.android.monitor.oomtracker.analysis.AnalysisManager;
import com.velreren.qyapm.agent.android.monitor.oomtracker.analysis.ReferenceChain;
import com.velreren.qyapm.agent.android.monitor.oomtracker.analysis.ReferenceChainBuilder;
import com.velreren.qyapm.agent.android.monitor.oomtracker.analysis.ReferencePathSearcher;
import com.velreren.qyapm.agent.android.monitor.oomtracker.heap.HeapObject;

public abstract class PathFinder {
    public ReferenceChain result;
    HeapObject target;
    long retainedSize = 0;

    /**
     * 寻找路径
     */
    public boolean findPath() {
        ReferenceChainBuilder domTree = new ReferenceChainBuilder(AnalysisManager.getInstance().getSnapshot());
        ReferencePathSearcher topDomTree = new ReferencePathSearcher(AnalysisManager.getInstance().getSnapshot());

        // Reads target, so search must have run first.
        ReferencePathSearcher.Result selectedNode = topDomTree.search(target);
        // When no path is found, result is left as it was and false is returned.
        if (selectedNode == null) {
            return false;
        }

        result = domTree.build(selectedNode.node);
        return true;
    }

    public long getRetainedSize() {
        return retainedSize;
    }

    /**
     * 给定不同的筛选标准，具体实现子类方法
     */
    public abstract boolean search();
}
