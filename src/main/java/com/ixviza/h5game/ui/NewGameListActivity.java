/*
 * Shows the newest games as a vertical list fetched from the server, or a tappable tip panel when
 * CommonUtils.isConnect reports no connection. initView sets the title and calls init, which hides
 * both views and then either posts the request through xUtils or reveals the tip. The anonymous
 * callback parses the reply in onSuccess into its own field. It reports each failure through
 * MyApplication.sendErrorInfo with a code, and in onFinished attaches a GameListAdapter only when
 * that list has items. Tapping the tip shows a progress indicator and runs init again, so a retry
 * repeats the whole setup.
 */
package com.ixviza.h5game.ui;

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
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 
 * 文件名称 : NewGameListActivity.java
 * 
 * 描        述：最新游戏列表
 */
@ContentView(R.layout.activity_game_list)
public class NewGameListActivity extends AppBaseActivity {

	/** LOG TAG */
	private static final String TAG = NewGameListActivity.class.getName();
	
	@ViewInject(R.id.titlebar_tv_name)
	private TextView mTvTitleName;
	
	@ViewInject(R.id.game_list_rv)
	private RecyclerView mRvList;
	
	@ViewInject(R.id.game_list_rl_tip)
	private RelativeLayout mRlTip;
	
	/** 解析 json数据 */
	private Gson mGson;
	
	/** 方法名 */
	private String methodName;
	
	@Event(type = View.OnClickListener.class, value = {R.id.titlebar_iv_back})
	private void onIvBackClick(View view) {
		finish();
	}

	@Override
	public void initView() {
		mTvTitleName.setText("最新游戏");
		
		init();
	}
	
	/**
	 * 初始化数据
	 */
	private void init() {
		// Both views are hidden first so a retry starts from a known state; exactly one of them is
		// made visible below, depending on connectivity.
		mRvList.setVisibility(View.GONE);
		mRlTip.setVisibility(View.GONE);
		if(CommonUtils.isConnect(this)) {
			mRvList.setVisibility(View.VISIBLE);
			mRvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
			mGson = new Gson();
			// Captured once per init and passed to every error report the callback sends.
			methodName = CommonUtils.getMethodName();
			RequestParams params = new RequestParams("http://api.example//index.php/Game/allGame");
			// Up to 9999 items in a single page, so the screen never asks for a second page.
			params.addBodyParameter("count", "9999");
			params.addBodyParameter("page", "1");
			x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>(){

				// Carries the parsed list from onSuccess to onFinished; it stays null when the
				// data string is empty or parsing threw, which onFinished treats as nothing to
				// show.
				private List<GameBean> beans;

				@Override
				public void onSuccess(String result) {
					Log.i("IXVIZA", TAG + "," + result);
					try {
						String data = JsonMapper.fromJson(result);
						if(!CommonUtils.isEmpty(data)) {
							// The anonymous TypeToken subclass keeps the generic element type, so
							// Gson builds GameBean objects for each array element.
							beans = mGson.fromJson(data, new TypeToken<List<GameBean>>(){}.getType());
						}
					} catch (IOException e) {
						e.printStackTrace();
						// IO异常
						MyApplication.sendErrorInfo(NewGameListActivity.this, "0x001", e.getMessage(), TAG, methodName);
					} catch (ContentEmptyException e) {
						e.printStackTrace();
						// 返回的json字符串为空
						MyApplication.sendErrorInfo(NewGameListActivity.this, "0x002", e.getMessage(), TAG, methodName);
					} catch (ServertReturnErrorException e) {
						e.printStackTrace();
						MyApplication.sendErrorInfo(NewGameListActivity.this, "0x003", e.getMessage(), TAG, methodName);
					} catch (JSONException e) {
						e.printStackTrace();
						// json格式有误
						MyApplication.sendErrorInfo(NewGameListActivity.this, "0x003", e.getMessage(), TAG, methodName);
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// 服务器接口请求错误
					MyApplication.sendErrorInfo(NewGameListActivity.this, "0x004", ex.getMessage(), TAG, methodName);
					// A failed request is both reported and shown to the user as a short
					// network-error toast.
					CommonUtils.customShortToast(NewGameListActivity.this, NewGameListActivity.this.getResources().getString(R.string.network_error), false);
				}

				@Override
				public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
					// Http请求被取消
					MyApplication.sendErrorInfo(NewGameListActivity.this, "0x005", cex.getMessage(), TAG, methodName);
				}

				@Override
				public void onFinished() {
					// On a null or empty list no adapter is set, so the list stays visible but
					// blank.
					if(beans != null && beans.size() > 0) {
						mRvList.setAdapter(new GameListAdapter(NewGameListActivity.this, beans));
					}
				}
			});
		} else {
			// Offline: only the tip is shown, and its click listener from setListener is the way
			// to retry.
			mRlTip.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		
	}

	@Override
	public void setListener() {
		mRlTip.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Shows the progress indicator with a 2000 ms argument before re-running init,
				// which redoes the connectivity check and the request.
				MyApplication.showProgress(NewGameListActivity.this, "", true, 2000L);
				init();
			}
		});
	}
}
