package com.ixviza.h5game.adapter;

import android.widget.ImageView;

import java.util.List;

/**
 * The pages of CarouselViewPager: one page for each of the given ImageViews, in their order.
 */
public class HomeTopCVPAdapter extends HomeVpADAdapter {

    public HomeTopCVPAdapter(List<ImageView> ivList) {
        super(ivList);
    }
}
