/*
 * ViewPager adapter over a fixed list of views: instantiateItem attaches the page's view to the
 * pager and returns that view as its key, isViewFromObject matches key and view by identity, and
 * destroyItem detaches the same view again.
 */
package com.gallerel.xiyijiang.widget.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pager adapter over ready-made views, one page each.
 */
public class CustomVPAdapter extends PagerAdapter {
    private final List<View> views;

    public CustomVPAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view that still has a parent would make addView throw, so it is first taken out of
        // that parent.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
