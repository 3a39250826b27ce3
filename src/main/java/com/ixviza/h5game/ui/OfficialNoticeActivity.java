/*
 * Shows the official notices as a vertical list built from one hard-coded TopicBean, with no
 * network request. initView sets the title and prepares the RecyclerView. initData builds the
 * single notice, attaches a PlayerBean as its sender, and hands the one-element list to an
 * OfficialNoticeAdapter.
 */
package com.ixviza.h5game.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixviza.h5game.R;
import com.ixviza.h5game.adapter.OfficialNoticeAdapter;
import com.ixviza.h5game.base.AppBaseActivity;
import com.ixviza.h5game.entity.PlayerBean;
import com.ixviza.h5game.entity.TopicBean;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 
 * 文件名称 : OfficialNoticeActivity.java
 * 
 * 描        述：官方通知
 */
@ContentView(R.layout.activity_officialnotice)
public class OfficialNoticeActivity extends AppBaseActivity {
	
	@ViewInject(R.id.titlebar_tv_name)
	private TextView mTvTitleName;
	
	@ViewInject(R.id.officialnotice_rv)
	private RecyclerView mRvList;
	
	/** 通知一栏Bean */
	private List<TopicBean> mBeans;
	
	/** 方法名 */
	private String methodName;
	
	@Event(type = View.OnClickListener.class, value = {R.id.titlebar_iv_back})
	private void onIvBackClick(View view) {
		finish();
	}

	@Override
	public void initView() {
		mTvTitleName.setText(getResources().getString(R.string.officialnotice));
		
		// Tells RecyclerView that changes to the adapter's items do not change the view's own
		// size, so it can skip a full relayout on updates.
		mRvList.setHasFixedSize(true);
		
		mRvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mBeans = new ArrayList<>();
		TopicBean topicBean = new TopicBean();
		topicBean.setId("1");
		// The topic name and the content carry the same welcome text, so the adapter shows
		// identical strings for whichever field it uses.
		topicBean.setTopicName("欢迎你，正式加入快玩！快来一起玩游戏，聊话题，和朋友燥起来！");
		topicBean.setContent("欢迎你，正式加入快玩！快来一起玩游戏，聊话题，和朋友燥起来！");
		topicBean.setTime("2015-10-14 10:18:35");
		PlayerBean playerBean = new PlayerBean();
		playerBean.setId("1");
		playerBean.setIcon("");
		playerBean.setName("快玩小助手");
		// The notice's sender is attached as a PlayerBean, which the adapter can read name and
		// icon from.
		topicBean.setPlayer(playerBean);
		mBeans.add(topicBean);
		// The adapter is created once with the local list; later changes to mBeans would need the
		// adapter to be notified.
		mRvList.setAdapter(new OfficialNoticeAdapter(mBeans));
	}

	@Override
	public void setListener() {
		
	}
}
