/*
 * Abstract base for a controller that shows fragment pages chosen by integer id inside one
 * container view. It holds the shared state: a PageStack of live pages, the ids in addedKeys, a
 * PageFactory that maps ids to page classes, the container and the activity's FragmentManager.
 * Subclasses supply navigation, key handling and saving and restoring state. This class supplies
 * page registration, lookup of the top page or a page by id, listener notification and forwarding
 * of activity results to the top page. An id must be registered before the factory can create a
 * page for it.
 */
package com.iqiyi.pui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashSet;

import org.velreren.android.video.ui.account.base.PUIPageActivity;

public abstract class BasePageController {

    /**
     * Live pages from bottom to top. Its peek returns null on an empty stack instead of throwing,
     * which the null checks below rely on.
     */
    protected PageStack pageStack;

    /**
     * Ids that a subclass records as layered on top of another page. They are saved and restored
     * together with the stack.
     */
    protected HashSet<Integer> addedKeys;

    protected PageFactory factory;

    protected PageChangeListener listener;

    protected ViewGroup container;

    protected FragmentManager fragmentManager;

    /**
     * Bundle key for the array of page ids in stack order.
     */
    final protected static String STATE_TAG = "STATE_TAG";

    /**
     * Bundle key for the array of ids in addedKeys.
     */
    final protected static String ADD_KEYS_TAG = "ADD_KEYS_TAG";

    /**
     * 显示kid对应的PPage。实现时，先寻找栈内是否有相同PPage，如果存在，则对栈做相应处理（弹出，标记，详细见具体实现）
     * 如果栈内不存在该PPage，则调用createPage创建对应PPage，压栈
     *
     * @param kid 赋予PPage的标记id
     */
    public abstract void showPage(int kid);

    /**
     * 弹回kid对应的PPage。实现时，先寻找栈内是否有相同PPage，如果存在，则对栈做相应处理（弹出，标记，详细见具体实现）
     * 如果栈内不存在该PPage，则调用createPage创建对应PPage，压栈
     *
     * @param kid 赋予PPage的标记id
     * @param all 是否强制弹出栈内所有PPage并清空记录
     */
    public abstract void popToPage(int kid, boolean all);

    /**
     * 清空回退栈
     */
    public abstract void clearBackStack();

    /**
     * 分发keyEvent
     */
    public abstract boolean handleKeyEvent(int keyCode, KeyEvent event);

    /**
     * 恢复界面状态
     */
    public abstract void restoreState(Bundle savedInstanceState);

    /**
     * 保存界面状态
     */
    public abstract void saveState(Bundle outState);

    /**
     * 将key和对应的PPage放入PPageFactory中，绑定关系，便于后续创建PPage
     *
     * @param kid   PPage标记id
     * @param clazz 对应class
     */
    public void registerPage(int kid, Class<? extends PPage> clazz) {
        factory.register(kid, clazz);
    }

    /**
     * 清空已注册的PPage
     */
    public void clearPageRegistry() {
        factory.clear();
    }

    /**
     * 设置PPage添加的容器
     */
    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    /**
     * 设置界面切换的回调
     */
    public void setListener(PageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 获得了当前的PPage标记Id
     *
     * @return 当前PPage标记Id
     */
    public int currentPageId() {
        PPage top = pageStack.peek();
        // Returns -1 when the stack is empty.
        return top != null ? top.getPageId() : -1;
    }

    /**
     * 寻找标记为kid的PPage
     *
     * @param kid PPage标记ID
     * @return 对应PPage
     */
    public PPage findPageById(int kid) {
        // Scans from bottom to top, so if two pages share an id the older one is returned. Returns
        // null when no page matches.
        for (int i = 0; i < pageStack.size(); i++) {
            PPage p = pageStack.get(i);
            if (p.getPageId() == kid) {
                return p;
            }
        }
        return null;
    }


    /**
     * 执行页面跳转回调
     *
     * @param kid 新PPage标记id
     */
    protected void notifyPageChanged(int kid) {
        // The listener is optional, and with none set the change goes unreported.
        if (listener != null) {
            listener.onPageChanged(kid);
        }
    }

    /**
     * 处理Activity onResult事件
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the top page gets the result. With an empty stack the result is dropped.
        Fragment page = pageStack.peek();
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    public interface PageChangeListener {
        void onPageChanged(int kid);
    }

    /**
     * The factory keeps the activity for instantiating fragments. Every transaction a subclass
     * runs goes through this activity's support FragmentManager.
     */
    public BasePageController(PUIPageActivity activity) {
        this.pageStack = new PageStack();
        this.addedKeys = new HashSet<>();
        this.factory = new PageFactory(activity);
        this.fragmentManager = activity.getSupportFragmentManager();
    }


    /**for 打印日志**/
    public void logState(String tag, int[] tags, int[] keys){}


}
