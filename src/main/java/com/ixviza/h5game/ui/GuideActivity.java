/*
 * Shows a full-screen, non-looping intro pager of three bundled images with a cube page
 * transition. initView builds the pages, and setListener shows the "go" button only while the last
 * page is selected. Tapping that button opens MainActivity.
 */
package com.ixviza.h5game.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ToxicBakery.viewpager.transforms.CubeOutTransformer;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.ixviza.h5game.R;
import com.ixviza.h5game.adapter.LocalImageHolderView;
import com.ixviza.h5game.base.AppBaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activit_guide)
public class GuideActivity extends AppBaseActivity {
    private static final String TAG = GuideActivity.class.getName();

    @ViewInject(R.id.guide_banner)
    private ConvenientBanner mBanner;

    @ViewInject(R.id.guide_tv_go)
    private TextView mTvGo;

    @Override
    public void initView() {
        //全屏显示
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //add data
        List<Integer> localImages = new ArrayList<>();
        // The order of these adds is the page order, so the third image is page index 2, which
        // onPageSelected treats as the last page.
        localImages.add(R.mipmap.guide_1);
        localImages.add(R.mipmap.guide_2);
        localImages.add(R.mipmap.guide_3);

        // banner params
        mBanner.setCanLoop(false);
        // The holder factory renders each image id, and the int array gives the indicator's
        // unselected and selected images.
        mBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
            @Override
            public LocalImageHolderView createHolder() {
                return new LocalImageHolderView();
            }
        }, localImages).setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused});

        //set Page Transformer
        mBanner.getViewPager().setPageTransformer(true, new CubeOutTransformer());
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void setListener() {
        mBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Index 2 is hard-wired as the last of the three pages, so adding or removing
                // images means changing it. The else branch hides the button again when the user
                // swipes back.
                if (position == 2) {
                    mTvGo.setVisibility(View.VISIBLE);
                } else {
                    mTvGo.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Event(value = R.id.guide_tv_go, type = View.OnClickListener.class)
    private void onTvGoClick(View v) {
        // Leaves the guide through the base class helper.
        turnToActivity(MainActivity.class);
    }

}
