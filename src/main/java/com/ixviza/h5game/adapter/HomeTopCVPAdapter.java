package com.ixviza.h5game.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * The pages of CarouselViewPager: one page for each of the given ImageViews, in their order.
 */
public class HomeTopCVPAdapter extends PagerAdapter {

    private static final String TAG = HomeTopCVPAdapter.class.getName();

    private List<ImageView> mIvList;

    public HomeTopCVPAdapter(List<ImageView> ivList) {
        this.mIvList = ivList;
    }

    @Override
    public int getCount() {
        return mIvList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = mIvList.get(position);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
