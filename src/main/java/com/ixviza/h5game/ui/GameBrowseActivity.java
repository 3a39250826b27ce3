/*
 * Runs a web game in a WebView, with a floating ball that offers exit and share. initView
 * configures the WebView before initData loads the url from the intent extras, which also supply
 * the icon and name. setListener wires up the ball; its share action builds share parameters from
 * those three values and shows the share panel over the root layout.
 */
package com.ixviza.h5game.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;

import com.ixviza.h5game.R;
import com.ixviza.h5game.base.AppBaseActivity;
import com.ixviza.h5game.util.SettingUtil;
import com.ixviza.h5game.view.DriftImageView;
import com.ixviza.h5game.view.ShareUI;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 游戏页面：WebView中运行H5游戏，悬浮球菜单可退出或分享
 */
@ContentView(R.layout.activity_game_browse)
public class GameBrowseActivity extends AppBaseActivity {
    private static final String TAG = GameBrowseActivity.class.getName();
    @ViewInject(R.id.game_browse_rl_root)
    private RelativeLayout mRlRoot;
    @ViewInject(R.id.game_browse_wv)
    private WebView mWebView;
    @ViewInject(R.id.game_browse_div_ball)
    private DriftImageView mDivBall;
    private String mUrl;
    private String mIcon;
    private String mName;

    @Override
    public void initView() {
        WebSettings settings = mWebView.getSettings();
        // Scripts must be enabled for the game's page to run its code.
        settings.setJavaScriptEnabled(true);
        // 自动缓存游戏：开启时按常规使用缓存，关闭时不用缓存
        settings.setCacheMode(SettingUtil.isAutoCacheGame() ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        // 链接在当前WebView中打开
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        // All three extras are read before loading, because the share action reuses them later.
        mUrl = bundle.getString("url");
        mIcon = bundle.getString("icon");
        mName = bundle.getString("name");
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void setListener() {
        // 悬浮球菜单：退出
        mDivBall.setExitOnClickListener(new DriftImageView.OnExitClickListener() {
            @Override
            public void onExitClick() {
                finish();
            }
        });
        // 悬浮球菜单：分享
        mDivBall.setShareOnClickListener(new DriftImageView.OnShareClickListener() {
            @Override
            public void onShareClick() {
                Platform.ShareParams shareParams = new Platform.ShareParams();
                shareParams.setSite(getString(R.string.app_name));
                shareParams.setTitle(mName);
                shareParams.setText(mName);
                shareParams.setComment(mName);
                shareParams.setTitleUrl(mUrl);
                shareParams.setUrl(mUrl);
                shareParams.setSiteUrl(mUrl);
                // The icon extra is a server path, so it is prefixed with the server host to form
                // a full image address.
                shareParams.setImageUrl("http://portal.example//" + mIcon);
                ShareUI shareUI = new ShareUI(GameBrowseActivity.this, shareParams);
                // The panel is anchored to the root layout with Gravity.TOP and no offset, so it
                // appears at the top of the screen.
                shareUI.showAtLocation(mRlRoot, Gravity.TOP, 0, 0);
            }
        });
    }
}
