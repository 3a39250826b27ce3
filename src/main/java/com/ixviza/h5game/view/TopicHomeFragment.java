/*
 * Shows the topic home list, or a tap-to-retry tip when there is no network connection. init hides
 * both the scroll view and the tip, then either shows the scroll view and posts one request, or
 * shows the tip. The request's callback keeps the parsed list in its own field. In onFinished it
 * binds a TopicHomepageAdapter when that list is non-empty and shows a toast otherwise. Tapping
 * the tip shows a progress indicator and runs init again.
 */
package com.ixviza.h5game.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixviza.h5game.R;
import com.ixviza.h5game.adapter.TopicHomepageAdapter;
import com.ixviza.h5game.base.AppBaseFragment;
import com.ixviza.h5game.entity.TopicBean;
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
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_topichome)
public class TopicHomeFragment extends AppBaseFragment {

    private static final String TAG = TopicHomeFragment.class.getName();

    /**
     * The shared title bar text, set to the page title in initView.
     */
    @ViewInject(R.id.messagetitle_tv_title)
    private TextView mTvTitleName;

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @ViewInject(R.id.topichome_rv)
    private RecyclerView mRvList;

    @ViewInject(R.id.topichome_sv)
    private ScrollView mSv;
    @ViewInject(R.id.topichome_rl_tip)
    private RelativeLayout mRlTip;
    private String methodName;

    private Gson mGson;

    @Override
    public void initView() {
        // init runs from initView, so the first load happens when the view is set up.
        mTvTitleName.setText("话题");
        init();
    }
    private void init() {
        // Hiding both views first gives a retry the same starting state as the first load.
        mSv.setVisibility(View.GONE);
        mRlTip.setVisibility(View.GONE);
        if (CommonUtils.isConnect(getContext())) {
            mSv.setVisibility(View.VISIBLE);
            // The layout manager is set on every connected init, so a retry after reconnecting
            // also has one.
            mRvList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            mGson = new Gson();
            methodName = CommonUtils.getMethodName();
            RequestParams params = new RequestParams("http://api.example//index.php/Topic/homepage");
            // Page 1 with a count of 9999 asks for the topic list in a single page.
            params.addBodyParameter("page","1");
            params.addBodyParameter("count","9999");
            x.http().post(params, new Callback.CommonCallback<String>() {
                // Each request gets its own callback with its own list, so a retry never sees the
                // result of an earlier request.
                private List<TopicBean> beans;
                @Override
                public void onSuccess(String result) {
                    try {
                        String data = JsonMapper.fromJson(result);
                        if (!CommonUtils.isEmpty(data)) {
                            // Empty data leaves beans null, so onFinished shows the failure toast.
                            beans = mGson.fromJson(data, new TypeToken<List<TopicBean>>(){}.getType());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(getContext(),"0x001",e.getMessage(),TAG,methodName);
                    } catch (ContentEmptyException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(getContext(),"0x002",e.getMessage(),TAG,methodName);
                    } catch (ServertReturnErrorException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(getContext(),"0x003",e.getMessage(),TAG,methodName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(getContext(),"0x003",e.getMessage(),TAG,methodName);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    MyApplication.sendErrorInfo(getContext(),"0x004",ex.getMessage(),TAG,methodName);
                    // 离开页面后碎片已脱离，getContext() 为 null，不再提示或更新界面
                    if (getContext() == null) return;
                    CommonUtils.customShortToast(getContext(), getContext().getResources().getString(R.string.network_error), false);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    // A cancelled request is only reported. onFinished still runs and shows the
                    // failure toast.
                    MyApplication.sendErrorInfo(getContext(),"0x005",cex.getMessage(),TAG,methodName);
                }

                @Override
                public void onFinished() {
                    // Views are touched only while the fragment is attached.
                    if (getContext() == null) return;
                    // onFinished runs after success, error or cancel, so any outcome without a
                    // non-empty list ends with the failure toast, even after onError's network
                    // toast.
                    if(beans != null && beans.size()> 0){
                        mRvList.setAdapter(new TopicHomepageAdapter(getActivity(),beans));
                    }else{
                        CommonUtils.customShortToast(getContext(),"获取数据失败，请稍后重试",false);
                    }
                }
            });
        } else {
            // Without a connection no request is sent and only the tip is visible.
            mRlTip.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void setListener() {
        mRlTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress indicator is shown before init runs again, whatever the connection
                // state.
                MyApplication.showProgress(getContext(),"",true,2000L);
                init();
            }
        });
    }

}
