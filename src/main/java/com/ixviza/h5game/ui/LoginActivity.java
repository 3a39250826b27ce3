/*
 * Signs a player in either with a phone number and password posted to the game server, or through
 * ShareSDK third-party authorization (Weibo, QZone, WeChat) followed by a post of the authorized
 * profile. Both paths parse the server reply into a PlayerBean held in a shared field, and the
 * xUtils onFinished callback replaces the stored player row in the local database, records the
 * sign-in with Umeng analytics and closes the screen. The login button is enabled only while both
 * input fields are non-empty, re-checked by a text watcher after every edit. The third-party path
 * relies on a click handler setting mProvider before authorize runs, because onComplete reads it
 * when building the request.
 */
package com.ixviza.h5game.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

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
import com.ixviza.h5game.util.ScreenManager;
import com.mob.tools.utils.UIHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The injected views below are dereferenced in initView, setListener and setState, so they must be
 * bound before those methods run.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends AppBaseActivity implements Handler.Callback, PlatformActionListener {

    /**
     * Codes for messages posted through UIHandler back to handleMessage; only the cancel, error
     * and complete codes have cases there, and the others pass through the switch without action.
     */
    private static final int MSG_LOGIN = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;
    private static final int MSG_USERID_FOUND = 1;
    private static final String TAG = LoginActivity.class.getName();
    @ViewInject(R.id.titlebar_tv_name)
    private TextView mTvTitleName;
    @ViewInject(R.id.login_et_id)
    private EditText mEtId;
    @ViewInject(R.id.login_et_pwd)
    private EditText mEtPwd;
    @ViewInject(R.id.login_tv_login)
    private TextView mTvLogin;
    /**
     * Set only when the password login button is clicked, then passed with every error report from
     * both request callbacks; third-party reports send whatever value it holds at that moment,
     * null if the button was never pressed.
     */
    private String methodName;
    private DbManager dbManager;
    private Gson mGson;
    /**
     * Written by a successful parse in either onSuccess; each onFinished saves it only when it is
     * non-null.
     */
    private PlayerBean mPlayerBean;
    /**
     * Third-party user id, sent to the server as openId and later stored as the saved player's
     * pwd.
     */
    private String openid;
    /**
     * Source code sent as the "third" parameter: "1", "2" or "3" depending on which third-party
     * button was clicked last, empty until then.
     */
    private String mProvider = "";

    @Override
    public void initView() {
        // Registers this activity on the ScreenManager stack.
        ScreenManager screenManager = ScreenManager.getScreenManager();
        screenManager.pushActivity(this);

        //第一步调用initSDK函数
        ShareSDK.initSDK(this);
        // One Gson instance is shared by both response callbacks.
        mGson = new Gson();
        dbManager = MyApplication.getDbManager();
        mTvTitleName.setText(R.string.login);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void setListener() {
        // Both fields share the same watcher logic, so editing either one re-evaluates the button
        // state.
        mEtId.addTextChangedListener(new EditTextWatcher());
        mEtPwd.addTextChangedListener(new EditTextWatcher());
    }

    @Event(value = R.id.ib_back, type = View.OnClickListener.class)
    private void onIvBackClick(View view) {
        finish();
    }

    @Event(value = R.id.login_tv_login, type = View.OnClickListener.class)
    private void onTvLoginClick(View view) {
        // Captured here so that error reports from this request carry it as context.
        methodName = CommonUtils.getMethodName();
        String phoneNo = mEtId.getText().toString().trim();
        // The raw, untrimmed password is hashed before sending, and this same hashed value is put
        // on the parsed bean so that it is stored with the player record.
        final String password = CommonUtils.Md5(mEtPwd.getText().toString());

        RequestParams params = new RequestParams("http://games.example//index.php/Personal/entry");
        params.addBodyParameter("phone", phoneNo);
        params.addBodyParameter("password", password);
        // xUtils calls one of onSuccess, onError or onCancelled, then always onFinished, which is
        // where the result is persisted.
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.i("GAMEAPP", TAG + "," + result);
                    // Each failure case of JsonMapper.fromJson reported here maps to its own catch
                    // below; an empty data string leaves mPlayerBean untouched, so nothing is
                    // saved.
                    String data = JsonMapper.fromJson(result);
                    if (!CommonUtils.isEmpty(data)) {
                        mPlayerBean = mGson.fromJson(data, new TypeToken<PlayerBean>() {
                        }.getType());
                        mPlayerBean.setPwd(password);
                        Log.i("GAMEAPP", TAG + "," + mPlayerBean.toString());
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(LoginActivity.this, "0x001", e.getMessage(), TAG, methodName);
                } catch (ContentEmptyException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(LoginActivity.this, "0x002", e.getMessage(), TAG, methodName);
                } catch (ServertReturnErrorException e) {
                    // A server-side error is shown to the user as an incorrect account or password
                    // message, then reported.
                    CommonUtils.customLongToast(LoginActivity.this, "账号或密码不正确", false);
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(LoginActivity.this, "0x003", e.getMessage(), TAG, methodName);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(LoginActivity.this, "0x003", e.getMessage(), TAG, methodName);
                    CommonUtils.customShortToast(LoginActivity.this, getResources().getString(R.string.network_error), false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyApplication.sendErrorInfo(LoginActivity.this, "0x004", ex.getMessage(), TAG, methodName);
                CommonUtils.customShortToast(LoginActivity.this, getResources().getString(R.string.network_error), false);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                MyApplication.sendErrorInfo(LoginActivity.this, "0x005", cex.getMessage(), TAG, methodName);
            }

            @Override
            public void onFinished() {
                // Persisting here rather than in onSuccess means the save runs after every
                // outcome, guarded only by whether a bean has been parsed.
                if (mPlayerBean != null) {
                    try {
                        // Deleting every PlayerBean row before saving keeps at most one signed-in
                        // player in the table.
                        dbManager.delete(PlayerBean.class);
                        dbManager.save(mPlayerBean);

                        MobclickAgent.onProfileSignIn(mPlayerBean.getId());// 友盟登录
                        CommonUtils.customLongToast(LoginActivity.this, "登录成功", true);
                        // Closing the activity only after a successful save leaves the user on
                        // this screen if the database write throws.
                        finish();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Enables the button only when both fields are non-empty; for example, an id of "13800000000"
     * with an empty password gives the gray, disabled button, and typing one password character
     * switches it to red and enabled.
     */
    public void setState() {
        if (!CommonUtils.isEmpty(mEtId.getText().toString())
                && !CommonUtils.isEmpty(mEtPwd.getText().toString())) {
            mTvLogin.setBackgroundResource(R.drawable.select_bg_layout_red);
            mTvLogin.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            mTvLogin.setEnabled(true);
        } else {
            mTvLogin.setBackgroundResource(R.drawable.corner_view_gray);
            mTvLogin.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            mTvLogin.setEnabled(false);
        }
    }

    @Event(value = R.id.login_tv_forgot_password, type = View.OnClickListener.class)
    private void onTvForgotPwdClick(View view) {
        //TODO 忘记密码点击
    }

    @Event(value = R.id.login_ll_regist, type = View.OnClickListener.class)
    private void onLlRegistClick(View view) {
        turnToNextActivity(RegistActivity.class);
    }

    @Event(value = R.id.login_tv_weibo, type = View.OnClickListener.class)
    private void onTvWeiboClick(View view) {
        mProvider = "3";//微博
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        authorize(weibo);
    }

    @Event(value = R.id.login_tv_qq, type = View.OnClickListener.class)
    private void onTvQqClick(View view) {
        mProvider = "2";//qq
        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
        authorize(qzone);
    }

    @Event(value = R.id.login_tv_wechat, type = View.OnClickListener.class)
    private void onTvWechatClick(View view) {
        mProvider = "1";//wx
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        authorize(wechat);
    }

    @Override
    protected void onDestroy() {
        // Pairs with initSDK in initView so the SDK is released with this activity.
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    // 执行授权,获取用户信息
    private void authorize(Platform plat) {
        // If the platform already holds a valid authorization with a stored user id, no new
        // authorization is run and onComplete is called directly with a null result map.
        if (plat.isValid()) {
            String userId = plat.getDb().getUserId();
            if (!TextUtils.isEmpty(userId)) {
                UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
                // 已授权时直接用保存的用户资料登录服务器
                onComplete(plat, Platform.ACTION_USER_INFOR, null);
                return;
            }
        }
        // Otherwise this activity becomes the listener, so showUser answers through onComplete,
        // onError or onCancel.
        plat.setPlatformActionListener(this);
        // true不使用SSO授权，false使用SSO授权
        plat.SSOSetting(true);
        // 获取用户资料
        plat.showUser(null);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false reports every message as unhandled, including those given a case here.
        switch (msg.what) {
            case MSG_AUTH_CANCEL: {
                System.out.println("-------MSG_AUTH_CANCEL--------");
            }
            break;
            case MSG_AUTH_ERROR: {
                System.out.println("-------MSG_AUTH_ERROR--------");
            }
            break;
            case MSG_AUTH_COMPLETE: {
                System.out.println("--------MSG_AUTH_COMPLETE-------");
            }
            break;
        }
        return false;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // Only a user-info action posts the complete and login messages; the server request below
        // runs for any action.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
            login(platform.getName(), platform.getDb().getUserId(), res);
        }

        // The stored user id from the platform database is used for both fresh and cached
        // authorizations.
        openid = platform.getDb().getUserId();
        RequestParams params = new RequestParams("http://games.example//index.php/Personal/third");
        params.addBodyParameter("openId", openid);
        // Gender "m" sends sex "1" and "f" sends "2"; any other value, such as an empty string,
        // sends no sex parameter at all.
        if ("m".equals(platform.getDb().getUserGender())) {
            params.addBodyParameter("sex","1");//1 男 2 女
        }else if ("f".equals(platform.getDb().getUserGender())){
            params.addBodyParameter("sex","2");//1 男 2 女
        }
        params.addBodyParameter("headimgurl", platform.getDb().getUserIcon()); // 头像
        params.addBodyParameter("nickname", platform.getDb().getUserName()); // 昵称
        params.addBodyParameter("third", mProvider); // 第三方来源

        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.i("GAMEAPP", TAG + "," + result);
                    String data = JsonMapper.fromJson(result);
                    if (!CommonUtils.isEmpty(data)) {
                        // Unlike the password path, no pwd is set here; onFinished sets it to
                        // openid before saving.
                        mPlayerBean = mGson.fromJson(data, new TypeToken<PlayerBean>() {
                        }.getType());
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(LoginActivity.this, "0x001", e.getMessage(), TAG, methodName);
                } catch (ContentEmptyException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(LoginActivity.this, "0x002", e.getMessage(), TAG, methodName);
                } catch (ServertReturnErrorException e) {
                    CommonUtils.customLongToast(LoginActivity.this, "账号或密码不正确", false);
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(LoginActivity.this, "0x003", e.getMessage(), TAG, methodName);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(LoginActivity.this, "0x003", e.getMessage(), TAG, methodName);
                    CommonUtils.customShortToast(LoginActivity.this, getResources().getString(R.string.network_error), false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyApplication.sendErrorInfo(LoginActivity.this, "0x004", ex.getMessage(), TAG, methodName);
                CommonUtils.customShortToast(LoginActivity.this, getResources().getString(R.string.network_error), false);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                MyApplication.sendErrorInfo(LoginActivity.this, "0x005", cex.getMessage(), TAG, methodName);
            }

            @Override
            public void onFinished() {
                if (mPlayerBean != null) {
                    try {
                        // The third-party id stands in the pwd field, since this path has no
                        // password.
                        mPlayerBean.setPwd(openid);
                        dbManager.delete(PlayerBean.class);
                        dbManager.save(mPlayerBean);

                        MobclickAgent.onProfileSignIn(mPlayerBean.getId());// 友盟登录
                        CommonUtils.customLongToast(LoginActivity.this, "登录成功", true);
                        finish();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        // On the cached-authorization path res is null, so this prints "null".
        System.out.println(res);
        System.out.println("------User Name ---------" + platform.getDb().getUserName());
        System.out.println("------User ID ---------" + platform.getDb().getUserId());
        System.out.println("------User Icon ---------" + platform.getDb().getUserIcon());
        System.out.println("------User Gender ---------" + platform.getDb().getUserGender());
        System.out.println("------mProvider ---------" + mProvider);
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        // The stack trace is printed for every action, while the error message is posted only for
        // user-info requests.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
        }
        t.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
        }
    }

    /**
     * Wraps the platform name as the message object under MSG_LOGIN and posts it to handleMessage;
     * userId and userInfo do not go into the message.
     */
    private void login(String plat, String userId, HashMap<String, Object> userInfo) {
        Message msg = new Message();
        msg.what = MSG_LOGIN;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * Only afterTextChanged acts, so the button state is recomputed once per finished edit.
     */
    private class EditTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            setState();
        }
    }

}
