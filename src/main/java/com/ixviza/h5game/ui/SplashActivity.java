/*
 * Shows a fullscreen launch screen, refreshes settings or the stored player, then moves on to the
 * guide or main screen. initView branches on SettingUtil.isFirstLogin. A first launch writes
 * default settings through initAppData. A later launch with a logged-in player posts to one of two
 * server endpoints, chosen by whether the saved icon starts with "http", and replaces the local
 * PlayerBean row with the reply. Every path ends in turnAction. In the network paths it is called
 * from onFinished, so navigation happens whether the request succeeded, failed or was cancelled.
 * turnAction spends the show-guide flag once: the call that finds it set opens GuideActivity with
 * no delay, and later calls open MainActivity after 3000 ms.
 */
package com.ixviza.h5game.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixviza.h5game.R;
import com.ixviza.h5game.base.AppBaseActivity;
import com.ixviza.h5game.entity.PlayerBean;
import com.ixviza.h5game.exception.ContentEmptyException;
import com.ixviza.h5game.exception.ServertReturnErrorException;
import com.ixviza.h5game.util.CommonUtils;
import com.ixviza.h5game.util.JsonMapper;
import com.ixviza.h5game.util.MyApplication;
import com.ixviza.h5game.util.SettingUtil;

import java.io.IOException;

import org.json.JSONException;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_splash)
public class SplashActivity extends AppBaseActivity{

    /**
     * Fully qualified class name, passed as the source tag in log lines and error reports.
     */
    private static final String TAG = SplashActivity.class.getName();
    /**
     * Set just before a request is sent, so every callback of that request reports the same method
     * name through sendErrorInfo.
     */
    private String methodName;

    @ViewInject(R.id.splash_layout_root)
    private RelativeLayout mRlRoot;
    @ViewInject(R.id.splash_iv_logo)
    private ImageView mIvLogo;

    private Gson mGson;
    /**
     * mSavedPlayer is the logged-in player held by MyApplication; mPlayerBean receives the parsed
     * server reply in the third-party path and stays null if parsing did not succeed.
     */
    private PlayerBean mPlayerBean,mSavedPlayer;

    @Override
    public void initView() {
        //设置启动播放全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // initAppData clears the first-login flag, so only the very first launch skips the server
        // refresh; every later launch goes through updateUserInfo.
        if (SettingUtil.isFirstLogin()){
            //如果是第一次登录就需要初始化所需要的app数据了
            initAppData();
        }else {
            //如果不是第一次登录就需要更新玩家数据
            updateUserInfo();
        }
    }

    @Override
    public void setListener() {

    }

    /**
     * 初始化app相关数据
     */
    private void initAppData() {
        //默认开启自动更新提示
        SettingUtil.setShowAutoUpdate(true);
        //标记已不是第一次启动app
        SettingUtil.setFirstLogin(false);
        //是否显示新手引导界面
        SettingUtil.setShowGuide(true);
        //默认开启自动缓存游戏
        SettingUtil.setAutoCacheGame(true);
        //默认开启是否接收处理消息推送
        SettingUtil.setReceiveMessage(true);
        //置顶游戏默认为0
        SettingUtil.setToTopCount(0);
        // initAppData has just set show-guide to true, so this call always goes to GuideActivity.
        turnAction(3000);
    }

    /**
     * 更新用户信息
     * 需要判断用户是用第三方登录还是用账号直接登录
     */
    private void updateUserInfo() {

        // Recorded before the asynchronous post because the callbacks run after this method has
        // returned.
        methodName = CommonUtils.getMethodName();
        // Without a logged-in player no request is made and navigation starts at once through the
        // else branch below.
        if (MyApplication.isLogin()){
            // The same Gson instance is used by whichever of the two callbacks runs.
            mGson = new Gson();
            mSavedPlayer = MyApplication.playerBean;
            // A null icon becomes "", so a player with no icon takes the phone/password branch
            // instead of failing on startsWith.
            String iconUrl = mSavedPlayer.getIcon() == null ? "" : mSavedPlayer.getIcon();
            //判断用户头像是不是http
            if (iconUrl.startsWith("http")){
                //第三方登录时根据openId来请求用户信息
                RequestParams params = new RequestParams("http://h5portal.example//index.php/Personal/third");
                // The value stored in the player's pwd field is what gets sent as the openId
                // parameter.
                params.addBodyParameter("openId",mSavedPlayer.getPwd());
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            Log.i("H5PORTAL",TAG+","+result);
                            // JsonMapper.fromJson can throw the four checked exceptions caught
                            // below. Each is reported with its own code: IO 0x001, empty content
                            // 0x002, server error 0x003, and JSON 0x003 as well.
                            String data = JsonMapper.fromJson(result);
                            if (!CommonUtils.isEmpty( data)) {
                                // Only parsed here; writing to the database is deferred to
                                // onFinished.
                                mPlayerBean =  mGson.fromJson(data, new TypeToken<PlayerBean>() {}.getType());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            MyApplication.sendErrorInfo(SplashActivity.this ,"0x001",e.getMessage(),TAG, methodName);
                        } catch (ContentEmptyException e) {
                            e.printStackTrace();
                            MyApplication.sendErrorInfo(SplashActivity.this ,"0x002",e.getMessage(),TAG, methodName);
                        } catch (ServertReturnErrorException e) {
                            // Only the server-error case shows the "account or password incorrect"
                            // toast; the JSON case shows the generic network error instead.
                            CommonUtils.customLongToast(SplashActivity.this,"账号或密码不正确",false);
                            e.printStackTrace();
                            MyApplication.sendErrorInfo(SplashActivity.this ,"0x003",e.getMessage(),TAG, methodName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MyApplication.sendErrorInfo(SplashActivity.this ,"0x003",e.getMessage(),TAG, methodName);
                            CommonUtils.customShortToast(SplashActivity.this,getResources().getString(R.string.network_error),false);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        MyApplication.sendErrorInfo(SplashActivity.this,"0x004",ex.getMessage(),TAG,methodName);
                        CommonUtils.customShortToast(SplashActivity.this,getResources().getString(R.string.network_error),false);
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        MyApplication.sendErrorInfo(SplashActivity.this,"0x005",cex.getMessage(),TAG,methodName);
                    }

                    @Override
                    public void onFinished() {
                        // xUtils calls onFinished after success, error or cancellation, so
                        // mPlayerBean is non-null only when onSuccess parsed a non-empty payload.
                        if (mPlayerBean != null) {
                            try {
                                // Copies the stored pwd value onto the fresh bean so the saved row
                                // keeps it.
                                mPlayerBean.setPwd(mSavedPlayer.getPwd());
                                DbManager dbManager = MyApplication.getDbManager();
                                // All PlayerBean rows are deleted before the save, so the table
                                // holds just the refreshed player.
                                dbManager.delete(PlayerBean.class);
                                dbManager.save(mPlayerBean);
                            } catch (DbException e) {
                                // A database failure is only printed; navigation below still runs.
                                e.printStackTrace();
                            }
                        }
                        // Reached on every outcome, so a failed request never leaves the user
                        // stuck on the splash screen.
                        turnAction(3000);
                    }
                });
            }else {
                //账号登录时根据手机号来
                RequestParams params = new RequestParams("http://h5portal.example//index.php/Personal/entry");
                // The account path reads phone and pwd straight from MyApplication.playerBean, the
                // same object as mSavedPlayer.
                params.addBodyParameter("phone",MyApplication.playerBean.getPhone());
                params.addBodyParameter("password",MyApplication.playerBean.getPwd());
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            Log.i("H5PORTAL",TAG+","+result);
                            String data = JsonMapper.fromJson(result);
                            if (!CommonUtils.isEmpty( data)) {
                                // Unlike the third-party path, the bean is stored right here
                                // inside onSuccess rather than in onFinished.
                                PlayerBean playerBean =  mGson.fromJson(data, new TypeToken<PlayerBean>() {}.getType());
                                // Keeps the locally stored password value, as in the third-party
                                // path.
                                playerBean.setPwd(MyApplication.playerBean.getPwd());
                                DbManager dbManager = MyApplication.getDbManager();
                                // Clears the table first so that only one player row remains after
                                // the save.
                                dbManager.delete(PlayerBean.class);
                                dbManager.save(playerBean);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            MyApplication.sendErrorInfo(SplashActivity.this ,"0x001",e.getMessage(),TAG, methodName);
                        } catch (ContentEmptyException e) {
                            e.printStackTrace();
                            MyApplication.sendErrorInfo(SplashActivity.this ,"0x002",e.getMessage(),TAG, methodName);
                        } catch (ServertReturnErrorException e) {
                            CommonUtils.customLongToast(SplashActivity.this,"账号或密码不正确",false);
                            e.printStackTrace();
                            MyApplication.sendErrorInfo(SplashActivity.this ,"0x003",e.getMessage(),TAG, methodName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MyApplication.sendErrorInfo(SplashActivity.this ,"0x003",e.getMessage(),TAG, methodName);
                            CommonUtils.customShortToast(SplashActivity.this,getResources().getString(R.string.network_error),false);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        MyApplication.sendErrorInfo(SplashActivity.this,"0x004",ex.getMessage(),TAG,methodName);
                        CommonUtils.customShortToast(SplashActivity.this,getResources().getString(R.string.network_error),false);
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        MyApplication.sendErrorInfo(SplashActivity.this,"0x005",cex.getMessage(),TAG,methodName);
                    }

                    @Override
                    public void onFinished() {
                        // Navigates whatever the request outcome was.
                        turnAction(3000);
                    }
                });
            }
        }else {
            // No logged-in player, so nothing needs refreshing.
            turnAction(3000);
        }
    }

    private void turnAction(int time) {
        // The flag is cleared before the jump, so the guide is shown once and every later launch
        // goes to the main screen.
        if (SettingUtil.isShowGuide()){
            SettingUtil.setShowGuide(false);
            // The guide opens with zero delay; the main screen waits 3000 ms. On a first launch
            // this means no visible splash pause.
            goToGuideActivity(0);
        }else {
            goMainActivity(3000);
        }
    }

    /**
     * 跳转到新手引导页面
     * @param time 延迟毫秒数
     */
    private void goToGuideActivity(int time) {
        // The splash-in flag is written before the delayed jump is scheduled.
        SettingUtil.setSplashIn(true);
        // new Handler() uses the looper of the calling thread; turnToActivity runs after the given
        // delay, here 0 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                turnToActivity(GuideActivity.class);
            }
        }, time);
    }

    /**
     * 跳转到主页面
     */
    private void goMainActivity(int time) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //退出全屏显示状态
                CommonUtils.quitFullScreen(SplashActivity.this);
                turnToActivity(MainActivity.class);
            }
        }, time);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    private void loadRootAnimation4Code() {
        // Fades the whole root layout from 20% to full opacity over 1500 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f,1.0f);
        alphaAnimation.setDuration(1500);
        mRlRoot.startAnimation(alphaAnimation);
    }

    private void loadLogoAnimation4Code() {
        // Passing true makes both child animations share the set's interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f,1.0f);
        alphaAnimation.setDuration(1500);
        // Moves the logo from half its own height below its place up to its resting position. This
        // takes 1000 ms while the fade takes 1500 ms, so the logo stops moving 500 ms before it is
        // fully opaque.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,0,
                Animation.RELATIVE_TO_SELF,0,
                Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF,0);
        translateAnimation.setDuration(1000);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        mIvLogo.startAnimation(animationSet);
    }

    private void loadLogoAnimation4XML() {
        // Same kind of logo entrance, but defined in the splash_logo animation resource.
        Animation animation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.splash_logo);
        mIvLogo.startAnimation(animation);
    }
}
