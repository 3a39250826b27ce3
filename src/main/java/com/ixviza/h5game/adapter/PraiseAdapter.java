/*
 * Shows praise notifications, one row per TopicBean: the praising player's avatar, a sentence
 * naming that player and the topic, and a trimmed time string. Tapping a row opens the topic reply
 * screen for the praised floor, passing the topic id, the floor and the current player's id.
 */
package com.ixviza.h5game.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixviza.h5game.R;
import com.ixviza.h5game.entity.TopicBean;
import com.ixviza.h5game.ui.TopicReplyActivity;
import com.ixviza.h5game.util.MyApplication;
import com.ixviza.h5game.widet.CircularImage;

import java.util.List;

import org.xutils.x;

public class PraiseAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<TopicBean> mBeans;

    public PraiseAdapter(Context context, List<TopicBean> beans) {
        this.mContext = context;
        this.mBeans = beans;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_praise, null);
        PraiseViewHolder praiseViewHolder = new PraiseViewHolder(contentView);
        return praiseViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PraiseViewHolder viewHolder = (PraiseViewHolder) holder;
        TopicBean replyBean = mBeans.get(position);
        // Icons starting with "http" are used as-is, and others are joined to the CDN prefix.
        if (replyBean.getPlayer().getIcon().startsWith("http")) {
            x.image().bind(viewHolder.ciAvatar, replyBean.getPlayer().getIcon());
        } else {
            x.image().bind(viewHolder.ciAvatar, "http://cdn.example//" + replyBean.getPlayer().getIcon());
        }
        viewHolder.tvContent.setText(replyBean.getPlayer().getName() + "在" + replyBean.getTopicName() + "中赞了你");
        // Drops the first five and last three characters of the time: a 19-character string keeps
        // indices 5 to 15, which is 11 characters; an 8-character string gives an empty label, and
        // anything shorter makes substring throw.
        viewHolder.tvTime.setText(replyBean.getTime().substring(5, replyBean.getTime().length() - 3));
        // A new listener per bind captures this row's topic id and floor, so a recycled row never
        // keeps an earlier row's target.
        viewHolder.rlRoot.setOnClickListener(new CommentOnClickListener(replyBean.getTopicId(), replyBean.getFloor()));
    }

    @Override
    public int getItemCount() {
        return mBeans.size();
    }

    /**
     * Holds the row's root, avatar and two text views, looked up once per inflated row.
     */
    private class PraiseViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rlRoot;
        public CircularImage ciAvatar;
        public TextView tvContent, tvTime;

        public PraiseViewHolder(View itemview) {
            super(itemview);
            rlRoot = (RelativeLayout) itemview.findViewById(R.id.item_praise_rv);
            ciAvatar = (CircularImage) itemview.findViewById(R.id.item_praise_portrait);
            tvContent = (TextView) itemview.findViewById(R.id.item_praise_context);
            tvTime = (TextView) itemview.findViewById(R.id.item_praise_time);
        }
    }

    private class CommentOnClickListener implements View.OnClickListener {
        private String id;
        private String floor;

        public CommentOnClickListener(String pid, String pfloor) {
            this.id = pid;
            this.floor = pfloor;
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(mContext, TopicReplyActivity.class);
            bundle.putString("topicId", id);
            bundle.putString("floor", floor);
            // The player id is read when the row is tapped, not when it was bound.
            bundle.putString("playerId", MyApplication.playerBean.getId());
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }
}
