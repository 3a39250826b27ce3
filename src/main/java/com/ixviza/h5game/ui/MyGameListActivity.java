/*
 * Shows the list of games the player has played: logged-in players get it from the server, and
 * everyone else gets the GameBean rows stored in the local database. The server path posts the
 * request, parses the reply into GameBean objects in onSuccess, and fills the RecyclerView in
 * onFinished. Parse and network failures are reported through MyApplication.sendErrorInfo. An
 * empty result leaves the list without an adapter.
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
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_game_list)
public class MyGameListActivity extends AppBaseActivity {

    private static final String TAG = MyGameListActivity.class.getName();
    @ViewInject(R.id.titlebar_tv_name)
    private TextView mTvTitleName;
    @ViewInject(R.id.game_list_rv)
    private RecyclerView mRvList;
    private Gson mGson;
    /**
     * Set from CommonUtils.getMethodName() in initData and passed with every error report from the
     * request callback.
     */
    private String methodName;


    @Override
    public void initView() {
        mTvTitleName.setText("我玩过的");

        mRvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mRvList.setVisibility(View.VISIBLE);
        if (MyApplication.isLogin()) {
            mGson = new Gson();
            methodName = CommonUtils.getMethodName();
            // One page with a count of 9999 is requested, so the whole history arrives in one
            // response with no paging.
            RequestParams params = new RequestParams("http://portal.example//index.php/Game/myPlay");
            params.addBodyParameter("page", "1");
            params.addBodyParameter("count", "9999");
            params.addBodyParameter("playerId", MyApplication.playerBean.getId());

            x.http().post(params, new Callback.CommonCallback<String>() {

                // Holds the parsed list from onSuccess until onFinished; it stays null when
                // parsing fails or the data is empty.
                private List<GameBean> beans;

                @Override
                public void onSuccess(String result) {
                    Log.i("IXVIZA", TAG + "," + result);

                    try {
                        // JsonMapper extracts the data part of the reply and throws the checked
                        // exceptions caught below; Gson parses only a non-empty result into the
                        // list.
                        String data = JsonMapper.fromJson(result);
                        if (!CommonUtils.isEmpty(data)) {
                            beans = mGson.fromJson(data, new TypeToken<List<GameBean>>() {
                            }.getType());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(MyGameListActivity.this, "0x001", e.getMessage(), TAG, methodName);
                    } catch (ContentEmptyException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(MyGameListActivity.this, "0x002", e.getMessage(), TAG, methodName);
                    } catch (ServertReturnErrorException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(MyGameListActivity.this, "0x003", e.getMessage(), TAG, methodName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(MyGameListActivity.this, "0x003", e.getMessage(), TAG, methodName);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network failures are both reported and shown to the user as a toast, unlike
                    // parse failures, which are only reported.
                    MyApplication.sendErrorInfo(MyGameListActivity.this, "0x004", ex.getMessage(), TAG, methodName);
                    CommonUtils.customShortToast(MyGameListActivity.this,
                            MyGameListActivity.this.getResources().getString(R.string.network_error), false);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                    MyApplication.sendErrorInfo(MyGameListActivity.this, "0x005", cex.getMessage(), TAG, methodName);
                }

                @Override
                public void onFinished() {
                    // onFinished runs after success, error or cancel, so this check is what keeps
                    // a failed or empty request from setting an adapter.
                    if (beans != null && beans.size() > 0) {
                        mRvList.setAdapter(new GameListAdapter(MyGameListActivity.this, beans));
                    }
                }
            });
        } else {
            // Logged-out users see local rows instead, read synchronously on the main thread.
            DbManager manager = MyApplication.getDbManager();
            List<GameBean> gameBeans;
            try {
                // Rows are sorted on the id column; a DbException is only printed, leaving the
                // list empty.
                gameBeans = manager.selector(GameBean.class).orderBy("id", false).findAll();
                if (gameBeans != null && gameBeans.size() > 0) {
                    Log.i("IXVIZA", TAG + "," + gameBeans.toString());
                    mRvList.setAdapter(new GameListAdapter(this, gameBeans));
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setListener() {

    }

    @Event(type = View.OnClickListener.class, value = R.id.titlebar_iv_back)
    private void onIvBackClick(View view) {
        finish();
    }
}
