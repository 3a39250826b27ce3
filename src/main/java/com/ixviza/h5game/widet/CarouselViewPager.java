/*
 * Runs a ViewPager that steps through a supplied list of ImageViews on a timer. setViews stores
 * the list and, if it is non-empty, installs a HomeTopCVPAdapter over it and posts message 0 after
 * switchTime. The handler then changes page without animation on each message and reposts itself,
 * so the loop keeps running. Each further setViews call with a non-empty list posts one more
 * delayed message.
 */
package com.ixviza.h5game.widet;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.ixviza.h5game.adapter.HomeTopCVPAdapter;

import java.util.List;

public class CarouselViewPager extends ViewPager {

    private static final String TAG = CarouselViewPager.class.getName();

    private int animationType;

    private List<ImageView> mIvList;

    /**
     * Delay in milliseconds between switches; it is read on every repost, so changing it affects
     * the next scheduled switch.
     */
    public long switchTime = 3000L;

    /**
     * Moves to the next page, wrapping back to the first, and schedules the next switch.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Log.i("IXVIZA", TAG + "," + getCurrentItem() + "====" + mIvList.size());
                    // With three images, item 2 wraps back to 0, while item 0 moves on to 1.
                    if (getCurrentItem() == mIvList.size() - 1) {
                        setCurrentItem(0, false);
                    } else {
                        setCurrentItem(getCurrentItem() + 1, false);
                    }
                    // Reposting here is what keeps the cycle going; nothing in this class removes
                    // the message.
                    handler.sendEmptyMessageDelayed(0, switchTime);
                    break;
                default:
                    break;
            }
        }
    };

    public CarouselViewPager(Context context) {
        super(context);

        Log.i("IXVIZA", TAG + ",1");
    }

    public CarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.i("IXVIZA", TAG + ",2");
    }


    private void init() {
        // A null or empty list leaves the pager without an adapter and starts no timer.
        if (mIvList != null && mIvList.size() > 0) {
            setAdapter();
            handler.sendEmptyMessageDelayed(0, switchTime);
        }
    }

    public void setViews(List<ImageView> list) {
        this.mIvList = list;
        init();
    }

    private void setAdapter() {
        setAdapter(new HomeTopCVPAdapter(mIvList));
    }
}
