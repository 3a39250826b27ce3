/*
 * Pages through a list of image URLs passed in the intent, starting at a chosen index, and closes
 * when any image is tapped. All setup happens in initData: it reads the extras, builds a
 * non-looping banner of network images with a cube transition, then jumps to the start page.
 */
package com.ixviza.h5game.ui;

import android.content.Intent;
import android.os.Bundle;

import com.ToxicBakery.viewpager.transforms.CubeOutTransformer;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.ixviza.h5game.R;
import com.ixviza.h5game.adapter.NetworkImageHolderView;
import com.ixviza.h5game.base.AppBaseActivity;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_images_browse)
public class ImagesBrowseActivity extends AppBaseActivity {

    /**
     * Intent extra keys: CURRENT_PIC holds the starting index as an int (default 0), and IMAGEURLS
     * holds the URL list.
     */
    public static final String CURRENT_PIC = "current_pic";
    public static final String IMAGEURLS   = "imageurls";

    @ViewInject(R.id.browse_banner)
    private ConvenientBanner mBanner;

    private int                 mCurrent;
    private ArrayList<String> mImageUrls;

    @Override
    public void initView() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mCurrent = intent.getIntExtra(CURRENT_PIC, 0);
        // The cast requires the caller to put an ArrayList<String> as the serializable extra.
        mImageUrls = (ArrayList<String>) intent.getSerializableExtra(IMAGEURLS);

        //banner
        mBanner.setCanLoop(false);
        mBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, mImageUrls).setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused}).setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A tap on any page closes the browser, whatever its position.
                finish();
            }
        });
        //set Page Transformer
        mBanner.getViewPager().setPageTransformer(true, new CubeOutTransformer());
        // Called after setPages, because the index refers to those pages. For example, CURRENT_PIC
        // 2 opens on the third URL.
        mBanner.setcurrentitem(mCurrent);
    }

    @Override
    public void setListener() {

    }


}
