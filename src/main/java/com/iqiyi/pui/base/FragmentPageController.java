/*
 * Carries out page navigation with fragment transactions on the shared FragmentManager and mirrors
 * each change in pageStack. showPage and popToPage look for the id on the stack, pop down to it or
 * create a new page, then hand it to pushPage. pushPage either replaces the container's content or
 * hides the top page and adds the new one over it with a back stack entry. addedKeys records ids
 * pushed with finishThis, and an unforced pop refuses to remove a top page whose id is in that
 * set. setContainer must be called first, because performTransaction does nothing without a
 * container.
 */
package com.iqiyi.pui.base;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.ExceptionUtils;
import com.iqiyi.psdk.base.util.Pingback2;

import java.util.List;

import org.velreren.android.video.ui.account.base.PUIPageActivity;

public class FragmentPageController extends BasePageController {

    public FragmentPageController(PUIPageActivity activity) {
        super(activity);
    }

    public static FragmentPageController newInstance(PUIPageActivity activity) {
        return new FragmentPageController(activity);
    }

    @Override
    public void showPage(int pageId) {

        PPage page = pageStack.peek();
        // The requested page is already on top and attached. It is only made visible again, and
        // the listener is not called.
        if (page != null && page.getPageId() == pageId && page.isAdded()) {
            detachHiddenPage(page);
            return;
        }

        // Only the sign is used here: a non-negative value means the id is indexed in pageStack.
        int dist = pageStack.distanceFromTop(pageId);
        if (dist >= 0) {
            // Pops by force until the target page itself comes off, then pushes it back, so every
            // page that was above it is discarded. Example: with [A,B,C], showPage(A) pops C, B
            // and A, then re-pushes A. If a pop returns null, the loop ends and a new page is
            // created instead.
            while (true) {
                PPage newPage = popPage(true);
                if (newPage == null) {
                    break;
                }
                if (newPage.getPageId() == pageId) {
                    pushPage(newPage, false);
                    notifyPageChanged(pageId);
                    return;
                }
            }
        }

        // Either the id was not on the stack or it could not be reached. A new page is pushed with
        // finishThis, so it is added over the current top and its id is recorded.
        pushPage(factory.createPage(pageId), true);
        notifyPageChanged(pageId);
    }


    @Override
    public void popToPage(int pageId, boolean all) {

        PPage page = pageStack.peek();
        if (page != null && page.getPageId() == pageId && page.isAdded()) {
            detachHiddenPage(page);
            return;
        }

        int dist = pageStack.distanceFromTop(pageId);
        if (dist >= 0) { // 存在与栈中
            // Unlike showPage, this peeks before popping, so the target page stays on the stack.
            // Only the pages above it are popped, then it is shown and reported with no new
            // transaction.
            while (true) {
                PPage newPage = pageStack.peek();
                if (newPage == null) {
                    break;
                }
                if (newPage.getPageId() == pageId) {
                    detachHiddenPage(newPage);
                    notifyPageChanged(pageId);
                    return;
                }
                // A failed pop ends the loop and falls through to creating a new page.
                if (popPage(true) == null) {
                    break;
                }
            }
        } else {
            // The id is not on the stack. popPage is called once per entry. With all false, each
            // call returns null without popping as soon as the top page's id is in addedKeys, so
            // that page and those below it stay.
            int depth = pageStack.size();
            for (int i = 0; i < depth; i++) {
                popPage(all);
            }
            // With all true, any entries and ids still left are dropped, so the new page starts a
            // fresh stack.
            if (all) {
                pageStack.clear();
                addedKeys.clear();
            }
        }
        // Pushed without finishThis. It is layered only if the current top was itself layered;
        // otherwise it replaces the container's content.
        pushPage(factory.createPage(pageId), false);
        notifyPageChanged(pageId);
    }

    private void pushPage(PPage page, boolean finishThis) {
        // A null page comes from an unregistered id or a failed instantiation. It is reported by
        // pingback and log, and the stack is left unchanged.
        if (page == null) {
            Pingback2.sendAbnormalPingback("", "B1000", "", "", "", "", "", "");
            LogUtils2.log("uipage", "passport push uiPage  back stack failed ");
            return;
        }
        if (finishThis) {
            // Hides the current top (flag 5) and adds the new page with a back stack entry (flag
            // 2, auto true). On an empty stack it replaces the content with no back stack entry.
            if (pageStack.size() > 0) {
                performTransaction(pageStack.peek(), 5, false);
                performTransaction(page, 2, true);
            } else {
                performTransaction(page, 1, false);
            }
            addedKeys.add(page.getPageId());
        } else {
            // Without finishThis the new id is never added to addedKeys.
            if (pageStack.peek() != null && addedKeys.contains(pageStack.peek().getPageId())) {
                performTransaction(pageStack.peek(), 5, false);
                performTransaction(page, 2, true);
            } else {
                performTransaction(page, 1, false);
            }
        }
        // Makes the pushed page visible if it was hidden from an earlier push.
        detachHiddenPage(page);
    }

    private PPage popPage(boolean force) {
        // unless forced, a page that was added on top of another one is not popped
        PPage nextPage = pageStack.peek();
        if (!force && nextPage != null && addedKeys.contains(nextPage.getPageId())) {
            return null;
        }
        // Pops the stack entry and one FragmentManager back stack entry together, and drops the id
        // from addedKeys. On IllegalStateException the error is logged and null is returned, so
        // callers treat it like an empty stack.
        PPage popPage = null;
        if (pageStack.size() > 0) {
            popPage = pageStack.pop();
            try {
                // In this class only transactions with auto true create back stack entries, and
                // this pops the latest one synchronously.
                fragmentManager.popBackStackImmediate();
                if (popPage != null) {
                    addedKeys.remove(popPage.getPageId());
                }
            } catch (IllegalStateException e) {
                ExceptionUtils.logTaggedException("uipage", e);
                return null;
            }
        }
        return popPage;
    }


    // flag 1 and 2 put the page into the container and push it, 3 removes and pops it,
    // 4 and 5 leave the stack unchanged
    private void performTransaction(PPage page, int flag, boolean auto) {
        // Without a page or a container nothing runs, and pageStack is not touched either.
        if (page == null || container == null) return;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (flag) {
            case 1:
                transaction.replace(container.getId(), page);
                pageStack.push(page);
                break;
            case 2:
                transaction.add(container.getId(), page);
                pageStack.push(page);
                break;
            case 3:
                transaction.remove(page);
                pageStack.pop();
                break;
            case 4:
                transaction.show(page);
                break;
            case 5:
                transaction.hide(page);
                break;
            default:    // no op
        }

        // The back stack entry lets the immediate pop in popPage undo this add and bring back the
        // page hidden below it.
        if (auto) transaction.addToBackStack(null);
        // Commits even after the activity has saved its state. The transaction runs later, while
        // pageStack has already been updated above.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // The top page gets the key first. If it does not consume a back key and more than one
        // page is left, one page is popped by force and the new top is shown and reported. With
        // one page the method returns false, so the caller handles the key.
        PPage page = pageStack.peek();
        if (page != null) {
            boolean flag = page.onKeyEvent(keyCode, event);
            if (!flag && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (pageStack.size() > 1) {
                    popPage(true);
                    detachHiddenPage(pageStack.peek());
                    notifyPageChanged(pageStack.peek().getPageId());
                    flag = true;
                }
            }
            return flag;
        }
        return false;
    }

    @Override
    public void clearBackStack() {

        // Takes the entry count before popping, because popBackStack is asynchronous and the count
        // does not drop at once. pageStack and addedKeys are not changed.
        int depth = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < depth; i++) {
            fragmentManager.popBackStack();
        }
    }


    @Override
    public void restoreState(Bundle savedInstanceState) {
        // Rebuilds pageStack bottom to top, in the order saveState wrote it. A fragment the
        // manager already holds with the same id is reused, and the last match wins. Otherwise a
        // new page is created; an id the factory cannot create is left out. A missing or empty
        // array leaves the current state untouched.
        int[] savedTag = savedInstanceState.getIntArray(STATE_TAG);
        int[] keysTag = savedInstanceState.getIntArray(ADD_KEYS_TAG);
        logState("restoreState", savedTag, keysTag);
        if (savedTag == null || savedTag.length == 0) {
            return;
        }
        pageStack.clear();

        for (int id : savedTag) {
            PPage page = null;
            // Fragments that the FragmentManager recreated with the activity are searched again
            // for each saved id.
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments != null && fragments.size() > 0) {
                for (Fragment f : fragments) {
                    if (f instanceof PPage) {
                        PPage p = (PPage) f;
                        if (p.getPageId() == id) {
                            page = p;
                        }
                    }
                }
            }
            if (page == null) {
                page = factory.createPage(id);
                if (page == null) {
                    continue;
                }
            }
            page.setPageId(id);
            pageStack.push(page);
        }

        // Drops the back stack entries restored with the activity, while pageStack keeps the
        // rebuilt pages.
        clearBackStack();

        /**
         * restore keys
         */
        if (keysTag == null || keysTag.length == 0) {
            return;
        }

        addedKeys.clear();
        for (int key : keysTag) {
            addedKeys.add(key);
        }
    }


    @Override
    public void saveState(Bundle outState) {
        // Ids are written from bottom to top, so restoreState pushes them back in the same order.
        // For example, a stack of pages 1 and 2 is saved as [1,2].
        int[] savedTag = new int[pageStack.size()];
        for (int i = 0; i < pageStack.size(); i++) {
            savedTag[i] = pageStack.get(i).getPageId();
        }
        outState.putIntArray(STATE_TAG, savedTag);

        // The order follows HashSet iteration, which does not matter because restoreState puts the
        // ids back into a set.
        int[] keysStack = new int[addedKeys.size()];
        int index = 0;
        for (int key : addedKeys) {
            keysStack[index] = key;
            index++;
        }
        logState("saveState", savedTag, keysStack);
        outState.putIntArray(ADD_KEYS_TAG, keysStack);
    }

    private void detachHiddenPage(PPage page) {
        // Only a hidden page is shown again (flag 4), with no back stack entry and no change to
        // the stack.
        if (page != null && page.isHidden()) {
            performTransaction(page, 4, false);
        }
    }

}
