/*
 * Shows one topic followed by all of its replies in a single vertical RecyclerView list. initView
 * reads the topic id from the intent extras, and init either shows a retry tip when offline or
 * starts the two-request chain. initHeader fetches the topic detail. Its onFinished puts the topic
 * first in mBeans and only then calls getReply, which appends the replies and sets the adapter.
 * Replying goes through TopicEditActivity, and an "ok" result triggers refresh, which clears the
 * list and runs the chain again.
 */
package com.ixviza.h5game.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixviza.h5game.R;
import com.ixviza.h5game.adapter.TopicConentReplyAdapter;
import com.ixviza.h5game.base.AppBaseActivity;
import com.ixviza.h5game.entity.TopicBean;
import com.ixviza.h5game.exception.ContentEmptyException;
import com.ixviza.h5game.exception.ServertReturnErrorException;
import com.ixviza.h5game.util.CommonUtils;
import com.ixviza.h5game.util.JsonMapper;
import com.ixviza.h5game.util.MyApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_topiccontent)
public class TopicConentActivity extends AppBaseActivity {

    private static final String TAG = TopicConentActivity.class.getName();
    private String methodName;

    @ViewInject(R.id.titlebar_tv_name)
    private TextView mTvTitleName;
    @ViewInject(R.id.topic_content_rl_tip)
    private RelativeLayout mRlTip;//没联网提示界面
    @ViewInject(R.id.topic_content_rv)
    private RecyclerView mRvList;
    private Gson mGson;
    /**
     * Index 0 holds the topic itself and the replies follow it; the list is created anew each time
     * the header request succeeds.
     */
    private List<TopicBean> mBeans;
    private String mTopicId;
    private String mTopicType;

    @Override
    public void initView() {
        mTvTitleName.setText("话题详情页");
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Extras are read with the keys "topicid" and "topictype"; mTopicId drives both requests
        // and the edit screen.
        mTopicId = bundle.getString("topicid");
        mTopicType = bundle.getString("topictype");
        init();
    }

    private void init() {
        // Both views are hidden first, so a retry started from the tip ends with exactly one of
        // them visible.
        mRvList.setVisibility(View.GONE);
        mRlTip.setVisibility(View.GONE);
        if (CommonUtils.isConnect(TopicConentActivity.this)){
            mRvList.setVisibility(View.VISIBLE);
            // Gson is created only on the connected path, and both request callbacks rely on it.
            mGson = new Gson();
            mRvList.setHasFixedSize(true);
            mRvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
            initHeader();
        }else {
            mRlTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    private void initHeader() {
        // Captured before the post so error reports from the callback name this request.
        methodName = CommonUtils.getMethodName();
        RequestParams requestParams = new RequestParams("http://h5portal.example//index.php/Topic/topicDetail");
        requestParams.addBodyParameter("topicId",mTopicId);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            // Held by the callback instance, so each header request starts with a null bean.
            private TopicBean bean;
            @Override
            public void onSuccess(String result) {
                Log.i("H5PORTAL",TAG+","+result);
                try {
                    String data = JsonMapper.fromJson(result);
                    // An empty payload leaves bean null, and onFinished then stops the chain.
                    if(!CommonUtils.isEmpty(data)){
                        bean = mGson.fromJson(data,new TypeToken<TopicBean>(){}.getType());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(TopicConentActivity.this,"0x001",e.getMessage(),TAG,methodName);
                } catch (ContentEmptyException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(TopicConentActivity.this,"0x002",e.getMessage(),TAG,methodName);
                } catch (ServertReturnErrorException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(TopicConentActivity.this,"0x003",e.getMessage(),TAG,methodName);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(TopicConentActivity.this,"0x003",e.getMessage(),TAG,methodName);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyApplication.sendErrorInfo(TopicConentActivity.this,"0x004",ex.getMessage(),TAG, methodName);
                // Network failure shows a toast, but the list stays empty and no reply request is
                // made.
                CommonUtils.customShortToast(TopicConentActivity.this,getResources().getString(R.string.network_error),false);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                MyApplication.sendErrorInfo(TopicConentActivity.this,"0x005",cex.getMessage(),TAG, methodName);
            }

            @Override
            public void onFinished() {
                // If the topic could not be loaded, getReply is never called and no adapter is
                // set.
                if (bean != null) {
                    mBeans = new ArrayList<>();
                    // The topic entry is tagged with type "0" before it is placed ahead of the
                    // replies.
                    bean.setType("0");
                    mBeans.add(bean);
                    // Called only after mBeans exists, because getReply's onFinished appends to
                    // it.
                    getReply();
                }
            }
        });
    }

    @Override
    public void setListener() {
        // Tapping the offline tip shows a 2000 ms progress indicator and runs the connectivity
        // check and loading again.
        mRlTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.showProgress(TopicConentActivity.this,"",true,2000L);
                init();
            }
        });
    }

    /*标题栏返回键*/
    @Event(type = View.OnClickListener.class,
            value = {R.id.titlebar_iv_back})
    private void onIvBackClick(View view){
        finish();
    }

    @Event(type = View.OnClickListener.class,
            value = {R.id.topic_iv_edit})
    private void onIvEditClick(View view){
        // Replying requires a logged-in player; otherwise a "log in before replying" toast is
        // shown and the login screen opens.
        if (MyApplication.isLogin()) {
            Bundle bundle = new Bundle();
            bundle.putString("playerId", MyApplication.playerBean.getId());
            bundle.putString("topicId", mTopicId);
            // Started for a result so that onActivityResult can reload the list after a reply.
            turnToActivityForResult(TopicEditActivity.class, bundle);
        }else {
            CommonUtils.customShortToast(this, "登录后才能回复", false);
            turnToNextActivity(LoginActivity.class);
        }
    }


    public void getReply() {
        methodName = CommonUtils.getMethodName();
        RequestParams requestParams = new RequestParams("http://h5portal.example//index.php/Topic/content");
        // playerId is sent only for a logged-in player; anonymous viewers send just the topic id.
        if (MyApplication.isLogin()) {
            requestParams.addBodyParameter("playerId", MyApplication.playerBean.getId());
        }
        requestParams.addBodyParameter("topicId",mTopicId);
        // Page 1 with a count of 9999 fetches all replies in one request; there is no paging.
        requestParams.addBodyParameter("count","9999");
        requestParams.addBodyParameter("page","1");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            // Starts null on each request and stays null when the payload is empty or parsing
            // fails.
            private List<TopicBean> replyBeans;
            @Override
            public void onSuccess(String result) {
                Log.i("H5PORTAL",TAG+","+result);
                try {
                    String data = JsonMapper.fromJson(result);
                    if(!CommonUtils.isEmpty(data)){
                        replyBeans = mGson.fromJson(data,new TypeToken<List<TopicBean>>(){}.getType());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(TopicConentActivity.this,"0x001",e.getMessage(),TAG,methodName);
                } catch (ContentEmptyException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(TopicConentActivity.this,"0x002",e.getMessage(),TAG,methodName);
                } catch (ServertReturnErrorException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(TopicConentActivity.this,"0x003",e.getMessage(),TAG,methodName);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(TopicConentActivity.this,"0x003",e.getMessage(),TAG,methodName);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyApplication.sendErrorInfo(TopicConentActivity.this,"0x004",ex.getMessage(),TAG, methodName);
                CommonUtils.customShortToast(TopicConentActivity.this,getResources().getString(R.string.network_error),false);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                MyApplication.sendErrorInfo(TopicConentActivity.this,"0x005",cex.getMessage(),TAG, methodName);
            }

            @Override
            public void onFinished() {
                // With no replies, mBeans holds just the topic entry.
                if ( replyBeans != null && replyBeans.size() > 0 ) {
                    mBeans.addAll(replyBeans);
                }
                // The adapter is set even without replies, so the topic itself is always shown
                // once the header loaded.
                mRvList.setAdapter(new TopicConentReplyAdapter(TopicConentActivity.this,mBeans));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK reads the returned extras; any other result code leaves the list
        // untouched.
        switch (resultCode){
            case RESULT_OK:
                Bundle bundle = data.getExtras();
                String code = bundle.getString("code");
                Log.i("H5PORTAL",TAG + "," + code);
                // "ok".equals(code) is false for a missing code, so no refresh happens in that
                // case.
                if ("ok".equals(code)) {
                    refresh();
                }
                break;
            default:
                break;

        }
    }

    private void refresh() {
        // Views and data are cleared first, then initHeader reloads the topic. The new adapter is
        // attached only when getReply finishes.
        mRvList.removeAllViews();
        if (mBeans != null) {
            mBeans.clear();
        }
        initHeader();
    }
}
