/*
 * Shows a list of reply notifications, each row with the replier's avatar, a sentence naming the
 * replier and the topic, and a shortened timestamp. onCreateViewHolder inflates the row layout,
 * and CommentViewHolder looks up its views once. onBindViewHolder then fills those views from the
 * TopicBean at that position. Tapping a row opens TopicReplyActivity for that reply's topic and
 * floor, and passes the current player's id from MyApplication.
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

public class CommentAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Stored as passed, not copied, so getItemCount and binding see later changes the caller makes
     * to this list.
     */
    private List<TopicBean> mBeans;

    public CommentAdapter(Context context, List<TopicBean> beans) {
        mContext = context;
        mBeans = beans;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, null);
        CommentViewHolder commentHolder = new CommentViewHolder(contentView);
        return commentHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommentViewHolder viewHolder = (CommentViewHolder) holder;
        TopicBean replyBean = mBeans.get(position);
        // Absolute icon URLs are used as they are, relative ones are resolved against the server
        if (replyBean.getPlayer().getIcon().startsWith("http")) {
            // A value beginning with https also passes the http prefix check, so it is used as it
            // is.
            x.image().bind(viewHolder.ciAvatar, replyBean.getPlayer().getIcon());
        } else {
            x.image().bind(viewHolder.ciAvatar, "http://h5.example//" + replyBean.getPlayer().getIcon());
        }
        viewHolder.tvContent.setText(replyBean.getPlayer().getName() + "在"
                + replyBean.getTopicName() + "中回复了你");
        // Drops the year prefix and the seconds suffix of the timestamp
        viewHolder.tvTime.setText(replyBean.getTime().substring(5, replyBean.getTime().length() - 3));
        // A new listener is made on every bind, so a recycled holder always carries the topic id
        // and floor of the item it now shows.
        viewHolder.rlRoot.setOnClickListener(new CommentOnClickListener(replyBean.getTopicId(), replyBean.getFloor()));
    }

    @Override
    public int getItemCount() {
        return mBeans.size();
    }

    /**
     * Holds the four row views, looked up once per inflated layout so that rebinding does no view
     * searches.
     */
    private class CommentViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rlRoot;
        public CircularImage ciAvatar;
        public TextView tvContent;
        public TextView tvTime;

        public CommentViewHolder(View itemview) {
            super(itemview);
            rlRoot = itemview.findViewById(R.id.item_comment_rv);
            ciAvatar = itemview.findViewById(R.id.item_comment_portrait);
            tvContent = itemview.findViewById(R.id.item_comment_context);
            tvTime = itemview.findViewById(R.id.item_comment_time);
        }
    }

    private class CommentOnClickListener implements View.OnClickListener {
        private String id;
        private String floor;

        public CommentOnClickListener(String pid, String pfloor) {
            id = pid;
            floor = pfloor;
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(mContext, TopicReplyActivity.class);
            bundle.putString("topicId", id);
            bundle.putString("floor", floor);
            // The player id is read from MyApplication when the row is tapped, not when it is
            // bound, so it reflects whoever is current at that moment.
            bundle.putString("playerId", MyApplication.playerBean.getId());
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }
}
