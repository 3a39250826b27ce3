/*
 * Sends the text the player typed as feedback. Nothing happens until the submit tap. Empty text
 * gets a toast; otherwise the text is posted, with the player id added only when someone is logged
 * in. A successful answer shows a toast and closes the screen. A failed parse or a refusal is
 * reported with a code and the method name, and a network error also shows a toast.
 */
package com.ixviza.h5game.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixviza.h5game.R;
import com.ixviza.h5game.base.AppBaseActivity;
import com.ixviza.h5game.exception.ContentEmptyException;
import com.ixviza.h5game.exception.ServertReturnErrorException;
import com.ixviza.h5game.util.CommonUtils;
import com.ixviza.h5game.util.JsonMapper;
import com.ixviza.h5game.util.MyApplication;

import java.io.IOException;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 意见反馈
 */
@ContentView(R.layout.activity_feedback)
public class FeedBackActivity extends AppBaseActivity {
    private static final String TAG = FeedBackActivity.class.getName();
    @ViewInject(R.id.titlebar_tv_name)
    private TextView mTvTitleName;
    @ViewInject(R.id.feedback_et_content)
    private EditText mEtContent;
    /**
     * Set at each submit and read by the callbacks, which report the method that sent the request.
     */
    private String methodName;

    @Override
    public void initView() {
        mTvTitleName.setText("意见反馈");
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

    /**
     * 点击提交
     */
    @Event(value = R.id.feedback_tv_submit, type = View.OnClickListener.class)
    private void onTvSubmitClick(View view) {
        methodName = CommonUtils.getMethodName();
        // The check happens before any request is built, so empty feedback never reaches the
        // server.
        if (CommonUtils.isEmpty(mEtContent.getText().toString())) {
            CommonUtils.customShortToast(FeedBackActivity.this, "反馈内容为空，请输入内容", false);
        } else {
            RequestParams params = new RequestParams("http://h5portal.example//index.php/News/feedback");
            // 登录用户附带playerId
            if (MyApplication.isLogin()) {
                params.addBodyParameter("playerId", MyApplication.playerBean.getId());
            }
            params.addBodyParameter("content", mEtContent.getText().toString());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.i("H5GAME", TAG + "," + result);
                    try {
                        // The return value is not needed. The call is made only for its
                        // exceptions, which skip the success toast and the finish when the answer
                        // is empty, refused or malformed.
                        JsonMapper.fromJson(result);
                        CommonUtils.customShortToast(FeedBackActivity.this, "提交成功", true);
                        // Closing here, inside the try, means any thrown exception keeps the
                        // screen open, so the typed text is not lost.
                        finish();
                    } catch (IOException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(FeedBackActivity.this, "0x001", e.getMessage(), TAG, methodName);
                    } catch (ContentEmptyException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(FeedBackActivity.this, "0x002", e.getMessage(), TAG, methodName);
                    } catch (ServertReturnErrorException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(FeedBackActivity.this, "0x003", e.getMessage(), TAG, methodName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(FeedBackActivity.this, "0x003", e.getMessage(), TAG, methodName);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Unlike the other failures, a network error is also shown to the player, and
                    // the screen stays open for another try.
                    MyApplication.sendErrorInfo(FeedBackActivity.this, "0x004", ex.getMessage(), TAG, methodName);
                    CommonUtils.customShortToast(FeedBackActivity.this, getResources().getString(R.string.network_error), false);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    // A cancelled request is only reported; the player sees no message.
                    MyApplication.sendErrorInfo(FeedBackActivity.this, "0x005", cex.getMessage(), TAG, methodName);
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }
}
