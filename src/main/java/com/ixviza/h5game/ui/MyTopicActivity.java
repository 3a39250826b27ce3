/*
 * Lists the topics created by the logged-in player. initData posts one request for up to 999
 * topics, onSuccess parses the reply into TopicBean objects, and onFinished puts them in the
 * RecyclerView. Parse, network and cancel failures are reported through
 * MyApplication.sendErrorInfo, and an empty result leaves the list without an adapter.
 */
package com.ixviza.h5game.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixviza.h5game.R;
import com.ixviza.h5game.adapter.MyTopicAdapter;
import com.ixviza.h5game.base.AppBaseActivity;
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
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_mytopic)
public class MyTopicActivity extends AppBaseActivity {


    public static final String TAG = MyTopicActivity.class.getName();
    @ViewInject(R.id.titlebar_tv_name)
    private TextView mTvTitleName;
    @ViewInject(R.id.mytopic_rv)
    private RecyclerView mRvList;
    private String methodName;
    private Gson mGson;

    @Override
    public void initView() {
        mTvTitleName.setText("我的话题");
        mRvList.setHasFixedSize(true);
        mRvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Created in initView; the request callback started in initData uses it to parse the
        // reply.
        mGson = new Gson();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Captured once and passed with each error report from the callback.
        methodName = CommonUtils.getMethodName();
        RequestParams params = new RequestParams("http://portal.example//index.php/Personal/myTopic");
        // Reads MyApplication.playerBean directly; the drawer only opens this screen after
        // MyApplication.isLogin() succeeds.
        params.addBodyParameter("playerId", MyApplication.playerBean.getId());
        params.addBodyParameter("page", "1");
        params.addBodyParameter("count", "999");

        x.http().post(params, new Callback.CommonCallback<String>() {

            // Holds the parsed list between onSuccess and onFinished; it stays null on any failure
            // or empty data.
            private List<TopicBean> beans;

            @Override
            public void onSuccess(String result) {
                Log.i("IXVIZA", TAG + "," + result);

                try {
                    // JsonMapper extracts the data part and throws the checked exceptions caught
                    // below; only a non-empty result goes to Gson.
                    String data = JsonMapper.fromJson(result);
                    if (!CommonUtils.isEmpty(data)) {
                        beans = mGson.fromJson(data, new TypeToken<List<TopicBean>>() {
                        }.getType());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(MyTopicActivity.this, "0x001", e.getMessage(), TAG, methodName);
                } catch (ContentEmptyException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(MyTopicActivity.this, "0x002", e.getMessage(), TAG, methodName);
                } catch (ServertReturnErrorException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(MyTopicActivity.this, "0x003", e.getMessage(), TAG, methodName);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(MyTopicActivity.this, "0x003", e.getMessage(), TAG, methodName);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyApplication.sendErrorInfo(MyTopicActivity.this, "0x004", ex.getMessage(), TAG, methodName);
                CommonUtils.customShortToast(MyTopicActivity.this,
                        MyTopicActivity.this.getResources().getString(R.string.network_error), false);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

                // A cancelled request is reported but shows no toast, unlike onError.
                MyApplication.sendErrorInfo(MyTopicActivity.this, "0x005", cex.getMessage(), TAG, methodName);
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel alike, so only a non-empty parsed list
                // reaches the adapter.
                if (beans != null && beans.size() > 0) {
                    mRvList.setAdapter(new MyTopicAdapter(MyTopicActivity.this, beans));
                }
            }
        });
    }

    @Override
    public void setListener() {

    }

    @Event(type = View.OnClickListener.class, value = R.id.titlebar_iv_back)
    private void onIvBack(View view) {
        finish();
    }
}
