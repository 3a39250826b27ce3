/*
 * Builds the home screen: after a connectivity check it shows either the scrollable content or a
 * tap-to-retry tip, and on the content path it fires independent asynchronous POST requests for
 * the banner, the hot-game grid, the ad pager, the new-game row and three game lists. Each request
 * callback unwraps the response with JsonMapper, parses it with the shared Gson into a list held
 * by the callback or a fragment field, and binds a view to that list in onFinished only if it is
 * non-empty. The "my play" row is reloaded on every resume, from the server when logged in and
 * from the local database otherwise, and the banner's auto-turning is started on resume and
 * stopped on pause.
 */
package com.ixviza.h5game.view;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ToxicBakery.viewpager.transforms.CubeOutTransformer;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixviza.h5game.R;
import com.ixviza.h5game.adapter.GameListAdapter;
import com.ixviza.h5game.adapter.HomeRvHorizontalGameAdapter;
import com.ixviza.h5game.adapter.HomeVpADAdapter;
import com.ixviza.h5game.adapter.HotGameAdapter;
import com.ixviza.h5game.adapter.NetworkImageHolderView;
import com.ixviza.h5game.base.AppBaseFragment;
import com.ixviza.h5game.entity.GameBean;
import com.ixviza.h5game.entity.ImageBean;
import com.ixviza.h5game.exception.ContentEmptyException;
import com.ixviza.h5game.exception.ServertReturnErrorException;
import com.ixviza.h5game.listener.VpAdOnClickListener;
import com.ixviza.h5game.ui.GameContentActivity;
import com.ixviza.h5game.ui.MyGameListActivity;
import com.ixviza.h5game.ui.NewGameListActivity;
import com.ixviza.h5game.ui.SearchActivity;
import com.ixviza.h5game.ui.TopicConentActivity;
import com.ixviza.h5game.util.CommonUtils;
import com.ixviza.h5game.util.JsonMapper;
import com.ixviza.h5game.util.MyApplication;
import com.ixviza.h5game.widet.FullScrollView;
import com.ixviza.h5game.widet.RoundDarkenImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_home)
public class HomeFragment extends AppBaseFragment {

    /**
     * Assigned in onResume just before initMyGame, which reads it only on the logged-out path to
     * load locally stored games.
     */
    private DbManager dbManager;

    /**
     * Cleared and refilled on each initMyGame call, either from the server response or from a
     * database query, then handed to the horizontal adapter.
     */
    private List<GameBean> myPlayGameBeans;

    /**
     * Filled by the new-games request and shown in the horizontal row; left as it was when the
     * response data is empty.
     */
    private List<GameBean> newGameBeans;

    /**
     * Filled by the hot-games request and cut down to at most four entries before the grid adapter
     * gets it.
     */
    private List<GameBean> hotGameBeans;

    /**
     * Hidden and shown by init together with mRlTip, so exactly one of the two is visible after
     * each init call.
     */
    @ViewInject(R.id.home_scrollview)
    private FullScrollView mScrollView;

    /**
     * Shown when there is no connection; its click handler in setListener re-runs init as a retry.
     */
    @ViewInject(R.id.home_rl_tip)
    private RelativeLayout mRlTip;

    @ViewInject(R.id.home_state_network_error)
    private TextView mTvStateNetWork;

    @ViewInject(R.id.home_root)
    private LinearLayout mRoot;

    /**
     * Auto-turning image carousel; its pages are set only once the banner request returns a
     * non-empty list.
     */
    @ViewInject(R.id.home_banner)
    private ConvenientBanner mBanner;

    @ViewInject(R.id.home_rv_myplay)
    private RecyclerView mRvMyPlay;

    private HomeRvHorizontalGameAdapter homeRvHorizontalGameAdapter;

    @ViewInject(R.id.home_rv_hotgame)
    private RecyclerView mRvHotGame;

    /**
     * Ad pager whose side paddings are swapped on page change so the last page gets the wide
     * padding on the left instead of the right.
     */
    @ViewInject(R.id.home_vp_ad)
    private ViewPager mVpAd;

    @ViewInject(R.id.home_rv_newgame)
    private RecyclerView mRvNewGame;

    /**
     * Created in init on the connected path, before any request is sent, and shared by all
     * response callbacks to parse lists.
     */
    private Gson mGson;

    @ViewInject(R.id.home_rv_listgame1)
    private RecyclerView mRvListGame1;

    @ViewInject(R.id.home_rv_listgame2)
    private RecyclerView mRvListGame2;

    @ViewInject(R.id.home_rv_listgame3)
    private RecyclerView mRvListGame3;

    /**
     * Each of the three list fields holds at most five entries after its onFinished trims it with
     * subList.
     */
    private List<GameBean> listGame1Beans;

    private List<GameBean> listGame2Beans;

    private List<GameBean> listGame3Beans;

    /**
     * Converted from dp to pixels once, when the fragment is constructed; for example on a
     * density-2 screen 36 dp becomes 72 px and 96 dp becomes 192 px.
     */
    private int padding36 = DensityUtil.dip2px(36);

    private int padding96 = DensityUtil.dip2px(96);

    /**
     * Built in init and used for every ad pager image so loading and failed images show the same
     * placeholder stretched to fill the view.
     */
    private ImageOptions imageOptions;

    /**
     * The fully qualified class name, sent with every error report alongside the calling method
     * name.
     */
    private static final String TAG = HomeFragment.class.getName();

    /**
     * Delegates to init so the retry tip can run the same setup again later.
     */
    @Override
    public void initView() {
        init();
    }

    /**
     * Rebuilds the whole connected screen: layout managers, image options, the Gson instance and
     * all seven section requests, or only the retry tip when offline.
     */
    private void init() {
        // Both containers are hidden first so a repeated call starts from a clean state before one
        // of them is shown.
        mScrollView.setVisibility(View.GONE);
        mRlTip.setVisibility(View.GONE);

        if (CommonUtils.isConnect(getContext())) {
            mScrollView.setVisibility(View.VISIBLE);

            // Fixed size lets each RecyclerView skip re-measuring itself when its adapter contents
            // change.
            mRvMyPlay.setHasFixedSize(true);
            mRvMyPlay.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            mRvHotGame.setHasFixedSize(true);
            // Two columns, so the four hot games at most end up as a two-by-two grid.
            mRvHotGame.setLayoutManager(new GridLayoutManager(getContext(), 2));
            mRvNewGame.setHasFixedSize(true);
            mRvNewGame.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            mRvListGame1.setHasFixedSize(true);
            mRvListGame1.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            mRvListGame2.setHasFixedSize(true);
            mRvListGame2.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            mRvListGame3.setHasFixedSize(true);
            mRvListGame3.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            imageOptions = new ImageOptions.Builder()
                    .setImageScaleType(ImageView.ScaleType.FIT_XY)
                    .setLoadingDrawableId(R.mipmap.loading_pic)
                    .setFailureDrawableId(R.mipmap.loading_pic)
                    .build();
            // Must be created before the requests below, since their callbacks parse with it.
            mGson = new Gson();
            // The requests run in parallel; their callbacks can finish in any order because each
            // writes only its own list and view.
            initBanner();
            initHotGame();
            initVpAD();
            initNewGame();
            initListGame1();
            initListGame2();
            initListGame3();
        } else {
            mRlTip.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * Registered once, unlike init, which the retry tip can call repeatedly.
     */
    @Override
    public void setListener() {
        mVpAd.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Moves the wide 96 dp padding to the left on the last page and keeps it on the right
            // for every other page, so the spare room always sits on the side that has no next
            // page.
            @Override
            public void onPageSelected(int position) {
                // Uses the pager's child view count as the page count; initVpAD sets the
                // off-screen page limit to the page count, so all pages stay attached. With three
                // pages, positions 0 and 1 get (36, 96) and position 2 gets (96, 36).
                if (position == mVpAd.getChildCount() - 1) {
                    mVpAd.setPadding(padding96, 0, padding36, 0);
                } else {
                    mVpAd.setPadding(padding36, 0, padding96, 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Retry after an offline start: shows a progress indicator and runs init again, which
        // re-checks connectivity and, if connected, sends every section request.
        mRlTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.showProgress(getContext(), "", true, 2000);
                init();
            }
        });
    }

    /**
     * Loads the top carousel; the parsed list lives in the callback object so the click listener
     * can map a clicked position back to its entry.
     */
    private void initBanner() {
        RequestParams params = new RequestParams("http://portal-api.example//index.php/Game/homePicture");
        // 每个请求记下自己的方法名，并行的请求不会互相覆盖
        final String methodName = CommonUtils.getMethodName();
        x.http().post(params, new Callback.CommonCallback<String>() {
            // Set in onSuccess and read later in onFinished and by the item click listener, all on
            // the same callback instance.
            private List<ImageBean> imageBeans;

            @Override
            public void onSuccess(String result) {
                // 离开页面后碎片已脱离，getContext() 为 null，不再提示或更新界面
                if (getContext() == null) return;
                try {
                    // Unwraps the server envelope and can throw the four checked exceptions caught
                    // below; only a non-empty result is parsed as a list.
                    String data = JsonMapper.fromJson(result);
                    if (!CommonUtils.isEmpty(data)) {
                        imageBeans = mGson.fromJson(data, new TypeToken<List<ImageBean>>() {
                        }.getType());
                    } else {
                        // An empty payload leaves imageBeans null, so onFinished sets no pages and
                        // only this black background shows.
                        mBanner.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.black));
                    }
                } catch (IOException e) {
                    // Each exception type is reported under its own code, except JSONException,
                    // which shares the code used for ServertReturnErrorException; in every case
                    // imageBeans stays null and the banner is left unset.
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

            // The error is reported before the null check, and the toast is shown only while the
            // fragment is still attached.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyApplication.sendErrorInfo(getContext(), "0x004", ex.getMessage(), TAG, methodName);
                if (getContext() == null) return;
                CommonUtils.customShortToast(getContext(), getContext().getResources().getString(R.string.network_error), false);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                MyApplication.sendErrorInfo(getContext(), "0x005", cex.getMessage(), TAG, methodName);
            }

            // Runs after success, error or cancellation, so this single place builds the pages
            // whenever a non-empty list was parsed.
            @Override
            public void onFinished() {
                if (imageBeans != null && imageBeans.size() > 0) {
                    List<String> imageUrls = new ArrayList<String>();
                    for (int i = 0; i < imageBeans.size(); i++) {
                        // Server paths are relative, so each one is prefixed with the portal host;
                        // the URL list keeps the same order as imageBeans, which keeps click
                        // positions aligned.
                        imageUrls.add("http://portal-api.example//" + imageBeans.get(i).getResUrl());
                    }
                    mBanner.setPages(
                            new CBViewHolderCreator<NetworkImageHolderView>() {
                                @Override
                                public NetworkImageHolderView createHolder() {
                                    return new NetworkImageHolderView();
                                }
                            }, imageUrls)
                            .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                            .setOnItemClickListener(new OnItemClickListener() {

                                @Override
                                public void onItemClick(int position) {
                                    // type "2" opens a topic, anything else opens a game
                                    if (!CommonUtils.isEmpty(imageBeans.get(position).getType()) && "2".equals(imageBeans.get(position).getType())) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("topicid", imageBeans.get(position).getTopicId());
                                        bundle.putString("topictype", imageBeans.get(position).getTopicType());
                                        turnToNextActivity(TopicConentActivity.class, bundle);
                                    } else {
                                        Bundle bundle = new Bundle();
                                        // For game entries the target URL field is passed as the
                                        // game id under the "id" key.
                                        bundle.putString("id", imageBeans.get(position).getTargetUrl());
                                        turnToNextActivity(GameContentActivity.class, bundle);
                                    }
                                }
                            });
                    // Applies a cube rotation effect when the carousel pages between images.
                    mBanner.getViewPager().setPageTransformer(true, new CubeOutTransformer());
                }
            }
        });
    }

    /**
     * Refreshes the "my play" row and is called from onResume, so it runs each time the fragment
     * comes back into view while connected.
     */
    private void initMyGame() {

        // The previous list is emptied and the old item views removed before the new source is
        // loaded.
        if (myPlayGameBeans != null) {
            myPlayGameBeans.clear();
        }
        mRvMyPlay.removeAllViews();
        mRvMyPlay.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        RequestParams params = new RequestParams("http://portal-api.example//index.php/Game/myPlay");
        // Requests the first page with up to fifteen entries.
        params.addBodyParameter("page", "1");
        params.addBodyParameter("count", "15");

        if (MyApplication.isLogin()) {
            // The server list is tied to the logged-in player's id, so this branch runs only when
            // isLogin is true.
            params.addBodyParameter("playerId", MyApplication.playerBean.getId());
            final String methodName = CommonUtils.getMethodName();
            x.http().post(params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    if (getContext() == null) return;
                    try {
                        Log.i("PORTAL", TAG + "," + result);
                        String data = JsonMapper.fromJson(result);
                        if (!CommonUtils.isEmpty(data)) {
                            // Replaces the cleared list with the parsed one; if the data is empty
                            // the list stays empty and the hint image is shown instead.
                            myPlayGameBeans = mGson.fromJson(data, new TypeToken<List<GameBean>>() {
                            }.getType());
                            Log.i("PORTAL", TAG + "," + myPlayGameBeans.toString());
                            mRvMyPlay.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                        } else {
                            // The hint background is shown when the server returns no games;
                            // onFinished then finds an empty list and sets no adapter.
                            mRvMyPlay.setBackgroundResource(R.mipmap.hint_myplaygame);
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
                    MyApplication.sendErrorInfo(getContext(), "0x004", ex.getMessage(), TAG, methodName);
                    if (getContext() == null) return;
                    CommonUtils.customShortToast(getContext(), getContext().getResources().getString(R.string.network_error), false);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    MyApplication.sendErrorInfo(getContext(), "0x005", cex.getMessage(), TAG, methodName);
                }

                @Override
                public void onFinished() {
                    if (getContext() == null) return;
                    // The adapter is set only here on the logged-in path, after the response has
                    // been parsed.
                    if (myPlayGameBeans != null && myPlayGameBeans.size() > 0) {
                        Log.i("PORTAL", TAG + "," + myPlayGameBeans.toString());
                        mRvMyPlay.setAdapter(new HomeRvHorizontalGameAdapter(getContext(), myPlayGameBeans, 0));
                    }
                }
            });
        } else {
            // not logged in: show locally recorded games, newest first
            try {
                // Reads every stored game row; the list is used as-is apart from the reversal
                // below.
                myPlayGameBeans = dbManager.selector(GameBean.class).findAll();
                if (myPlayGameBeans != null && myPlayGameBeans.size() > 0) {
                    Log.i("PORTAL", TAG + ",.," + myPlayGameBeans.toString());
                    Collections.reverse(myPlayGameBeans);
                    // Clears any hint background left over from an earlier empty load before the
                    // list is shown.
                    mRvMyPlay.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                    mRvMyPlay.setAdapter(new HomeRvHorizontalGameAdapter(getContext(), myPlayGameBeans, 0));
                } else {
                    mRvMyPlay.setBackgroundResource(R.mipmap.hint_myplaygame);
                }
            } catch (DbException e) {
                // A database failure falls back to the same hint image as an empty result.
                e.printStackTrace();
                mRvMyPlay.setBackgroundResource(R.mipmap.hint_myplaygame);
            }
        }


    }

    /**
     * Also called from the hot-games title click, which fetches the list again and rebinds the
     * grid.
     */
    private void initHotGame() {

        // Drops the current item views before the new response arrives.
        mRvHotGame.removeAllViews();

        RequestParams params = new RequestParams("http://portal-api.example//index.php/Game/fourGame");
        // The same endpoint serves several sections, selected by this value: 1 here, 2 for new
        // games, 3 for the first game list.
        params.addBodyParameter("top", "1");
        final String methodName = CommonUtils.getMethodName();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String data = JsonMapper.fromJson(result);
                    if (!CommonUtils.isEmpty(data)) {
                        // Overwritten only when data is non-empty; on a repeated call with empty
                        // data the previous list stays and onFinished binds it again.
                        hotGameBeans = mGson.fromJson(data, new TypeToken<List<GameBean>>() {
                        }.getType());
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
                MyApplication.sendErrorInfo(getContext(), "0x004", ex.getMessage(), TAG, methodName);
                if (getContext() == null) return;
                CommonUtils.customShortToast(getContext(), getContext().getResources().getString(R.string.network_error), false);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                MyApplication.sendErrorInfo(getContext(), "0x005", cex.getMessage(), TAG, methodName);
            }

            @Override
            public void onFinished() {
                if (getContext() == null) return;
                if (hotGameBeans != null && hotGameBeans.size() > 0) {
                    // Keeps at most four entries: a seven-item response keeps items 0 to 3, while
                    // a two-item response keeps both.
                    hotGameBeans = hotGameBeans.subList(0, Math.min(4, hotGameBeans.size()));
                    mRvHotGame.setAdapter(new HotGameAdapter(getContext(), hotGameBeans));
                }
            }
        });
    }

    /**
     * Builds the ad pager from image views created in code, one per returned entry, each opening
     * its own target on click.
     */
    private void initVpAD() {
        final String methodName = CommonUtils.getMethodName();
        RequestParams params = new RequestParams("http://portal-api.example//index.php/Game/banner");
        x.http().post(params, new Callback.CommonCallback<String>() {

            private List<ImageBean> imageBeans;

            @Override
            public void onSuccess(String result) {
                try {
                    String data = JsonMapper.fromJson(result);
                    if (!CommonUtils.isEmpty(data)) {
                        imageBeans = mGson.fromJson(data, new TypeToken<List<ImageBean>>() {
                        }.getType());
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
                MyApplication.sendErrorInfo(getContext(), "0x004", ex.getMessage(), TAG, methodName);
                if (getContext() == null) return;
                CommonUtils.customShortToast(getContext(), getContext().getResources().getString(R.string.network_error), false);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                MyApplication.sendErrorInfo(getContext(), "0x005", cex.getMessage(), TAG, methodName);
            }

            @Override
            public void onFinished() {
                if (getContext() == null) return;
                if (imageBeans != null && imageBeans.size() > 0) {
                    List<RoundDarkenImageView> list = new ArrayList<>();
                    // Keeping every page alive matches the page count to the child count that
                    // onPageSelected relies on.
                    mVpAd.setOffscreenPageLimit(imageBeans.size());
                    // The gap between pages equals the 36 dp side padding.
                    mVpAd.setPageMargin(padding36);
                    for (int i = 0; i < imageBeans.size(); i++) {
                        RoundDarkenImageView roundDarkenImageView = new RoundDarkenImageView(getContext());
                        roundDarkenImageView.setType(RoundDarkenImageView.TYPE_ROUND);
                        roundDarkenImageView.setmBorderRadius(32);
                        // Images load asynchronously with the shared options built in init, so a
                        // placeholder shows until each one arrives.
                        x.image().bind(roundDarkenImageView, "http://portal-api.example//" + imageBeans.get(i).getResUrl
                                (), imageOptions);
                        // Each view gets its own listener bound to its entry's target URL, so a
                        // click needs no position lookup.
                        roundDarkenImageView.setOnClickListener(new VpAdOnClickListener(getContext(), imageBeans.get(i)
                                .getTargetUrl()));
                        list.add(roundDarkenImageView);
                    }
                    mVpAd.setAdapter(new HomeVpADAdapter(list));
                    // The first page shown is never the last one unless there is only one, so the
                    // pager starts with the non-last padding.
                    mVpAd.setPadding(padding36, 0, padding96, 0);
                }
            }
        });
    }

    /**
     * Loads the horizontal new-games row from the shared endpoint with selector 2.
     */
    private void initNewGame() {
        final String methodName = CommonUtils.getMethodName();
        RequestParams params = new RequestParams("http://portal-api.example//index.php/Game/fourGame");
        params.addBodyParameter("top", "2");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String data = JsonMapper.fromJson(result);
                    if (!CommonUtils.isEmpty(data)) {
                        newGameBeans = mGson.fromJson(data, new TypeToken<List<GameBean>>() {
                        }.getType());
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
                MyApplication.sendErrorInfo(getContext(), "0x004", ex.getMessage(), TAG, methodName);
                if (getContext() == null) return;
                CommonUtils.customShortToast(getContext(), getContext().getResources().getString(R.string.network_error), false);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                MyApplication.sendErrorInfo(getContext(), "0x005", cex.getMessage(), TAG, methodName);
            }

            @Override
            public void onFinished() {
                if (getContext() == null) return;
                if (newGameBeans != null && newGameBeans.size() > 0) {
                    Log.i("PORTAL", TAG + ",,," + newGameBeans.toString());
                    // Passes 1 as the adapter's third argument, where the "my play" row passes 0.
                    mRvNewGame.setAdapter(new HomeRvHorizontalGameAdapter(getContext(), newGameBeans, 1));
                }
            }
        });
    }

    /**
     * Fills the first vertical list from the shared endpoint with selector 3.
     */
    private void initListGame1() {
        final String methodName = CommonUtils.getMethodName();
        RequestParams params = new RequestParams("http://portal-api.example//index.php/Game/fourGame");
        params.addBodyParameter("top", "3");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String data = JsonMapper.fromJson(result);
                    if (!CommonUtils.isEmpty(data)) {
                        listGame1Beans = mGson.fromJson(data, new TypeToken<List<GameBean>>() {
                        }.getType());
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
                MyApplication.sendErrorInfo(getContext(), "0x004", ex.getMessage(), TAG, methodName);
                if (getContext() == null) return;
                CommonUtils.customShortToast(getContext(), getContext().getResources().getString(R.string.network_error), false);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                MyApplication.sendErrorInfo(getContext(), "0x005", cex.getMessage(), TAG, methodName);
            }

            @Override
            public void onFinished() {
                if (getContext() == null) return;
                if (listGame1Beans != null && listGame1Beans.size() > 0) {
                    // Trims to at most five entries: eight returned give items 0 to 4, three
                    // returned are kept as they are.
                    listGame1Beans = listGame1Beans.subList(0, Math.min(5, listGame1Beans.size()));
                    mRvListGame1.setAdapter(new GameListAdapter(getContext(), listGame1Beans));
                }
            }
        });
    }

    /**
     * Fills the second vertical list from its own endpoint, which takes no body parameters, with
     * the same five-entry cap.
     */
    private void initListGame2() {
        final String methodName = CommonUtils.getMethodName();
        RequestParams params = new RequestParams("http://portal-api.example//index.php/Game/recommend");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String data = JsonMapper.fromJson(result);
                    if (!CommonUtils.isEmpty(data)) {
                        listGame2Beans = mGson.fromJson(data, new TypeToken<List<GameBean>>() {
                        }.getType());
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
                MyApplication.sendErrorInfo(getContext(), "0x004", ex.getMessage(), TAG, methodName);
                if (getContext() == null) return;
                CommonUtils.customShortToast(getContext(), getContext().getResources().getString(R.string.network_error), false);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                MyApplication.sendErrorInfo(getContext(), "0x005", cex.getMessage(), TAG, methodName);
            }

            @Override
            public void onFinished() {
                if (getContext() == null) return;
                if (listGame2Beans != null && listGame2Beans.size() > 0) {
                    listGame2Beans = listGame2Beans.subList(0, Math.min(5, listGame2Beans.size()));
                    mRvListGame2.setAdapter(new GameListAdapter(getContext(), listGame2Beans));
                }
            }
        });
    }

    /**
     * Fills the third vertical list from a separate endpoint, again capped at five entries.
     */
    private void initListGame3() {
        final String methodName = CommonUtils.getMethodName();
        RequestParams params = new RequestParams("http://portal-api.example//index.php/Game/guessLike");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String data = JsonMapper.fromJson(result);
                    if (!CommonUtils.isEmpty(data)) {
                        listGame3Beans = mGson.fromJson(data, new TypeToken<List<GameBean>>() {
                        }.getType());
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
                MyApplication.sendErrorInfo(getContext(), "0x004", ex.getMessage(), TAG, methodName);
                if (getContext() == null) return;
                CommonUtils.customShortToast(getContext(), getContext().getResources().getString(R.string.network_error), false);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                MyApplication.sendErrorInfo(getContext(), "0x005", cex.getMessage(), TAG, methodName);
            }

            @Override
            public void onFinished() {
                if (getContext() == null) return;
                if (listGame3Beans != null && listGame3Beans.size() > 0) {
                    listGame3Beans = listGame3Beans.subList(0, Math.min(5, listGame3Beans.size()));
                    mRvListGame3.setAdapter(new GameListAdapter(getContext(), listGame3Beans));
                }
            }
        });
    }

    @Event(value = R.id.toolbar_home_slidebar, type = View.OnClickListener.class)
    private void onIvSlidebarClick(View v) {
        MyApplication.switchNavigation();
    }

    @Event(value = R.id.toolbar_home_et_search, type = View.OnClickListener.class)
    private void onEtSearchClick(View v) {
        turnToNextActivity(SearchActivity.class);
    }

    @Event(value = R.id.toolbar_home_iv_search, type = View.OnClickListener.class)
    private void onIvSearchClick(View v) {

    }

    /**
     * Tapping the hot-games title fetches that section again without touching the others.
     */
    @Event(value = R.id.home_tv_hotgame, type = View.OnClickListener.class)
    private void onTvHotgameClick(View view) {
        initHotGame();
    }

    /**
     * Tapping the "my play" title opens the full list screen rather than refreshing the row.
     */
    @Event(value = R.id.home_tv_myplay, type = View.OnClickListener.class)
    private void onTvMyPlayClick(View view) {
        turnToNextActivity(MyGameListActivity.class);
    }

    @Event(value = R.id.home_tv_newgame, type = View.OnClickListener.class)
    private void onTvNewGameClick(View view) {
        turnToNextActivity(NewGameListActivity.class);
    }

    /**
     * Runs after initView and on every return to the fragment; nothing is refreshed here while
     * offline.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (CommonUtils.isConnect(getContext())) {
            // Assigned before initMyGame because its logged-out path queries this manager.
            this.dbManager = MyApplication.getDbManager();
            // Auto-turns the carousel every 5000 ms.
            mBanner.startTurning(5000);
            initMyGame();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops auto-turning while the fragment is not in the foreground; onResume starts it again
        // only when a connection is present.
        mBanner.stopTurning();
    }
}
