/*
 * Lists the comments other players left on the logged-in player's topics. initView sets up the
 * vertical list and the Gson parser. initData then posts the player id with page 1 and a count of
 * 9999, so all comments arrive in one page. The callback parses the data part of the answer into
 * TopicBean items and reports each kind of failure with its own code and the method name. In
 * onFinished it sets the adapter only when at least one item arrived.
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
import com.ixviza.h5game.adapter.CommentAdapter;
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
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 
 * 文件名称 : CommentActivity.java
 * 
 * 描        述：话题被评论过
 */

@ContentView(R.layout.activity_comment)
public class CommentActivity extends AppBaseActivity {
	
	/** LOG TAG */
	private static final String TAG = CommentActivity.class.getName();
	
	@ViewInject(R.id.titlebar_tv_name)
	private TextView mTvTitleName;
	
	@ViewInject(R.id.comment_rv)
	private RecyclerView mRvList;
	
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
		mTvTitleName.setText("评论我的");
		
		mRvList.setHasFixedSize(true);
		
		mRvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		
		// mGson must exist before initData runs, because the response callback uses it; the base
		// class calls initView first.
		mGson  = new Gson();
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The method name is captured here so the callbacks, which run later, report the method
		// that sent the request.
		methodName = CommonUtils.getMethodName();
		RequestParams params = new RequestParams("http://h5portal.example//index.php/News/commentMe");
		// This reads the logged-in player, so the screen expects a player to be set in
		// MyApplication before it opens.
		params.addBodyParameter("playerId", MyApplication.playerBean.getId());
		params.addBodyParameter("page", "1");
		params.addBodyParameter("count", "9999");
		x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>(){
			// This is a field of the callback so that onSuccess can hand the list to onFinished,
			// which xUtils calls after success, error or cancel alike.
			private List<TopicBean> beans;

			@Override
			public void onSuccess(String result) {
				Log.i("IXVIZA", TAG + "," + result);
				try {
					String data = JsonMapper.fromJson(result);
					// An empty data part leaves beans null, so onFinished shows nothing and no
					// message appears.
					if(!CommonUtils.isEmpty(data)) {
						beans = mGson.fromJson(data, new TypeToken<List<TopicBean>>(){}.getType());
					}
				} catch (IOException e) {
					e.printStackTrace();
					// IO异常
					MyApplication.sendErrorInfo(CommentActivity.this, "0x001", e.getMessage(), TAG, methodName);
				} catch (ContentEmptyException e) {
					e.printStackTrace();
					// 返回的json字符串为空
					MyApplication.sendErrorInfo(CommentActivity.this, "0x002", e.getMessage(), TAG, methodName);
				} catch (ServertReturnErrorException e) {
					e.printStackTrace();
					MyApplication.sendErrorInfo(CommentActivity.this, "0x003", e.getMessage(), TAG, methodName);
				} catch (JSONException e) {
					e.printStackTrace();
					// json格式有误
					MyApplication.sendErrorInfo(CommentActivity.this, "0x003", e.getMessage(), TAG, methodName);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// 服务器接口请求错误
				MyApplication.sendErrorInfo(CommentActivity.this, "0x004", ex.getMessage(), TAG, methodName);
				CommonUtils.customShortToast(CommentActivity.this, CommentActivity.this.getResources().getString(R.string.network_error), false);
			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
				// Http请求被取消
				MyApplication.sendErrorInfo(CommentActivity.this, "0x005", cex.getMessage(), TAG, methodName);
			}

			@Override
			public void onFinished() {
				// With no items, the list never gets an adapter and stays blank.
				if(beans != null && beans.size() > 0) {
					mRvList.setAdapter(new CommentAdapter(CommentActivity.this, beans));
				}
			}
		});
	}
	
	@Override
	public void setListener() {
		
	}
}
