/*
 * Builds the ViewPager pages of login icons, one page for each entry in a SparseArray of login
 * type lists. Each page is a FrameLayout around a horizontal RecyclerView whose LoginIconAdapter
 * reports clicks back through this adapter's ItemClickListener. The FrameLayout is also the page
 * key object, so isViewFromObject and destroyItem work on it directly.
 */
package com.iqiyi.pui.lite.pages;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import app.account.login.widget.IconSpacingDecoration;
import app.account.login.widget.LoginIconAdapter;

import org.velreren.android.video.ui.account.base.PBActivity;

public class AccountPagerAdapter extends PagerAdapter {
    private PBActivity activity;
    private ItemClickListener listener;
    /**
     * instantiateItem looks lists up by a key equal to the page position. getCount uses size(), so
     * the keys are expected to be 0 to size-1. A missing key gives the icon adapter null data.
     */
    private SparseArray<List<String>> pageItems;

    public interface ItemClickListener {
        void onItemClick(String loginType);
    }

    public AccountPagerAdapter(PBActivity activity, SparseArray<List<String>> pages, ItemClickListener listener) {
        this.activity = activity;
        this.pageItems = pages;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return this.pageItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The wrapper lets a wrap-content RecyclerView be centred horizontally inside the page.
        FrameLayout frameLayout = new FrameLayout(this.activity);
        RecyclerView recyclerView = new RecyclerView(this.activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new IconSpacingDecoration());
        // This is a lookup by key, not by index. With keys 0 and 1, position 1 returns the second
        // page's list.
        List<String> data = this.pageItems.get(position);
        LoginIconAdapter adapter = new LoginIconAdapter(this.activity, data, new LoginIconAdapter.ItemClickListener() {
            @Override
            public void onItemClick(String loginType) {
                // With no listener, icon clicks are ignored.
                if (AccountPagerAdapter.this.listener != null) {
                    AccountPagerAdapter.this.listener.onItemClick(loginType);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        frameLayout.addView(recyclerView, params);
        container.addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return frameLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the FrameLayout that instantiateItem returned.
        container.removeView((View) object);
    }
}
