/*
 * Shows every reply on one floor of a topic and lets the player answer either the floor's root
 * comment or a chosen reply within it. initView reads the topic id, floor and parent id from the
 * intent extras, then calls init. init posts to the reply endpoint with page 1 and count 9999,
 * parses the payload with Gson into TopicReplyBean items, and installs a new TopicReplyAdapter.
 * Without a connection a tip layout appears instead, and tapping it retries init. Sending posts
 * the text with a parent id picked from mParentBodyId or the header id. On success it clears the
 * input and reloads the list through refresh. The public helpers let other objects prefill the
 * input, read it, and choose the reply target.
 */
package com.ixviza.h5game.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixviza.h5game.R;
import com.ixviza.h5game.adapter.TopicReplyAdapter;
import com.ixviza.h5game.base.AppBaseActivity;
import com.ixviza.h5game.entity.TopicReplyBean;
import com.ixviza.h5game.exception.ContentEmptyException;
import com.ixviza.h5game.exception.ServertReturnErrorException;
import com.ixviza.h5game.util.CommonUtils;
import com.ixviza.h5game.util.JsonMapper;
import com.ixviza.h5game.util.MyApplication;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 评论详情
 */
@ContentView(R.layout.activity_topicreply)
public class TopicReplyActivity extends AppBaseActivity {
    
    @ViewInject(R.id.titlebar_tv_name)
    private TextView mTvTitleName;
    @ViewInject(R.id.topic_reply_rv)
    private RecyclerView mRvList;
    @ViewInject(R.id.topicreply_et_send)
    private EditText mEtSend;
    @ViewInject(R.id.topic_reply_rl)
    private RelativeLayout mRlContent;
    @ViewInject(R.id.topic_reply_rl_tip)
    private RelativeLayout mRlTip;
    
    /**
     * Created in init and reused by refresh to parse the reply list.
     */
    private Gson mGson;
    private String mTopicId;
    private String mFloor;
    private String mPlayerId;
    /**
     * Parent id taken from the "parentId" extra. It is sent whenever mParentBodyId is empty, so
     * replies then target the floor's root comment.
     */
    private String mParentHeaderId;
    /**
     * Parent id of a specific reply being answered. It is set from outside through
     * setmParentBodyId and reset to an empty string after each successful send, so the next reply
     * targets the root again.
     */
    private String mParentBodyId;
    
    
    private int mPage = 1;
    private List<TopicReplyBean> mBeans;
    
    /**
     * Assigned only in init, so errors from the send and refresh callbacks are reported under the
     * name init last captured.
     */
    private String methodName;
    private final static String TAG = TopicReplyActivity.class.getName();
    
    @Override
    public void initView() {
        
        mTvTitleName.setText("评论详情");
        
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself.
        mRvList.setHasFixedSize(true);
        
        mRvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        
        // Precondition: the extras bundle must be present, since it is read without a null check.
        // The playerId read here is stored, but sends use MyApplication.playerBean's id instead.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        mTopicId = bundle.getString("topicId");
        mFloor = bundle.getString("floor");
        mPlayerId = bundle.getString("playerId");
        mParentHeaderId = bundle.getString("parentId");
        
        
        // Called only after the extras are read, because its request needs mTopicId and mFloor.
        init();
        
        
    }
    
    @Override
    public void initData(Bundle savedInstanceState) {
        
    }
    
    /**
     * 展示回复评论输入框并自动弹出键盘
     *
     * @param str 需要插入到输入框的字符串
     */
    public void showEtSendInput(String str) {
        mEtSend.setText(str);
        // Puts the cursor after the inserted text before the keyboard opens. For example, a
        // 6-character prefix leaves the selection at index 6.
        mEtSend.setSelection(str.length());
        CommonUtils.showSoftInput(mEtSend);
    }
    
    /**
     * 获取回复评论输入框里的内容
     */
    public String getEtSendContent() {
        return mEtSend.getText().toString();
    }
    
    /**
     * 初始化数据
     */
    private void init() {
        // Both layouts are hidden first, so a retry from the tip starts from the same state.
        // Exactly one of them is then made visible, depending on connectivity.
        mRlContent.setVisibility(View.GONE);
        mRlTip.setVisibility(View.GONE);
        if (CommonUtils.isConnect(this)) {
            mRlContent.setVisibility(View.VISIBLE);
            methodName = CommonUtils.getMethodName();
            mGson = new Gson();
            RequestParams params = new RequestParams("http://api.h5game.example//index.php/Topic/reply");
            params.addBodyParameter("topicId", mTopicId);
            params.addBodyParameter("floor", mFloor);
            // A count of 9999 with page 1 fetches the whole floor in one request instead of
            // paging.
            params.addBodyParameter("count", "9999");
            params.addBodyParameter("page", "1");
            x.http().post(params, new Callback.CommonCallback<String>() {
                
                // Filled by onSuccess and read by onFinished. Because each request gets its own
                // callback object, results from one request never leak into another.
                private List<TopicReplyBean> beans;
    
                @Override
                public void onSuccess(String result) {
                    
                    Log.i("H5GAME", TAG + "," + result);
                    try {
                        
                        String responseData = JsonMapper.fromJson(result);
                        // An empty payload leaves beans null, so onFinished installs no adapter.
                        if (!CommonUtils.isEmpty(responseData)) {
                            beans = mGson.fromJson(responseData, new TypeToken<List<TopicReplyBean>>() {
                            }.getType());
        
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(TopicReplyActivity.this, "0x001", e.getMessage(), TAG, methodName);
                    } catch (ContentEmptyException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(TopicReplyActivity.this, "0x002", e.getMessage(), TAG, methodName);
                    } catch (ServertReturnErrorException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(TopicReplyActivity.this, "0x003", e.getMessage(), TAG, methodName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(TopicReplyActivity.this, "0x003", e.getMessage(), TAG, methodName);
                    }
                }
    
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Transport failures are reported and also shown as a network-error toast.
                    // Parsing failures above are only reported.
                    MyApplication.sendErrorInfo(TopicReplyActivity.this, "0x004", ex.getMessage(), TAG, methodName);
                    CommonUtils.customShortToast(TopicReplyActivity.this, getResources().getString(R.string.network_error), false);
                }
    
                @Override
                public void onCancelled(CancelledException cex) {
                    // Cancellation is reported silently.
                    MyApplication.sendErrorInfo(TopicReplyActivity.this, "0x005", cex.getMessage(), TAG, methodName);
                }
    
                @Override
                public void onFinished() {
                    // onFinished runs after success, error or cancel. A new adapter is installed
                    // only when at least one reply was parsed, so an empty or failed load leaves
                    // whatever the list already showed.
                    if (beans != null && beans.size() > 0) {
                        mRvList.setAdapter(new TopicReplyAdapter(TopicReplyActivity.this, beans));
                    }
                }
            });
        } else {
            // Offline: the content stays hidden and only the tip shows. setListener turns the tip
            // into a retry button.
            mRlTip.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void setListener() {
        mRlTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls showProgress with a 2000L argument, then re-runs init, which repeats the
                // connectivity check and the request.
                MyApplication.showProgress(TopicReplyActivity.this, "", true, 2000L);
                init();
            }
        });
        
        
    }
    
    /**
     * 点击关闭按钮
     */
    @Event(value = R.id.ivbtn_titlebar_leftlayout, type = View.OnClickListener.class)
    private void onIvBackClick(View view) {
        finish();
    }
    
    /**
     * 评论点击发送
     */
    @Event(value = R.id.topicreply_tv_send, type = View.OnClickListener.class)
    private void onTvSendClick(View view) {
        // 判断是否登录
        if (MyApplication.isLogin()) {
            // Fast repeated taps are ignored, as is text that is empty after trimming. Neither
            // case shows a toast.
            if (!CommonUtils.isFastDoubleClick() && !CommonUtils.isEmpty(mEtSend.getText().toString().trim())) {
                // 判断评论内容是否不为空
                if (mEtSend.getText().toString().length() == MyApplication.getFontCount()) {
                    // Input whose untrimmed length equals MyApplication.getFontCount() is also
                    // treated as empty and rejected with a toast.
                    CommonUtils.customShortToast(this, "评论内容为空，请输入内容", false);
                } else {
                    RequestParams params = new RequestParams("http://api.h5game.example//index.php/Topic/review");
                    params.addBodyParameter("topicId", mTopicId);
                    // The sender is the currently logged-in player from MyApplication, not the
                    // playerId extra.
                    params.addBodyParameter("playerId", MyApplication.playerBean.getId());
                    params.addBodyParameter("reply", mEtSend.getText().toString());
                    Log.i("H5GAME", TAG + "," + mEtSend.getText().toString());
                    // A non-empty mParentBodyId targets a specific reply; otherwise the reply goes
                    // to the root comment named by the "parentId" extra.
                    if (CommonUtils.isEmpty(mParentBodyId)) {
                        // rootId
                        params.addBodyParameter("parentId", mParentHeaderId);
                    } else {
                        // item
                        params.addBodyParameter("parentId", mParentBodyId);
                    }
                    // The floor is always sent, so the new reply lands on the same floor this
                    // screen lists.
                    params.addBodyParameter("floor", mFloor);
                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.i("H5GAME", TAG + "," + result);
                            try {
                                
                                String responseData = JsonMapper.fromJson(result);
                                // Only the exact success text counts. Any other payload leaves the
                                // input, the target parent and the list unchanged.
                                if (!CommonUtils.isEmpty(responseData) && "评论成功".equals(responseData)) {
                                    // 清空输入框
                                    mEtSend.setText("");
                                    // Clearing the body id makes the next send default to the root
                                    // parent.
                                    mParentBodyId = "";
                                    CommonUtils.customShortToast(TopicReplyActivity.this, "发送成功", true);
                                    // 自动隐藏键盘
                                    CommonUtils.hideSoftInputDelay(mEtSend, 0);
                                    // 刷新数据
                                    refresh();
                                    
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                // Same reporting scheme as the loading callbacks: one code string
                                // per exception type, shared by ServertReturnErrorException and
                                // JSONException.
                                MyApplication.sendErrorInfo(TopicReplyActivity.this, "0x001", e.getMessage(), TAG, methodName);
                            } catch (ContentEmptyException e) {
                                e.printStackTrace();
                                MyApplication.sendErrorInfo(TopicReplyActivity.this, "0x002", e.getMessage(), TAG, methodName);
                            } catch (ServertReturnErrorException e) {
                                e.printStackTrace();
                                MyApplication.sendErrorInfo(TopicReplyActivity.this, "0x003", e.getMessage(), TAG, methodName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                MyApplication.sendErrorInfo(TopicReplyActivity.this, "0x003", e.getMessage(), TAG, methodName);
                            }
                        }
                        
                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // A failed send keeps the typed text, so the user can tap send again.
                            MyApplication.sendErrorInfo(TopicReplyActivity.this, "0x004", ex.getMessage(), TAG, methodName);
                            CommonUtils.customShortToast(TopicReplyActivity.this, getResources().getString(R.string.network_error), false);
                        }
                        
                        @Override
                        public void onCancelled(CancelledException cex) {
                            MyApplication.sendErrorInfo(TopicReplyActivity.this, "0x005", cex.getMessage(), TAG, methodName);
                        }
                        
                        @Override
                        public void onFinished() {
                            
                        }
                    });
                }
            }
        } else {
            // Not logged in: the user is told and LoginActivity is opened, while the typed text
            // stays in the field.
            CommonUtils.customShortToast(this, "登录后才能回复", false);
            turnToNextActivity(LoginActivity.class);
        }
        
    }
    
    /**
     * Chooses which reply the next send answers. An empty or null value falls back to the root
     * parent id.
     */
    public void setmParentBodyId(String parentBodyId) {
        this.mParentBodyId = parentBodyId;
    }
    
    /**
     * 評論後刷新數據
     */
    private void refresh() {
        // Repeats init's request without the connectivity check or the layout visibility changes.
        // It reuses mGson and methodName as set by init.
        if (mBeans != null) {
            mBeans.clear();
        }
        RequestParams params = new RequestParams("http://api.h5game.example//index.php/Topic/reply");
        params.addBodyParameter("topicId", mTopicId);
        params.addBodyParameter("floor", mFloor);
        params.addBodyParameter("count", "9999");
        params.addBodyParameter("page", "1");
        x.http().post(params, new Callback.CommonCallback<String>() {
            // Callback-local result, filled by onSuccess and consumed by onFinished in the same
            // way as in init.
            private List<TopicReplyBean> beans;
    
            @Override
            public void onSuccess(String result) {
                Log.i("H5GAME", TAG + "," + result);
                try {
                    String responseData = JsonMapper.fromJson(result);
                    // An empty payload leaves beans null, so the current list stays on screen.
                    if (!CommonUtils.isEmpty(responseData)) {
                        beans = mGson.fromJson(responseData, new TypeToken<List<TopicReplyBean>>() {
                        }.getType());
                        
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(TopicReplyActivity.this, "0x001", e.getMessage(), TAG, methodName);
                } catch (ContentEmptyException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(TopicReplyActivity.this, "0x002", e.getMessage(), TAG, methodName);
                } catch (ServertReturnErrorException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(TopicReplyActivity.this, "0x003", e.getMessage(), TAG, methodName);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(TopicReplyActivity.this, "0x003", e.getMessage(), TAG, methodName);
                }
            }
            
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed refresh is reported and toasted, but the list still shows the replies
                // from before the send.
                MyApplication.sendErrorInfo(TopicReplyActivity.this, "0x004", ex.getMessage(), TAG, methodName);
                CommonUtils.customShortToast(TopicReplyActivity.this, getResources().getString(R.string.network_error), false);
            }
            
            @Override
            public void onCancelled(CancelledException cex) {
                MyApplication.sendErrorInfo(TopicReplyActivity.this, "0x005", cex.getMessage(), TAG, methodName);
            }
            
            @Override
            public void onFinished() {
                // The list is replaced only when the reload returned at least one reply.
                if (beans != null && beans.size() > 0) {
                    // The existing item views are removed before a new adapter replaces the old
                    // one.
                    mRvList.removeAllViews();
                    mRvList.setAdapter(new TopicReplyAdapter(TopicReplyActivity.this, beans));
                }
            }
        });
    }
}
