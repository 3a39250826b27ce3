/*
 * Posts a player's reply to one topic and reports back to the screen that opened it. initData
 * reads the player id and topic id from the launching intent's extras. The send handler posts
 * them, with the typed text, through xUtils' asynchronous HTTP. The response is unwrapped by
 * JsonMapper. Only when the unwrapped string equals the expected success text does the activity
 * set RESULT_OK with a "code" extra of "ok" and finish. A back press finishes without setting a
 * result, so the caller can tell the two apart.
 */
package com.ixviza.h5game.ui;

import android.content.Intent;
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
 * 话题回复
 */
@ContentView(R.layout.activity_topicedit)
public class TopicEditActivity extends AppBaseActivity {
    
    @ViewInject(R.id.titlebar_tv_name)
    private TextView mTvTitleName;
    @ViewInject(R.id.topic_edit_et_content)
    private EditText mEtContent;
    
    /**
     * Filled once in initData from the intent extras and sent with every reply request.
     */
    private String mPlayerId;
    private String mTopicId;
    
    /**
     * Name of the method that issued the current request, captured at click time and attached to
     * every error report the callbacks send.
     */
    private String methodName;
    
    private final static String TAG = TopicEditActivity.class.getName();
    
    @Override
    public void initView() {
        mTvTitleName.setText("评论话题");
    }
    
    @Override
    public void initData(Bundle savedInstanceState) {
        // Precondition: the launching intent must carry extras, because the bundle is read without
        // a null check.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        mPlayerId = bundle.getString("playerId");
        mTopicId = bundle.getString("topicId");
    }
    
    @Override
    public void setListener() {
    }
    
    /**
     * 点击关闭按钮
     */
    @Event(value = R.id.ivbtn_titlebar_leftlayout, type = View.OnClickListener.class)
    private void onIvBackClick(View view) {
        finish();
    }
    
    
    /**
     * 点击发送
     */
    @Event(value = R.id.ivbtn_titlebar_send, type = View.OnClickListener.class)
    private void onIvSendClick(View view) {
        // Captured before the request starts so the later asynchronous callbacks report errors
        // under the send handler's name.
        methodName = CommonUtils.getMethodName();
        // Empty input is rejected locally with a toast, and no request is sent.
        if (CommonUtils.isEmpty(mEtContent.getText().toString())) {
            CommonUtils.customShortToast(TopicEditActivity.this, "评论内容为空，请输入内容", false);
        } else {
            
            RequestParams params = new RequestParams("http://api.h5game.example//index.php/Topic/replyTopic");
            params.addBodyParameter("playerId", mPlayerId);
            params.addBodyParameter("topicId", mTopicId);
            params.addBodyParameter("reply", mEtContent.getText().toString());
            // The callbacks below are invoked when this post completes, so the reply text is read
            // here at click time rather than when the response arrives.
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.i("H5GAME", TAG + "," + result);
                    try {
                        
                        // JsonMapper.fromJson unwraps the server envelope into a string payload
                        // and signals failures through the checked exceptions caught below. Any
                        // payload other than the success text is ignored, and the screen stays
                        // open with the text intact.
                        String responseData = JsonMapper.fromJson(result);
                        if ("回复成功".equals(responseData)) {
                            
                            // The extras bundle with code=ok, together with RESULT_OK, is what the
                            // launching activity receives as this screen's result.
                            Intent returnData = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("code", "ok");
                            returnData.putExtras(bundle);
                            // 返回信息
                            setResult(RESULT_OK, returnData);
                            
                            CommonUtils.customShortToast(TopicEditActivity.this, "回复成功", true);
                            finish();
                            
                        }
                        
                    } catch (IOException e) {
                        e.printStackTrace();
    
                        // Each failure type is reported with its own code string, with TAG and
                        // methodName identifying where it came from. ServertReturnErrorException
                        // and JSONException share the same code.
                        MyApplication.sendErrorInfo(TopicEditActivity.this, "0x001", e.getMessage(), TAG, methodName);
                    } catch (ContentEmptyException e) {
                        e.printStackTrace();
    
                        MyApplication.sendErrorInfo(TopicEditActivity.this, "0x002", e.getMessage(), TAG, methodName);
                    } catch (ServertReturnErrorException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(TopicEditActivity.this, "0x003", e.getMessage(), TAG, methodName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(TopicEditActivity.this, "0x003", e.getMessage(), TAG, methodName);
                    }
                }
        
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Transport failures are both reported and shown to the user as a
                    // network-error toast, unlike the parsing failures above, which are only
                    // reported.
                    MyApplication.sendErrorInfo(TopicEditActivity.this, "0x004", ex.getMessage(), TAG, methodName);
                    CommonUtils.customShortToast(TopicEditActivity.this, getResources().getString(R.string.network_error), false);
                }
        
                @Override
                public void onCancelled(CancelledException cex) {
                    // Cancellation is reported but shows the user nothing.
                    MyApplication.sendErrorInfo(TopicEditActivity.this, "0x005", cex.getMessage(), TAG, methodName);
                }
        
                @Override
                public void onFinished() {
            
                }
            });
            
        }
        
        
    }
}
