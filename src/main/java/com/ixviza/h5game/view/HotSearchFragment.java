/*
 * Shows a grid of hot-search games fetched from the server, three per row, and opens a game's
 * detail screen when a cell is tapped. getData clears the root layout and posts a request, and its
 * callback parses the reply into beans. onFinished then hands the list to showData, which builds
 * one horizontal row for every three beans. Reloads start from three places: initView, a phone
 * shake, and a horizontal swipe over any cell. Shakes come from the accelerometer listener
 * registered in onResume and removed in onPause. Layout params and sizes are built once in
 * initView and shared by every row.
 */
package com.ixviza.h5game.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixviza.h5game.R;
import com.ixviza.h5game.base.AppBaseFragment;
import com.ixviza.h5game.entity.GameBean;
import com.ixviza.h5game.exception.ContentEmptyException;
import com.ixviza.h5game.exception.ServertReturnErrorException;
import com.ixviza.h5game.ui.GameContentActivity;
import com.ixviza.h5game.util.CommonUtils;
import com.ixviza.h5game.util.JsonMapper;
import com.ixviza.h5game.util.MyApplication;
import com.ixviza.h5game.util.ShakeListenerUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_search_hot)
public class HotSearchFragment extends AppBaseFragment {
    private static final String TAG = HotSearchFragment.class.getName();
    @ViewInject(R.id.search_hot)
    private LinearLayout mRoot;
    /**
     * Created in initView and used by setListener, so initView must run before setListener or the
     * shake callback is set on null.
     */
    private ShakeListenerUtils mShakeUtils;
    /**
     * Row and cell views under construction; each pass of showData overwrites them, so after
     * drawing they point only at the last row.
     */
    private LinearLayout mLineItem;
    private TextView mTvBefore;
    private TextView mTvMid;
    private TextView mTvAfter;
    /**
     * Latest list parsed from the server; it survives a later failed or empty request, and
     * onFinished redraws it then.
     */
    private List<GameBean> beans;
    private Gson mGson;
    /**
     * Touch positions shared by every cell's touch listener: set on down and move, compared on up.
     */
    private int mFirstX, mLastX;
    private SensorManager mSensorManager;
    private LinearLayout.LayoutParams mLineItemParams;
    private LinearLayout.LayoutParams mTvSideParams;
    private LinearLayout.LayoutParams mTvMidParams;
    private int mTvMargin;
    /**
     * Set by getData before each request and read by the callbacks when reporting errors, so a
     * newer request changes the name that older callbacks report.
     */
    private String methodName;

    @Override
    public void initView() {
        mGson = new Gson();
        mRoot.setLongClickable(true);
        mShakeUtils = new ShakeListenerUtils(getContext(), 500);

        // Cell height (24dp) and gap (10dp) are converted to pixels once; at a density of 3 the
        // gap is 30 px.
        int tvHeight = DensityUtil.dip2px(24);
        mTvMargin = DensityUtil.dip2px(10);
        mLineItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mTvSideParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, tvHeight);
        mTvMidParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, tvHeight);

        // Each row gets the gap below it, and the middle cell gets it on both sides, which is why
        // showData subtracts two gaps before splitting the width. These three params objects are
        // reused for every row.
        mLineItemParams.bottomMargin = mTvMargin;
        mTvSideParams.weight = 1;
        mTvMidParams.weight = 1;
        mTvMidParams.rightMargin = mTvMargin;
        mTvMidParams.leftMargin = mTvMargin;


        // Loads as soon as the views exist, without waiting for a shake or swipe.
        getData();
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void setListener() {
        mShakeUtils.setOnShakePhone(new ShakeListenerUtils.ShakePhoneListener() {
            @Override
            public void shakePhone() {
                // A shake is dropped when CommonUtils.isFastDoubleClick returns true; otherwise
                // the reload runs 500 ms later through a Handler on the current thread.
                if (!CommonUtils.isFastDoubleClick()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getData();
                        }
                    }, 500);
                }

            }
        });
    }

    //显示数据
    private void showData() {
        // Each pass takes three consecutive beans: i is advanced twice inside the body and once by
        // the loop, so nine beans give rows starting at i = 0, 3 and 6.
        for (int i = 0; i < beans.size(); i++) {
            mLineItem = new LinearLayout(getContext());
            mLineItem.setOrientation(LinearLayout.HORIZONTAL);
            mTvBefore = new TextView(getContext());
            mTvMid = new TextView(getContext());
            mTvAfter = new TextView(getContext());
            mTvBefore.setTextSize(13);//设置字号大小为13sp
            mTvMid.setTextSize(13);
            mTvAfter.setTextSize(13);

            // Names longer than 7 characters are cut to their first 6 plus "...": an 8-character
            // name "ABCDEFGH" shows as "ABCDEF...", while a 7-character name is shown whole. The
            // bean id becomes the tag that the click listener reads.
            mTvBefore.setText((beans.get(i).getName().length() > 7) ? beans.get(i).getName().substring(0, 6) + "..." : beans.get(i).getName());
            mTvBefore.setTag(beans.get(i).getId());
            mTvMid.setText((beans.get(++i).getName().length() > 7) ? beans.get(i).getName().substring(0, 6) + "..." : beans.get(i).getName());
            mTvMid.setTag(beans.get(i).getId());
            mTvAfter.setText((beans.get(++i).getName().length() > 7) ? beans.get(i).getName().substring(0, 6) + "..." : beans.get(i).getName());
            mTvAfter.setTag(beans.get(i).getId());

            // The touch listener returns false, so the cell's own touch handling still runs and a
            // tap also reaches the click listener.
            mTvBefore.setOnClickListener(new TvHotOnClickListener());
            mTvMid.setOnClickListener(new TvHotOnClickListener());
            mTvAfter.setOnClickListener(new TvHotOnClickListener());
            mTvBefore.setOnTouchListener(new TvHotOnTouchListener());
            mTvMid.setOnTouchListener(new TvHotOnTouchListener());
            mTvAfter.setOnTouchListener(new TvHotOnTouchListener());


            //设置文本水平和垂直都居中
            mTvBefore.setGravity(Gravity.CENTER);
            mTvMid.setGravity(Gravity.CENTER);
            mTvAfter.setGravity(Gravity.CENTER);
            //设置背景圆边框
            mTvBefore.setBackgroundResource(R.drawable.corner_view_white);
            mTvMid.setBackgroundResource(R.drawable.corner_view_white);
            mTvAfter.setBackgroundResource(R.drawable.corner_view_white);

            //设置宽度相等
            int childWidth = (mRoot.getWidth() - mTvMargin - mTvMargin) / 3;
            mTvBefore.setWidth(childWidth);
            mTvMid.setWidth(childWidth);
            mTvAfter.setWidth(childWidth);

            //每行的元素添加到LineItem中
            mLineItem.addView(mTvBefore, mTvSideParams);
            mLineItem.addView(mTvMid, mTvMidParams);
            mLineItem.addView(mTvAfter, mTvSideParams);
            //每一行添加到热门搜索跟布局中
            mRoot.addView(mLineItem, mLineItemParams);
        }
    }

    //获取数据接口
    private void getData() {
        methodName = CommonUtils.getMethodName();
        //移除根布局中所有的view
        mRoot.removeAllViews();
        //请求地址
        RequestParams params = new RequestParams("http://games-api.example//index.php/Game/searchHot");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // 离开页面后碎片已脱离，getContext() 为 null，不再提示或更新界面
                if (getContext() == null) return;
                Log.i("GAMEAPP", TAG + "," + result);

                try {
                    // JsonMapper.fromJson turns the raw reply into the data string or throws one
                    // of the four exceptions caught below. Each is reported through
                    // MyApplication.sendErrorInfo with its own code, except JSONException, which
                    // shares 0x003 with ServertReturnErrorException.
                    String data = JsonMapper.fromJson(result);
                    if (!CommonUtils.isEmpty(data)) {
                        // beans is replaced only on a non-empty reply; otherwise the old list
                        // stays and onFinished redraws it.
                        beans = mGson.fromJson(data,
                                new TypeToken<List<GameBean>>() {
                                }.getType());
                    } else {
                        CommonUtils.customShortToast(getContext(), "数据请求，请稍后再试", false);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(getContext(), "0x001", e.getMessage(), TAG, methodName);
                } catch (ContentEmptyException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(getContext(), "0x002", e.getMessage(), TAG, methodName);
                } catch (ServertReturnErrorException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(getContext(), "0x003", e.getMessage(), TAG, methodName);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(getContext(), "0x003", e.getMessage(), TAG, methodName);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The error is reported before the detach check, and the network-error toast is
                // shown only while attached.
                MyApplication.sendErrorInfo(getContext(), "0x004", ex.getMessage(), TAG, methodName);
                if (getContext() == null) return;
                CommonUtils.customShortToast(getContext(),
                        getResources().getString(R.string.network_error), false);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // Cancellation is reported with code 0x005 and shows nothing to the user.
                MyApplication.sendErrorInfo(getContext(), "0x005", cex.getMessage(), TAG, methodName);
            }

            @Override
            public void onFinished() {
                if (getContext() == null) return;
                // xUtils calls onFinished after success, error and cancellation alike. A
                // previously loaded list is therefore redrawn even when this request failed. The
                // root is cleared again first, since another reload may have drawn into it.
                if (beans != null && beans.size() > 0) {
                    mRoot.removeAllViews();
                    showData();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //获取传感器管理器
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        //注册加速度传感器监听，用于摇一摇刷新
        mSensorManager.registerListener(mShakeUtils, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onPause() {
        // Depends on onResume having set mSensorManager; stops shake reloads while the fragment is
        // paused.
        mSensorManager.unregisterListener(mShakeUtils);
        super.onPause();
    }

    //用户点击事件--跳转到相应的游戏
    private class TvHotOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            // Concatenating with "" turns the tag (the bean id set in showData) into a String, so
            // a null id is passed as "null".
            bundle.putString("id", v.getTag() + "");
            //以键值对方式将数据传出
            turnToNextActivity(GameContentActivity.class, bundle);
        }
    }

    //触摸监听，判断用户是否滑动
    private class TvHotOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Both positions start at the down point, so a tap with no move gives a
                    // distance of 0.
                    mLastX = mFirstX = (int) event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    //判断所滑动的距离，如果大于某个距离则进行刷新
                    int disX = mLastX - mFirstX;
                    if (Math.abs(disX) > 10) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getData();
                            }
                        }, 500);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    mLastX = (int) event.getX();
                    break;
            }
            return false;
        }
    }
}
