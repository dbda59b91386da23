/*
 * Fragment page base that binds its host PUIPageActivity on attach and inflates the layout id
 * given by subclasses. It restores its page id when the fragment is recreated from saved state,
 * and applies view-tree setup once the view exists. Because onAttach comes before onCreateView, a
 * failed inflation can finish the bound host.
 */
package com.iqiyi.pui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.ExceptionUtils;

import account.ui.helper.PbUiHelper;
import app.ui.viewtree.ViewTreeApplier;
import org.velreren.android.video.ui.account.base.PUIPageActivity;

public class PUIPage extends PPage {
    /**
     * Stays null when the attaching Context is not a PUIPageActivity.
     */
    protected PUIPageActivity activity;

    private View inflateLayout(LayoutInflater inflater, ViewGroup container, int pageLayout) {
        try {
            return inflater.inflate(pageLayout, container, false);
        } catch (InflateException e) {
            ExceptionUtils.logException(e);
            // A layout that fails to inflate finishes the hosting PUIPageActivity, if any, and the
            // fragment gets no view.
            if (activity != null) {
                activity.finish();
            }
            return null;
        }
    }

    private void bindActivity(Context context) {
        if (context instanceof PUIPageActivity) {
            activity = (PUIPageActivity) context;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        bindActivity(context);
        LogUtils2.log(this.getClass().getSimpleName(), "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils2.log(this.getClass().getSimpleName(), "onCreate");
        if (savedInstanceState != null) {
            // -1 marks a bundle without the key; any stored id, including 0, is restored.
            int pageId = savedInstanceState.getInt("pageId", -1);
            LogUtils2.log(this.getClass().getSimpleName(), "onCreate restore pageId=" + pageId);
            if (pageId != -1) {
                setPageId(pageId);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtils2.log(this.getClass().getSimpleName(), "onCreateView");
        return inflateLayout(inflater, container, getLayoutId());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate under the same "pageId" key.
        outState.putInt("pageId", getPageId());
        LogUtils2.log(this.getClass().getSimpleName(), "onSaveInstanceState ");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils2.log(this.getClass().getSimpleName(), "onViewCreated");

        // enterNesting runs for every page. The background is set only when isViewTrackingEnabled
        // allows it, which it does by default.
        ViewTreeApplier.enterNesting();

        if (isViewTrackingEnabled()) {
            PbUiHelper.setSurfaceBackground(view);
        }
    }

    @Override
    public String toString() {
        // A class LoginPage with tag "sms" gives LoginPage{sms 12345678}, where the last part is
        // hashCode in decimal.
        return getClass().getSimpleName() + "{" + getTag() + " " + hashCode() + "}";
    }

    protected int getLayoutId() {
        // Returns 0 by default; subclasses return their layout resource for onCreateView to
        // inflate.
        return 0;
    }

    protected boolean isViewTrackingEnabled() {
        return true;
    }
}
