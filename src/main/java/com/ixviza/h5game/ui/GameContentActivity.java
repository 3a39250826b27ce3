/*
 * Shows the detail page for one game whose id arrives with the launching intent. It posts that id
 * to the Game/content endpoint, turns the reply into a GameBean, and fills the icon, texts,
 * other-player avatars and up to three previews when the request finishes. That bean is shared
 * state read by every later action: share, favourite toggle, image browsing and game start. The
 * start button stays disabled until the bean is rendered. Starting reports play for logged-in
 * players and fetches a separate launch address for type "1" games. Otherwise it opens
 * GameBrowseActivity with the bean's own URL, saving the game locally when nobody is logged in.
 */
package com.ixviza.h5game.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixviza.h5game.R;
import com.ixviza.h5game.base.AppBaseActivity;
import com.ixviza.h5game.entity.GameBean;
import com.ixviza.h5game.exception.ContentEmptyException;
import com.ixviza.h5game.exception.ServertReturnErrorException;
import com.ixviza.h5game.util.CommonUtils;
import com.ixviza.h5game.util.JsonMapper;
import com.ixviza.h5game.util.MyApplication;
import com.ixviza.h5game.view.ShareUI;
import com.ixviza.h5game.widet.CircularImage;
import com.ixviza.h5game.widet.RoundDarkenImageView;

import java.io.IOException;
import java.util.ArrayList;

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

@ContentView(R.layout.activity_game_content)
public class GameContentActivity extends AppBaseActivity implements View.OnClickListener {

    // 构建Gson解析
    private Gson mGson;

    private static final String TAG = GameContentActivity.class.getName();
    @ViewInject(R.id.game_content_rl_root)
    private LinearLayout mLlRoot;

    @ViewInject(R.id.game_content_tv_collect)
    private TextView mTvCollect;
    @ViewInject(R.id.game_content_tv_startgame)
    private ImageView mIvStartGame;
    @ViewInject(R.id.game_content_rl)
    private RelativeLayout mRlContent;
    @ViewInject(R.id.game_content_rl_tip)
    private RelativeLayout mRlTip;
    @ViewInject(R.id.game_content_iv_icon)
    private RoundDarkenImageView mRdiIcon;
    @ViewInject(R.id.game_content_tv_name)
    private TextView mTvName;
    @ViewInject(R.id.game_content_tv_category)
    private TextView mTvCategory;
    @ViewInject(R.id.game_content_iv_preview_1)
    private ImageView mIvPreview1;
    @ViewInject(R.id.game_content_iv_preview_2)
    private ImageView mIvPreview2;
    @ViewInject(R.id.game_content_iv_preview_3)
    private ImageView mIvPreview3;
    @ViewInject(R.id.game_content_ll_otherplayer)
    private LinearLayout mLlPlayers;
    @ViewInject(R.id.game_content_tv_intro)
    private TextView mTvIntro;
    @ViewInject(R.id.game_content_tv_foot_profile)
    private TextView mTvProfile;

    /**
     * Game details from the content request; null until a load yields data and never cleared
     * before a reload, so the share and collect handlers treat null as not loaded yet.
     */
    private GameBean bean;

    /**
     * Read from the intent's "id" extra; sent to Game/content and used as the key when looking the
     * game up in the local database.
     */
    private String gameId;

    /**
     * Local copy of the favourite flag, seeded from bean.getCollect() after loading and flipped
     * only when a collectStatus request returns non-empty data, so a failed request leaves icon
     * and text unchanged.
     */
    private boolean mCollectState;

    /**
     * Captured once in initView and passed with every error report from this screen.
     */
    private String methodName;

    private DbManager dbManager;

    private int width;

    private int imageWidth;
    private int imageMargin;

    /**
     * One LayoutParams object shared by all three preview views: 127dp wide, full row height, and
     * a 4dp gap on the right.
     */
    private LinearLayout.LayoutParams mPreviewParams;


    @Override
    public void initView() {
        width = DensityUtil.getScreenWidth();
        // dip2px converts density-independent units to device pixels, e.g. 127dp becomes 381px on
        // a screen with density 3.0.
        imageMargin = DensityUtil.dip2px(4);
        imageWidth = DensityUtil.dip2px(127);

        mPreviewParams = new LinearLayout.LayoutParams(imageWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        mPreviewParams.setMargins(0, 0, imageMargin, 0);

        methodName = CommonUtils.getMethodName();
        Intent intent = getIntent();
        // getExtras() is used without a null check, so the caller must start this activity with a
        // Bundle holding an "id" string.
        gameId = intent.getExtras().getString("id");
        // 页面加载完成后才能开始游戏
        mIvStartGame.setEnabled(false);

        // The first load starts here; the retry tip calls init again with the same gameId.
        init();
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * Loads or reloads the page. Both the content area and the offline tip are hidden first, then
     * exactly one is shown depending on connectivity, so repeated calls never leave both visible.
     */
    private void init() {
        mRlContent.setVisibility(View.GONE);
        mRlTip.setVisibility(View.GONE);
        if (CommonUtils.isConnect(this)) {
            mRlContent.setVisibility(View.VISIBLE);
            // Creates the parser here rather than in initView, so it exists only when a request is
            // actually made.
            mGson = new Gson();
            RequestParams params = new RequestParams("http://portal.example//index.php/Game/content");
            // The player id is sent only when logged in; the reply's collect flag presumably
            // depends on it, and without it the favourite state is seeded from whatever the server
            // returns.
            if (MyApplication.isLogin()) params.addBodyParameter("playerId", MyApplication.playerBean.getId());
            params.addBodyParameter("gameId", gameId);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.i("IXVIZA", TAG + "," + result);
                    try {
                        // JsonMapper.fromJson unwraps the reply and returns its data string or
                        // throws one of the four exceptions caught below; an empty string means
                        // the request succeeded but carried no game.
                        String data = JsonMapper.fromJson(result);
                        if (!CommonUtils.isEmpty(data)) {
                            bean = mGson.fromJson(data, new TypeToken<GameBean>() {}.getType());
                        } else {
                            CommonUtils.customShortToast(GameContentActivity.this, "获取数据失败，请稍后重试", false);
                        }
                    } catch (IOException e) {
                        // Each failure kind is reported with its own code string to
                        // MyApplication.sendErrorInfo; ServertReturnErrorException and
                        // JSONException share the same code. No view is touched here because
                        // onFinished does the rendering.
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(GameContentActivity.this, "0x001", e.getMessage(),
                                TAG, methodName);
                    } catch (ContentEmptyException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(GameContentActivity.this, "0x002", e.getMessage(),
                                TAG, methodName);
                    } catch (ServertReturnErrorException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(GameContentActivity.this, "0x003", e.getMessage(),
                                TAG, methodName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(GameContentActivity.this, "0x003", e.getMessage(),
                                TAG, methodName);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network failures are both reported and shown to the user as the
                    // network_error string.
                    MyApplication.sendErrorInfo(GameContentActivity.this, "0x004", ex.getMessage(),
                            TAG, methodName);
                    CommonUtils.customShortToast(GameContentActivity.this,
                            getResources().getString(R.string.network_error), false);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    MyApplication.sendErrorInfo(GameContentActivity.this, "0x005", cex.getMessage(),
                            TAG, methodName);
                }

                // Runs after success, error or cancel alike, so rendering is gated on bean rather
                // than on which callback fired. Because bean is not reset, a failed retry
                // re-renders the last loaded details.
                @Override
                public void onFinished() {
                    if (bean != null) {
                        // The bean's icon is a relative path and is joined to the server base
                        // address before binding.
                        x.image().bind(mRdiIcon, "http://portal.example//" + bean.getIcon());
                        mTvName.setText(bean.getName());
                        mTvCategory.setText(bean.getCategory());
                        mTvIntro.setText(bean.getIntro());

                        // 设置收藏状态
                        if (CommonUtils.isEmpty(bean.getCollect()) || "0".equals(bean.getCollect())) {
                            mCollectState = false;
                        } else {
                            mCollectState = true;
                        }
                        // Any collect value other than empty or "0" counts as collected, e.g. "1"
                        // gives true and the pressed icon; null is covered by the isEmpty check.
                        setCollectState(mCollectState);

                        // Clearing first keeps a reload from appending a second set of avatars.
                        mLlPlayers.removeAllViews();
                        // One 30dp square LayoutParams with a 10dp right margin is reused for
                        // every avatar in the row.
                        LinearLayout.LayoutParams avatarLayoutParams =
                                new LinearLayout.LayoutParams(DensityUtil.dip2px(30), DensityUtil.dip2px(30));
                        avatarLayoutParams.rightMargin = DensityUtil.dip2px(10);
                        CircularImage circularImage = null;
                        // A null player list leaves the row empty; an empty list adds no views.
                        if (bean.getPlayer() != null) {
                            for (int i = 0; i < bean.getPlayer().size(); i++) {
                                circularImage = new CircularImage(GameContentActivity.this);
                                // The default avatar stays visible behind the view when the player
                                // has no icon or the image fails to load.
                                circularImage.setBackgroundResource(R.mipmap.icon_default_avatar);
                                if (!CommonUtils.isEmpty(bean.getPlayer().get(i).getIcon())) {
                                    // Player icons may be absolute URLs or server-relative paths;
                                    // only the relative ones get the base address prepended, e.g.
                                    // "upload/a.png" becomes the base plus that path.
                                    if (bean.getPlayer().get(i).getIcon().startsWith("http")) {
                                        x.image().bind(circularImage, bean.getPlayer().get(i).getIcon());
                                    } else {
                                        x.image().bind(circularImage, "http://portal.example//" + bean.getPlayer().get(i).getIcon());
                                    }
                                }

                                mLlPlayers.addView(circularImage, avatarLayoutParams);
                            }
                        }

                        // Must run after bean is set, since setGamePics reads bean.getPreview()
                        // without its own null check on bean.
                        setGamePics();

                        // The two full-width spaces indent the description's first line like a
                        // paragraph.
                        mTvProfile.setText("　　" + bean.getDescription());
                        // Enabling happens last, so onTvStartGameClick only ever runs with bean
                        // loaded.
                        mIvStartGame.setEnabled(true);
                    }
                }
            });
        } else {
            // The content area stays hidden while offline; tapping this tip retries via
            // setListener.
            mRlTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setListener() {
        mRlTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a progress indicator for 2000 ms while init restarts the request; init
                // itself decides again between content and tip.
                MyApplication.showProgress(GameContentActivity.this, "", true, 2000);
                init();
            }
        });
    }

    /**
     * 设置收藏状态
     */
    public void setCollectState(boolean collected) {
        // Chooses icon, colour and label together so the three always agree: pressed icon, primary
        // colour and "取消" when collected, plain icon, gray and "收藏" otherwise.
        int resId;
        String collectText;
        if (collected) {
            resId = R.mipmap.icon_collect_press;
            mTvCollect.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            collectText = "取消";
        } else {
            resId = R.mipmap.icon_collect;
            mTvCollect.setTextColor(ContextCompat.getColor(this, R.color.gray_font));
            collectText = "收藏";
        }
        mTvCollect.setCompoundDrawablePadding(8);
        mTvCollect.setText(collectText);
        // The drawable is placed above the text; padding 8 is in pixels, set before the drawable.
        mTvCollect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(resId), null, null);
    }

    /**
     * 设置游戏预览图片
     */
    private void setGamePics() {
        // Fills at most three fixed preview views; a list with more entries still shows only the
        // first three, while onClick passes every URL to the browser.
        if (bean.getPreview() != null && bean.getPreview().size() > 0) {
            ImageOptions options = new ImageOptions.Builder()
                    .setImageScaleType(ImageView.ScaleType.FIT_XY).build();
            // The shared 127dp params are applied only to views that get an image, so unused
            // preview slots keep their layout defaults.
            mIvPreview1.setLayoutParams(mPreviewParams);
            // The tag holds the preview's index, which onClick casts back to int as the starting
            // picture.
            mIvPreview1.setTag(0);
            mIvPreview1.setOnClickListener(this);
            x.image().bind(mIvPreview1, "http://portal.example//" + bean.getPreview().get(0).getResUrl(), options);
            // Each further view is filled only when the list is long enough, e.g. two previews
            // fill views 1 and 2 and leave view 3 untouched.
            if (bean.getPreview().size() > 1) {
                mIvPreview2.setLayoutParams(mPreviewParams);
                mIvPreview2.setTag(1);
                mIvPreview2.setOnClickListener(this);
                x.image().bind(mIvPreview2, "http://portal.example//" + bean.getPreview().get(1).getResUrl(), options);
            }
            if (bean.getPreview().size() > 2) {
                // Same as the views above, with the image bound before the layout params, tag and
                // listener are set.
                x.image().bind(mIvPreview3, "http://portal.example//" + bean.getPreview().get(2).getResUrl(), options);
                mIvPreview3.setLayoutParams(mPreviewParams);
                mIvPreview3.setTag(2);
                mIvPreview3.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        // Only the preview views are registered with this listener, and each carries an Integer
        // tag, so the cast holds.
        bundle.putInt(ImagesBrowseActivity.CURRENT_PIC, (int) v.getTag());
        ArrayList<String> imageUrls = new ArrayList<>();
        // All preview URLs are passed, not just the three shown; e.g. five previews and a tap on
        // the second give index 1 and a list of five.
        for (int i = 0; i < bean.getPreview().size(); i++) {
            imageUrls.add("http://portal.example//" + bean.getPreview().get(i).getResUrl());
        }
        bundle.putStringArrayList(ImagesBrowseActivity.IMAGEURLS, imageUrls);
        // ImagesBrowseActivity reads the start index and list from the keys it defines.
        turnToNextActivity(ImagesBrowseActivity.class, bundle);
    }

    /**
     * 标题返回点击事件
     */
    @Event(value = R.id.games_title_iv_back, type = View.OnClickListener.class)
    private void onIvBackClick(View view) {
        // Closes this screen without any result.
        finish();
    }

    /**
     * 标题分享点击事件
     */
    @Event(value = R.id.games_title_iv_share, type = View.OnClickListener.class)
    private void onIvShareClick(View view) {
        // 游戏详情加载前没有可分享的内容
        if (bean == null) {
            return;
        }
        // Every share field comes from the loaded bean: the name fills title, text and comment,
        // and the game URL fills all three URL fields.
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setSite(getString(R.string.app_name));
        shareParams.setTitle(bean.getName());
        shareParams.setText(bean.getName());
        shareParams.setComment(bean.getName());
        shareParams.setTitleUrl(bean.getUrl());
        shareParams.setUrl(bean.getUrl());
        shareParams.setSiteUrl(bean.getUrl());
        // The share image uses the same base-prefixed icon path as the header image.
        shareParams.setImageUrl("http://portal.example//" + bean.getIcon());
        ShareUI shareUI = new ShareUI(this, shareParams);
        // The share panel is anchored to the root layout at the top of the window.
        shareUI.showAtLocation(mLlRoot, Gravity.TOP, 0, 0);
    }

    /**
     * 游戏收藏点击事件
     */
    @Event(value = R.id.game_content_tv_collect, type = View.OnClickListener.class)
    private void onTvCollectClick(View view) {
        // 游戏详情加载前不能收藏
        if (bean == null) {
            return;
        }
        // Favourites are kept server-side per player, so an anonymous user is sent to
        // LoginActivity instead.
        if (MyApplication.isLogin()) {
            RequestParams params = new RequestParams("http://portal.example//index.php/Game/collectStatus");
            // 请求成功后才改为新状态
            final boolean newState = !mCollectState;
            // collect is sent as "1" to add and "0" to remove, the reverse of the current state;
            // e.g. when not collected, newState is true and "1" is posted.
            params.addBodyParameter("playerId", MyApplication.playerBean.getId());
            params.addBodyParameter("gameId", bean.getId());
            params.addBodyParameter("collect", newState ? "1" : "0");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.i("IXVIZA", TAG + "," + result);
                    try {
                        String data = JsonMapper.fromJson(result);
                        if (!CommonUtils.isEmpty(data)) {
                            // The new state is committed only here, after the server returned
                            // non-empty data, and that data text is shown as the confirmation
                            // toast.
                            mCollectState = newState;
                            setCollectState(mCollectState);
                            CommonUtils.customShortToast(GameContentActivity.this, data, true);
                        } else {
                            // Empty data counts as a failed change; mCollectState and the view
                            // keep the old state.
                            CommonUtils.customShortToast(GameContentActivity.this, "收藏修改失败，请稍后再试", true);
                        }
                    } catch (IOException e) {
                        // Same error codes as the content request; none of these paths change the
                        // favourite state.
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(GameContentActivity.this, "0x001", e.getMessage(),
                                TAG, methodName);
                    } catch (ContentEmptyException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(GameContentActivity.this, "0x002", e.getMessage(),
                                TAG, methodName);
                    } catch (ServertReturnErrorException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(GameContentActivity.this, "0x003", e.getMessage(),
                                TAG, methodName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(GameContentActivity.this, "0x003", e.getMessage(),
                                TAG, methodName);
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    MyApplication.sendErrorInfo(GameContentActivity.this, "0x004", ex.getMessage(),
                            TAG, methodName);
                    CommonUtils.customShortToast(GameContentActivity.this,
                            getResources().getString(R.string.network_error), false);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    MyApplication.sendErrorInfo(GameContentActivity.this, "0x005", cex.getMessage(),
                            TAG, methodName);
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            // After the toast the login screen is opened; nothing is retried after login.
            CommonUtils.customShortToast(this, "登录后，才能收藏哦！", false);
            turnToNextActivity(LoginActivity.class);
        }

    }

    /**
     * 开始游戏点击事件
     */
    @Event(value = R.id.game_content_tv_startgame, type = View.OnClickListener.class)
    private void onTvStartGameClick(View view) {
        // Offline, nothing is launched and only a toast is shown; bean is known non-null because
        // this button is enabled only after it loads.
        if (CommonUtils.isConnect(this)) {
            // Type "1" games require login; other types can start anonymously.
            if ("1".equals(bean.getType()) && !MyApplication.isLogin()) {
                // 网络游戏需要登录
                CommonUtils.customShortToast(this, "登录后，才能玩此网络游戏哦！", false);
                turnToNextActivity(LoginActivity.class);
            } else {
                if (MyApplication.isLogin()) {
                    // Reports the play for logged-in players; this request runs in parallel with
                    // the launch and its reply is ignored.
                    RequestParams params = new RequestParams("http://portal.example//index.php/Game/gameCount");
                    params.addBodyParameter("gameId", bean.getId());
                    params.addBodyParameter("playerId", MyApplication.playerBean.getId());
                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            MyApplication.sendErrorInfo(GameContentActivity.this, "0x004", ex.getMessage(),
                                    TAG, methodName);
                            CommonUtils.customShortToast(GameContentActivity.this,
                                    getResources().getString(R.string.network_error), false);
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                            MyApplication.sendErrorInfo(GameContentActivity.this, "0x005", cex.getMessage(),
                                    TAG, methodName);
                        }

                        @Override
                        public void onFinished() {

                        }
                    });

                    // Type "1" games do not use bean.getUrl(); the launch address comes from the
                    // reply of the OnlineGame request below.
                    if ("1".equals(bean.getType())) {
                        // 网络游戏
                        RequestParams onlineGameParams = new RequestParams("http://portal.example//index.php/OnlineGame/chengdu");
                        // The request identifies the player by id and name taken from the
                        // logged-in player bean.
                        onlineGameParams.addBodyParameter("playerId", MyApplication.playerBean.getId());
                        onlineGameParams.addBodyParameter("name", MyApplication.playerBean.getName());
                        x.http().post(onlineGameParams, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    Log.i("IXVIZA", TAG + "," + result);
                                    // The data string returned here is used as the game's launch
                                    // URL.
                                    String data = JsonMapper.fromJson(result);
                                    if (!CommonUtils.isEmpty(data)) {
                                        Bundle bundle = new Bundle();
                                        // GameBrowseActivity gets the same three keys as the local
                                        // launch path, only with the URL from the server.
                                        bundle.putString("url", data);
                                        bundle.putString("icon", bean.getIcon());
                                        bundle.putString("name", bean.getName());
                                        turnToNextActivity(GameBrowseActivity.class, bundle);
                                    } else {
                                        CommonUtils.customShortToast(GameContentActivity.this, "游戏地址不正确，请稍后再试", false);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    MyApplication.sendErrorInfo(GameContentActivity.this, "0x001", e.getMessage(),
                                            TAG, methodName);
                                } catch (ContentEmptyException e) {
                                    e.printStackTrace();
                                    MyApplication.sendErrorInfo(GameContentActivity.this, "0x002", e.getMessage(),
                                            TAG, methodName);
                                } catch (ServertReturnErrorException e) {
                                    // A server error on this request is shown to the user as a
                                    // credentials message before being reported.
                                    CommonUtils.customLongToast(GameContentActivity.this, "账号或密码不正确", false);
                                    e.printStackTrace();
                                    MyApplication.sendErrorInfo(GameContentActivity.this, "0x003", e.getMessage(),
                                            TAG, methodName);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    MyApplication.sendErrorInfo(GameContentActivity.this, "0x003", e.getMessage(),
                                            TAG, methodName);
                                }

                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                MyApplication.sendErrorInfo(GameContentActivity.this, "0x004", ex.getMessage(),
                                        TAG, methodName);
                                CommonUtils.customShortToast(GameContentActivity.this,
                                        getResources().getString(R.string.network_error), false);
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {
                                MyApplication.sendErrorInfo(GameContentActivity.this, "0x005", cex.getMessage(),
                                        TAG, methodName);
                            }

                            @Override
                            public void onFinished() {

                            }
                        });
                        // Stops here so the online game does not also fall through to the launch
                        // with bean.getUrl() below.
                        return;
                    }

                } else {
                    try {
                        // 未登录时把游戏记录保存到本地数据库
                        dbManager = MyApplication.getDbManager();
                        // Keeps one row per game: any earlier record with this id is removed
                        // before the current bean is saved, so the latest details replace the old
                        // ones.
                        GameBean resultBean = dbManager.findById(GameBean.class, gameId);
                        if (resultBean != null) {
                            dbManager.deleteById(GameBean.class, resultBean.getId());
                        }
                        // Database errors are only printed, and the game still launches below.
                        dbManager.save(bean);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }

                // Reached by logged-in players on non-online games and by anonymous players; both
                // open the browser with the bean's own URL, icon and name.
                Bundle bundle = new Bundle();
                bundle.putString("url", bean.getUrl());
                bundle.putString("icon", bean.getIcon());
                bundle.putString("name", bean.getName());
                turnToNextActivity(GameBrowseActivity.class, bundle);
            }
        } else {
            // The toast tells the user the device has no network connection and suggests checking
            // and retrying.
            CommonUtils.customShortToast(this, "您的设备没有连接到网络，建议检查后重试", false);
        }
    }
}
