/*
 * Registers a phone number and password with the server and, on success, signs the player in on
 * the device. A tap on the register button checks both fields, sends the phone and the MD5 of the
 * password in a POST, and keeps the parsed PlayerBean in mPlayerBean. onFinished, which xUtils
 * calls after the success, error or cancel callback, then replaces every stored player with it,
 * reports the sign-in to Umeng analytics and closes the registered screens and this one. Failures
 * are reported with codes 0x001 to 0x005, and refusals and network trouble are also shown as
 * toasts.
 */
package com.ixviza.h5game.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 手机号注册，注册成功即登录
 */
@ContentView(R.layout.activity_regist)
public class RegistActivity extends AppBaseActivity {
    private static final String TAG = RegistActivity.class.getName();
    @ViewInject(R.id.titlebar_tv_name)
    private TextView mTvTitleName;
    @ViewInject(R.id.regist_et_phone)
    private EditText mEtPhone;
    @ViewInject(R.id.regist_et_pwd)
    private EditText mEtPwd;
    /**
     * Name of the click handler, set on each tap so that the error reports of its callbacks can
     * name it.
     */
    private String methodName;
    private DbManager dbManager;
    private Gson mGson;
    /**
     * Set only by onSuccess when the answer has a non-empty data part, and read by onFinished, so
     * it hands the new player from one callback to the other and stays null after a first attempt
     * that fails.
     */
    private PlayerBean mPlayerBean;

    @Override
    public void initView() {
        mGson = new Gson();
        dbManager = MyApplication.getDbManager();
        mTvTitleName.setText("注册");
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void setListener() {

    }

    @Event(value = R.id.titlebar_iv_back, type = View.OnClickListener.class)
    private void onIvBackClick(View view) {
        finish();
    }

    @Event(value = R.id.regist_tv_regist, type = View.OnClickListener.class)
    private void onTvRegistClick(View view) {
        // getMethodName returns its caller's name, here "onTvRegistClick".
        methodName = CommonUtils.getMethodName();
        // The phone is trimmed, so " 13800000000 " is sent as "13800000000". The password is
        // checked and hashed untrimmed, so a password of spaces passes.
        String phoneNo = mEtPhone.getText().toString().trim();
        if (CommonUtils.isEmpty(phoneNo)) {
            CommonUtils.customShortToast(RegistActivity.this, "请输入手机号", false);
            return;
        }
        if (CommonUtils.isEmpty(mEtPwd.getText().toString())) {
            CommonUtils.customShortToast(RegistActivity.this, "请输入密码", false);
            return;
        }
        // Only the 32-digit hex hash is sent, and it is the value stored with the player.
        final String password = CommonUtils.Md5(mEtPwd.getText().toString());

        RequestParams params = new RequestParams("http://h5portal.example//index.php/Personal/register");
        params.addBodyParameter("phone", phoneNo);
        params.addBodyParameter("password", password);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.i("GAMEAPP", TAG + "," + result);
                    // JsonMapper reports refusals, empty answers and bad JSON as the exceptions
                    // caught below, so the lines after it run only for a usable answer.
                    String data = JsonMapper.fromJson(result);
                    if (!CommonUtils.isEmpty(data)) {
                        mPlayerBean = mGson.fromJson(data, new TypeToken<PlayerBean>() {
                        }.getType());
                        // Puts the hash on the player before onFinished saves it.
                        mPlayerBean.setPwd(password);
                        Log.i("GAMEAPP", TAG + "," + mPlayerBean.toString());
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(RegistActivity.this, "0x001", e.getMessage(), TAG, methodName);
                } catch (ContentEmptyException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(RegistActivity.this, "0x002", e.getMessage(), TAG, methodName);
                } catch (ServertReturnErrorException e) {
                    // 服务器拒绝注册(如手机号已注册)，显示服务器返回的说明
                    try {
                        // If the answer has no string "data", the JSONException is only printed
                        // and no toast appears.
                        CommonUtils.customLongToast(RegistActivity.this, new JSONObject(result).getString("data"), false);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(RegistActivity.this, "0x003", e.getMessage(), TAG, methodName);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(RegistActivity.this, "0x003", e.getMessage(), TAG, methodName);
                    CommonUtils.customShortToast(RegistActivity.this, getResources().getString(R.string.network_error), false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Runs for failed connections and bad responses alike. mPlayerBean is left
                // untouched, so onFinished saves nothing unless an earlier answer already set it.
                MyApplication.sendErrorInfo(RegistActivity.this, "0x004", ex.getMessage(), TAG, methodName);
                CommonUtils.customShortToast(RegistActivity.this, getResources().getString(R.string.network_error), false);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                MyApplication.sendErrorInfo(RegistActivity.this, "0x005", cex.getMessage(), TAG, methodName);
            }

            @Override
            public void onFinished() {
                if (mPlayerBean != null) {
                    try {
                        // Deletes every stored PlayerBean first, so the table holds only the new
                        // player.
                        dbManager.delete(PlayerBean.class);
                        dbManager.save(mPlayerBean);

                        MobclickAgent.onProfileSignIn(mPlayerBean.getId());// 友盟登录
                        CommonUtils.customLongToast(RegistActivity.this, "注册成功", true);
                        // 登录页随注册页一起关闭
                        ScreenManager.getScreenManager().popAllActivity();
                        finish();
                    } catch (DbException e) {
                        // A failed save shows no toast, and the screen stays open.
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
