/*
 * Base HeapVisitor whose four typed visit methods all forward to visit(HeapObject), an empty hook.
 * It also holds traversal state for subclasses.
 */
package com.velreren.qyapm.agent.android.monitor.oomtracker.dominator;

import com.velreren.qyapm.agent.android.monitor.oomtracker.heap.ArrayObject;
import com.velreren.qyapm.agent.android.monitor.oomtracker.heap.ClassObject;
import com.velreren.qyapm.agent.android.monitor.oomtracker.heap.GcRoot;
import com.velreren.qyapm.agent.android.monitor.oomtracker.heap.HeapObject;
import com.velreren.qyapm.agent.android.monitor.oomtracker.heap.HeapVisitor;
import com.velreren.qyapm.agent.android.monitor.oomtracker.heap.InstanceObject;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

public class ReferenceVisitor implements HeapVisitor {
    /**
     * Package-visible so subclasses can push pending objects and mark visited ones; visitedIds
     * tracks objects by their id.
     */
    final Deque<HeapObject> stack = new ArrayDeque<HeapObject>();
    final Set<Long> visitedIds = new HashSet<Long>();

    @Override
    public void visitInstanceObject(InstanceObject basicArray) {
        visit(basicArray);
    }

    @Override
    public void visitGcRoot(GcRoot basicObject) {
        visit(basicObject);
    }

    @Override
    public void visitClassObject(ClassObject classObj) {
        visit(classObj);
    }

    @Override
    public void visitArrayObject(ArrayObject basicObject) {
        visit(basicObject);
    }

    /**
     * Empty, so visiting an object does nothing unless a subclass overrides this.
     */
    protected void visit(HeapObject node) {
    }

}
