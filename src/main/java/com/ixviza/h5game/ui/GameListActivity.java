/*
 * Shows the games of one category in a vertical list, taking the category id and title from the
 * launching intent's extras. init posts a request for that category's games, and the reply is
 * parsed into GameBean objects held in a field of the anonymous callback. onFinished installs an
 * adapter only when that list is non-empty. Without a connection a tip layout is shown instead,
 * and tapping it runs init again. Each failure path reports an error code through
 * MyApplication.sendErrorInfo, with the class tag and the method name that init captured.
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
import com.ixviza.h5game.adapter.GameListAdapter;
import com.ixviza.h5game.base.AppBaseActivity;
import com.ixviza.h5game.entity.GameBean;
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

@ContentView(R.layout.activity_game_list)
public class GameListActivity extends AppBaseActivity {

    /**
     * Filled from the "id" extra in initView and sent as the "sub" body parameter of the request.
     */
    private String              categoryId;
    private static final String TAG = GameListActivity.class.getName();
    /**
     * Captured in init before the request starts, so that error reports from the asynchronous
     * callbacks carry it.
     */
    private String methodName; //将要执行的方法名
    private Gson mGson;

    @ViewInject(R.id.game_list_rl_tip)
    private RelativeLayout mRlTip;

    @ViewInject(R.id.titlebar_tv_name)
    private TextView mTvTitleName;

    @ViewInject(R.id.game_list_rv)
    private RecyclerView mRvList;

    @Override
    public void initView() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The caller must put the category id and the title as String extras under "id" and
        // "name".
        categoryId = bundle.getString("id");
        String name = bundle.getString("name");
        mTvTitleName.setText(name);

        init();
    }

    /**
     * Both views are reset to GONE first, so a retry from the tip starts clean and ends with
     * exactly one of them visible.
     */
    private void init() {
        //设置初始状态
        mRvList.setVisibility(View.GONE);
        mRlTip.setVisibility(View.GONE);

        if(CommonUtils.isConnect(this)){
            //query data
            mRvList.setVisibility(View.VISIBLE);
            mRvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

            // Created on each init call and read later in onSuccess.
            mGson = new Gson();
            methodName = CommonUtils.getMethodName();
            RequestParams params = new RequestParams("http://h5.example//index.php/Game/subCategories");
            params.addBodyParameter("sub", categoryId);
            params.addBodyParameter("page", "1");
            // Page 1 with a count of 9999 asks for the whole category in one response, so this
            // screen has no paging logic.
            params.addBodyParameter("count", "9999");
            x.http().post(params, new Callback.CommonCallback<String>() {

                // Stays null unless parsing succeeds with non-empty content, which tells
                // onFinished whether there is anything to show.
                private List<GameBean> beans;

                @Override
                public void onSuccess(String result) {
                    Log.i("H5GAME", TAG + "," + result);

                    try {
                        // JsonMapper.fromJson extracts the content string from the raw reply and
                        // can throw the checked exceptions caught below, each reported with its
                        // own code.
                        String content = JsonMapper.fromJson(result);

                        if (!CommonUtils.isEmpty(content)) {
                            // The TypeToken keeps the generic element type, so Gson builds
                            // GameBean instances instead of generic maps.
                            beans = mGson.fromJson(content, new TypeToken<List<GameBean>>(){}.getType());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(GameListActivity.this,"0x001", e.getMessage(), TAG,methodName);
                    } catch (ContentEmptyException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(GameListActivity.this,"0x002", e.getMessage(), TAG,methodName);
                    } catch (ServertReturnErrorException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(GameListActivity.this,"0x003", e.getMessage(), TAG,methodName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(GameListActivity.this,"0x003", e.getMessage(), TAG,methodName);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A request failure is reported and also shown to the user as a short toast,
                    // and beans stays null, so no adapter is set.
                    MyApplication.sendErrorInfo(GameListActivity.this,"0x004", ex.getMessage(), TAG,methodName);
                    CommonUtils.customShortToast(GameListActivity.this, getResources().getString(R.string.network_error), false);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    MyApplication.sendErrorInfo(GameListActivity.this,"0x005", cex.getMessage(), TAG,methodName);
                }

                @Override
                public void onFinished() {
                    // This single check covers every failure path. An empty list also skips the
                    // adapter, which leaves the list visible but blank.
                    if (beans != null) {

                        if (beans.size() > 0) {
                            mRvList.setAdapter(new GameListAdapter(GameListActivity.this, beans));
                        }
                    }
                }
            });


        } else {
            //显示异常布局
            mRlTip.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void setListener() {
        // Tapping the no-network tip shows a progress indicator and retries the whole load,
        // including the connectivity check.
        mRlTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.showProgress(GameListActivity.this, "", true, 2000L);
                init();
            }
        });
    }

    @Event(value = R.id.titlebar_iv_back, type = View.OnClickListener.class)
    private void onIvBackClick(View v) {
        // The title bar's back icon closes this screen.
        finish();
    }


}
