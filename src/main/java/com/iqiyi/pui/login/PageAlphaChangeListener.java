/*
 * Dims indicator views to follow a ViewPager's selection. On each selection the view at the
 * selected index gets full opacity and every other view gets 0.3, while scroll callbacks do
 * nothing. List index i must match page i. A position past the list's end leaves all views dimmed.
 */
package com.iqiyi.pui.login;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class PageAlphaChangeListener implements ViewPager.OnPageChangeListener {

    private List<View> views;

    public PageAlphaChangeListener(List<View> views) {
        this.views = views;
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < this.views.size(); i++) {
            if (position == i) {
                this.views.get(i).setAlpha(1.0f);
            } else {
                this.views.get(i).setAlpha(0.3f);
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
