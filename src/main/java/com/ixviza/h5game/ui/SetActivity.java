/*
 * Drives the settings screen. initView fills the title, version name and cache size and reveals
 * the logout entry for a logged-in player, while initData sets three toggles from SettingUtil.
 * Each toggle row's click goes through setToggleState, which flips the button and writes the new
 * state to the SettingUtil setting selected by a mark constant. The other clicks share the app
 * through a ShareUI popup, reset settings and wipe app data, check for updates, open feedback, or
 * log out. Logging out deletes stored PlayerBean rows and removes the accounts of three ShareSDK
 * platforms, which initView has initialised first.
 */
package com.ixviza.h5game.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.ixviza.h5game.R;
import com.ixviza.h5game.base.AppBaseActivity;
import com.ixviza.h5game.entity.PlayerBean;
import com.ixviza.h5game.util.CommonUtils;
import com.ixviza.h5game.util.DataCleanManager;
import com.ixviza.h5game.util.MyApplication;
import com.ixviza.h5game.util.SettingUtil;
import com.ixviza.h5game.view.ShareUI;
import com.ixviza.h5game.widet.ToggleSingleButton;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 设置页面
 */
@ContentView(R.layout.activity_set)
public class SetActivity extends AppBaseActivity {
    private static final String TAG = SetActivity.class.getName();
    /**
     * Marks passed to setToggleState to pick which setting it persists; only their being distinct
     * matters.
     */
    private static final int AUTOCACHEGAME = 0x01;
    private static final int AUTOUPDATE = 0x02;
    private static final int RECEIVEMESSAGE = 0x03;
    @ViewInject(R.id.titlebar_tv_name)
    private TextView mTvTitleName;
    @ViewInject(R.id.set_tv_version)
    private TextView mTvVersion;
    @ViewInject(R.id.set_tv_cache)
    private TextView mTvCache;
    @ViewInject(R.id.set_tv_out)
    private TextView mTvOut;
    @ViewInject(R.id.set_tbtn_one)
    private ToggleSingleButton mTbtnAutoCacheGame;
    @ViewInject(R.id.set_tbtn_two)
    private ToggleSingleButton mTbtnAutoUpdate;
    @ViewInject(R.id.set_tbtn_three)
    private ToggleSingleButton mTbtnReceiveMessage;
    @ViewInject(R.id.set_ll_root)
    private RelativeLayout mRlRoot;
    @ViewInject(R.id.set_rl_share)
    private RelativeLayout mRlShare;

    @Override
    public void initView() {
        ShareSDK.initSDK(this);
        mTvTitleName.setText(R.string.title_set);
        mTvVersion.setText(CommonUtils.getVersionName(this));
        try {
            // If measuring the cache throws, the label keeps its layout text and the screen still
            // opens.
            mTvCache.setText(DataCleanManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The logout entry is only ever made visible here; nothing in this class hides it again.
        if (MyApplication.isLogin()) {
            mTvOut.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Only reflects the stored values on the buttons; nothing is written back to SettingUtil.
        showToggleState(mTbtnAutoCacheGame, SettingUtil.isAutoCacheGame());
        showToggleState(mTbtnAutoUpdate, SettingUtil.isShowAutoUpdate());
        showToggleState(mTbtnReceiveMessage, SettingUtil.isReceiveMessage());
    }

    @Override
    public void setListener() {

    }

    /**
     * Display only: the toggle is forced to the given state without touching any stored setting.
     */
    private void showToggleState(ToggleSingleButton toggleButton, boolean on) {
        if (on) {
            toggleButton.setToggleOn();
        } else {
            toggleButton.setToggleOff();
        }
    }

    /**
     * Flips the button first and then stores its new state, for example AUTOUPDATE while on turns
     * the button off and calls setShowAutoUpdate(false). A mark matching none of the three
     * constants flips the button but saves nothing.
     */
    private void setToggleState(ToggleSingleButton toggleButton, int mark) {
        if (toggleButton.isToggleOn()) {
            toggleButton.setToggleOff();
        } else {
            toggleButton.setToggleOn();
        }
        if (mark == AUTOCACHEGAME) {
            SettingUtil.setAutoCacheGame(toggleButton.isToggleOn());
        } else if (mark == AUTOUPDATE) {
            SettingUtil.setShowAutoUpdate(toggleButton.isToggleOn());
        } else if (mark == RECEIVEMESSAGE) {
            SettingUtil.setReceiveMessage(toggleButton.isToggleOn());
        }
    }

    @Event(type = View.OnClickListener.class, value = R.id.titlebar_iv_back)
    private void onTitleBarBackClick(View view) {
        SetActivity.this.finish();
    }

    @Event(type = View.OnClickListener.class, value = R.id.set_rl_share)
    private void onLayoutShareClick(View view) {
        // Title, text and comment share one slogan, and the three URL fields point to the same
        // download page.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setSite(getString(R.string.app_name));
        sp.setTitle("快玩游戏，你值得拥有！");
        sp.setText("快玩游戏，你值得拥有！");
        sp.setComment("快玩游戏，你值得拥有！");
        sp.setTitleUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.ixviza.h5game");
        sp.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.ixviza.h5game");
        sp.setSiteUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.ixviza.h5game");
        sp.setImageUrl("http://games-server.example//uploads/picture/icon.jpg");
        ShareUI shareUI = new ShareUI(SetActivity.this, sp);
        // The share popup is anchored to the root layout at the top of the screen.
        shareUI.showAtLocation(mRlRoot, Gravity.TOP, 0, 0);
    }

    @Event(type = View.OnClickListener.class, value = R.id.set_tv_clear)
    private void onClearClick(View view) {
        // Settings are reset to their defaults, and the toggles show them, before app data is
        // wiped. The cache label is then set to zero directly rather than measured again.
        initAppData();
        initData(null);
        DataCleanManager.cleanApplicationData(this);
        mTvCache.setText("0.0MB");
        CommonUtils.customShortToast(this, "清除成功", true);
    }

    @Event(type = View.OnClickListener.class, value = R.id.set_rl_update)
    private void onCheckUpdateClick(View view) {
        MyApplication.checkUpdate(this, true);
    }

    @Event(type = View.OnClickListener.class, value = R.id.set_rl_autocachegame)
    private void onAutoCacheGameClick(View view) {
        setToggleState(mTbtnAutoCacheGame, AUTOCACHEGAME);
    }

    @Event(type = View.OnClickListener.class, value = R.id.set_rl_autoupdate)
    private void onAutoUpdateClick(View view) {
        setToggleState(mTbtnAutoUpdate, AUTOUPDATE);
    }

    @Event(type = View.OnClickListener.class, value = R.id.set_rl_receivemessage)
    private void onReceiveMessageClick(View view) {
        setToggleState(mTbtnReceiveMessage, RECEIVEMESSAGE);
    }

    @Event(type = View.OnClickListener.class, value = R.id.set_rl_feedback)
    private void onFeedBackClick(View view) {
        turnToNextActivity(FeedBackActivity.class);
    }

    /**
     * Defaults applied on clear: guide and first-login flags off, top count zero, and all three
     * toggleable settings on, which initData then shows.
     */
    private void initAppData() {
        SettingUtil.setShowGuide(false);
        SettingUtil.setToTopCount(0);
        SettingUtil.setFirstLogin(false);
        SettingUtil.setAutoCacheGame(true);
        SettingUtil.setShowAutoUpdate(true);
        SettingUtil.setReceiveMessage(true);
    }

    @Event(type = View.OnClickListener.class, value = R.id.set_tv_out)
    private void onTvOutClick(View view) {
        try {
            // Deletes every stored PlayerBean row.
            x.getDb(MyApplication.getDaoConfig()).delete(PlayerBean.class);

            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
            Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
            Platform qzone = ShareSDK.getPlatform(QZone.NAME);

            // Each platform's stored account is removed so that a later login through it starts
            // fresh.
            wechat.removeAccount();
            weibo.removeAccount();
            qzone.removeAccount();

            // If the database delete throws a DbException, the platform accounts are left alone
            // and the screen stays open with no toast.
            SetActivity.this.finish();
            CommonUtils.customShortToast(this, "退出登录成功", true);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
