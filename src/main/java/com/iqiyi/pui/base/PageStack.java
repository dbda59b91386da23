package com.iqiyi.pui.base;

import com.iqiyi.psdk.base.util.ExceptionUtils;

import java.util.EmptyStackException;
import java.util.LinkedHashMap;
import java.util.Stack;

/**
 * A Stack that also indexes pages by id. Pushing a second page with an existing id makes the index
 * point to the newer page; popping that one points it back to the older page.
 */
public class PageStack extends Stack<PPage> {

    private LinkedHashMap<Integer, PPage> pageIndex = new LinkedHashMap<>();

    public int distanceFromTop(int id) {

        int result = -1;
        // search counts 1-based from the top, so the result is the index from the bottom. For
        // example, with size 3, the top gives 3-1=2 and the bottom gives 0. Callers only test for
        // >= 0.
        if (pageIndex.containsKey(id)) {
            result = search(pageIndex.get(id));
            if (result >= 0) {
                result = size() - result;
            }
        }
        return result;
    }

    @Override
    public synchronized PPage peek() {
        PPage p = null;

        try {
            // Returns null on an empty stack instead of throwing. pop still throws
            // EmptyStackException.
            p = super.peek();
        } catch (EmptyStackException e) {
            ExceptionUtils.logTaggedException("PPageStack--> ", e);
        }
        return p;
    }

    @Override
    public synchronized PPage pop() {
        PPage p = super.pop();
        if (p != null) {
            pageIndex.remove(p.getPageId());
            for (int i = size() - 1; i >= 0; i--) {
                PPage older = get(i);
                if (older != null && older.getPageId() == p.getPageId()) {
                    pageIndex.put(older.getPageId(), older);
                    break;
                }
            }
        }
        return p;
    }

    @Override
    public PPage push(PPage item) {
        if (item != null) {
            pageIndex.put(item.getPageId(), item);
        }
        return super.push(item);
    }
}
