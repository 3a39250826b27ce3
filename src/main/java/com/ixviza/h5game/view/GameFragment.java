/*
 * Game category screen: when the device is online it fetches the category list from the server and
 * splits it into a short top row and a two-column content grid. When offline it shows a tip panel
 * instead, and tapping the tip runs init again. The request callback stores the parsed list, and
 * onFinished hands it to showGameCategoryData. initView hides the title bar's slide button and
 * runs init, and a click on the title text opens the search screen through xUtils event binding.
 */
package com.ixviza.h5game.view;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixviza.h5game.R;
import com.ixviza.h5game.adapter.GameCategoryContentAdapter;
import com.ixviza.h5game.adapter.GameCategoryTopAdapter;
import com.ixviza.h5game.base.AppBaseFragment;
import com.ixviza.h5game.entity.GameTotalCategoryBean;
import com.ixviza.h5game.exception.ContentEmptyException;
import com.ixviza.h5game.exception.ServertReturnErrorException;
import com.ixviza.h5game.ui.SearchActivity;
import com.ixviza.h5game.util.CommonUtils;
import com.ixviza.h5game.util.JsonMapper;
import com.ixviza.h5game.util.MyApplication;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * desc:  游戏 碎片
 */
@ContentView(R.layout.fragment_game)
public class GameFragment extends AppBaseFragment {

    private static final String TAG = GameFragment.class.getName();
    @ViewInject(R.id.titlebar_iv_slidebar)
    private ImageView mIvSlidebar;           //隐藏titlebar上的slidebar
    @ViewInject(R.id.game_category_rv_top)
    private RecyclerView mRvTopList;            // 上面的topview
    @ViewInject(R.id.game_category_rv_content)
    private RecyclerView mRvContentList;     //下面的游戏分类列表
    /**
     * Holds both lists; only shown while online, so it and the tip panel are never visible
     * together.
     */
    @ViewInject(R.id.game_category_sv)
    private ScrollView mSv;
    @ViewInject(R.id.game_category_rl_tip)
    private RelativeLayout mRlTip;           // 没网络的时候展示的提示信息

    /**
     * Recreated on each init call and used by that call's response callback.
     */
    private Gson mGson;
    private String methodName;

    @Override
    public void initView() {
        mIvSlidebar.setVisibility(View.INVISIBLE);
        init();
    }

    private void init() {
        // Both panels are hidden first so a retry from the tip starts from a blank state before
        // exactly one of them is shown again.
        mSv.setVisibility(View.GONE);
        mRlTip.setVisibility(View.GONE);
        if (CommonUtils.isConnect(getContext())) {
            mSv.setVisibility(View.VISIBLE);
            // Tells each list that adapter changes do not alter its own size, so it can skip
            // relayout of itself.
            mRvTopList.setHasFixedSize(true);
            mRvContentList.setHasFixedSize(true);
            mRvContentList.setLayoutManager(new GridLayoutManager(getContext(), 2));  //列
            mGson = new Gson();
            // Kept in a field so every callback of this request reports the same method name.
            methodName = CommonUtils.getMethodName();
            RequestParams params = new RequestParams("http://server.example//index.php/Game/classification");
            x.http().post(params, new Callback.CommonCallback<String>() {

                // Each init call creates a new callback, so this list never carries over from an
                // earlier attempt; it stays null when the payload is empty or parsing fails.
                private List<GameTotalCategoryBean> categoryBeans;

                @Override
                public void onSuccess(String result) {

                    try {
                        Log.i("IXVIZA", TAG + "," + result);
                        String data = JsonMapper.fromJson(result);
                        // An empty payload is not parsed, so categoryBeans stays null and
                        // onFinished shows the failure toast.
                        if (!CommonUtils.isEmpty(data)) {
                            categoryBeans = mGson.fromJson(data, new TypeToken<List<GameTotalCategoryBean>>() {
                            }.getType());
                            Log.i("IXVIZA", TAG + "," + categoryBeans.toString());
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(getContext(), "0x001",
                                e.getMessage(), TAG, methodName);
                    } catch (ContentEmptyException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(getContext(), "0x002",
                                e.getMessage(), TAG, methodName);
                    } catch (ServertReturnErrorException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(getContext(), "0x003",
                                e.getMessage(), TAG, methodName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(getContext(), "0x003",
                                e.getMessage(), TAG, methodName);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    MyApplication.sendErrorInfo(getContext(), "0x004",
                            ex.getMessage(), TAG, methodName);
                    // 离开页面后碎片已脱离，getContext() 为 null，不再提示或更新界面
                    if (getContext() == null) return;
                    CommonUtils.customShortToast(getContext(), getContext().getResources().getString(R.string.network_error), false);

                }

                @Override
                public void onCancelled(CancelledException cex) {
                    MyApplication.sendErrorInfo(getContext(), "0x005",
                            cex.getMessage(), TAG, methodName);
                }

                @Override
                public void onFinished() {
                    // The response can arrive after the fragment is detached; getContext() then
                    // returns null, and the toast and adapter calls below would fail with it.
                    if (getContext() == null) return;
                    // An empty list takes the same toast path as a failed request.
                    if (categoryBeans != null && categoryBeans.size() > 0) {
                        showGameCategoryData(categoryBeans);
                    } else {
                        CommonUtils.customShortToast(getContext(), "顶部分类获取失败，请稍后重试", false);
                    }

                }
            });
        } else {
            mRlTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    // 展示游戏分类
    private void showGameCategoryData(List<GameTotalCategoryBean> categoryBeans) {
        List<GameTotalCategoryBean> topBeans = null;
        List<GameTotalCategoryBean> contentBeans = null;
        // Only lists of exactly 9 or 10 entries are laid out: 9 gives 3 top items in 3 columns
        // plus 6 content items, 10 gives 4 top items in 4 columns plus 6 content items. Any other
        // size leaves both lists without a new adapter.
        if (categoryBeans.size() == 9) {
            mRvTopList.setLayoutManager(new GridLayoutManager(getContext(), 3));   // 3列
            // subList returns views backed by categoryBeans, not copies.
            topBeans = categoryBeans.subList(0, 3);
            contentBeans = categoryBeans.subList(3, 9);
        } else if (categoryBeans.size() == 10) {
            mRvTopList.setLayoutManager(new GridLayoutManager(getContext(), 4));   //4 列
            topBeans = categoryBeans.subList(0, 4);
            contentBeans = categoryBeans.subList(4, 10);
        }
        if (topBeans != null) {
            mRvTopList.setAdapter(new GameCategoryTopAdapter(getContext(), topBeans));
        }

        if (contentBeans != null) {
            mRvContentList.setAdapter(new GameCategoryContentAdapter(getContext(), contentBeans));
        }

    }

    @Override
    public void setListener() {
        //当网络不好的时候,重新加载
        mRlTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a progress indicator before retrying; init checks connectivity again and
                // brings the tip back if the device is still offline.
                MyApplication.showProgress(getContext(), "", true, 2000L);
                init();
            }
        });
    }

    /**
     * xUtils binds this private method as the click listener of the title text view, which opens
     * the search screen.
     */
    @Event(type = View.OnClickListener.class, value = R.id.et_title_text)
    private void onEtSearchClick(View view) {
        turnToNextActivity(SearchActivity.class);
    }

    @Event(type = View.OnClickListener.class, value = R.id.iv_search)
    private void onIvSearchClick(View view) {

    }
}
