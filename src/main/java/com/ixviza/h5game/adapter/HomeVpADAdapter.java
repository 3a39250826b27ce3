/*
 * Serves a fixed list of existing views as ViewPager pages. A requested page is added to the
 * container and returned as its own key, and it is removed from the container when the pager drops
 * it.
 */
package com.ixviza.h5game.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The home page's ad pager: one page for each of the given views, in their order.
 */
public class HomeVpADAdapter extends PagerAdapter {

    private static final String TAG = HomeVpADAdapter.class.getName();

    private List<? extends View> mViews;

    public HomeVpADAdapter(List<? extends View> views) {
        this.mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This matches because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
