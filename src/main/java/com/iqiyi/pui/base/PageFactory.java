/*
 * Keeps a registry from page id to page class and creates page fragments from it using the stored
 * activity. createPage returns null for an unregistered id or a failed instantiation, and
 * otherwise stamps the new page with its id.
 */
package com.iqiyi.pui.base;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.iqiyi.psdk.base.util.ExceptionUtils;

import java.util.LinkedHashMap;

public class PageFactory {

    /**
     * Registering an id a second time replaces its class.
     */
    private LinkedHashMap<Integer, Class<? extends PPage>> classesById;
    private Activity activity = null;

    public PageFactory(Activity activity) {
        classesById = new LinkedHashMap<>();
        this.activity = activity;
    }

    /**
     * 创建PPage实例
     *
     * @param kid PPage标记Id
     * @return PPage实例
     */
    public PUIPage createPage(int kid) {
        PUIPage from = null;
        Class<? extends Fragment> kl = classesById.get(kid);
        if (kl != null) {
            try {
                // Instantiation needs a public no-argument constructor. An InstantiationException
                // is logged, and null is returned.
                from = (PUIPage) Fragment.instantiate(activity, kl.getName());
            } catch (Fragment.InstantiationException e) {
                ExceptionUtils.logException(e);
            }
        }

        if (from != null) {
            // Setting the id lets PageStack index the page and lets the controller find it again.
            from.setPageId(kid);
        }

        return from;
    }

    /**
     * 注册PPage与PageId之间的关系
     *
     * @param kid   PPage标记id
     * @param clazz 对应PPage类
     */
    public void register(int kid, Class<? extends PPage> clazz) {
        classesById.put(kid, clazz);
    }

    /**
     * 清空已注册PPage
     */
    public void clear() {
        classesById.clear();
    }
}
