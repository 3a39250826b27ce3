/*
 * Shows a list of comments as rows built from item_mytopic, one TopicBean per row. Each row shows
 * the author's avatar and name, a shortened timestamp, the reply text when it is not empty, and up
 * to nine preview images. Tapping a row opens TopicReplyActivity. It passes the topic id, the
 * floor, the comment author's player id as "parentId", and the id of the player held in
 * MyApplication.playerBean when the tap happens. One ImageOptions instance is built in the
 * constructor and shared by the avatar and every preview image.
 */
package com.ixviza.h5game.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixviza.h5game.R;
import com.ixviza.h5game.entity.TopicBean;
import com.ixviza.h5game.ui.TopicReplyActivity;
import com.ixviza.h5game.util.CommonUtils;
import com.ixviza.h5game.util.MyApplication;
import com.ixviza.h5game.widet.CircularImage;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 我的评论
 */
public class MyTopicAdapter extends RecyclerView.Adapter {


    private Context mContext;
    private List<TopicBean> mBeans;
    /**
     * Built once per adapter and reused on every bind; FIT_XY stretches each image to fill its
     * view, ignoring aspect ratio.
     */
    private ImageOptions options;

    public MyTopicAdapter( Context context, List<TopicBean> beans) {
        mContext = context;
        mBeans = beans;
        options = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mytopic, null);
        return new MyTopicViewHodler(contentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyTopicViewHodler viewHodler = (MyTopicViewHodler) holder;
        // The bean's player, time and preview list are dereferenced without checks, so each must
        // be non-null for the row to bind.
        TopicBean replyBean = mBeans.get(position);

        x.image().bind(viewHodler.bodyCiAvatar, "http://cdn.example//" + replyBean.getPlayer().getIcon(), options);
        viewHodler.bodyTvUserName.setText(replyBean.getPlayer().getName());
        // Drops the first five and the last three characters of the time string. For example, for
        // a 19-character string, substring(5, 16) keeps indices 5 through 15. A string shorter
        // than 8 characters makes the end index fall below 5, and substring throws.
        viewHodler.bodyTvTime.setText(replyBean.getTime().substring(5,replyBean.getTime().length() - 3));



        // An empty reply uses GONE rather than INVISIBLE, so the text view takes no space in the
        // row.
        if (!CommonUtils.isEmpty(replyBean.getReply())) {
            viewHodler.bodyTvContent.setVisibility(View.VISIBLE);
            viewHodler.bodyTvContent.setText(replyBean.getReply());
        } else {
            viewHodler.bodyTvContent.setVisibility(View.GONE);
        }

        // Rows are recycled, so every picture slot is hidden before this item's previews are
        // applied. Without this reset, a row with fewer pictures would still show images left over
        // from a previous item.
        viewHodler.bodyRlPic.setVisibility(View.GONE);
        viewHodler.bodyIvPreview1.setVisibility(View.GONE);
        viewHodler.bodyIvPreview2.setVisibility(View.GONE);
        viewHodler.bodyIvPreview3.setVisibility(View.GONE);
        viewHodler.bodyIvPreview4.setVisibility(View.GONE);
        viewHodler.bodyIvPreview5.setVisibility(View.GONE);
        viewHodler.bodyIvPreview6.setVisibility(View.GONE);
        viewHodler.bodyIvPreview7.setVisibility(View.GONE);
        viewHodler.bodyIvPreview8.setVisibility(View.GONE);
        viewHodler.bodyIvPreview9.setVisibility(View.GONE);

        // Only indices 0 to 8 match a branch, so at most nine previews are shown and any tenth or
        // later one is skipped. For example, with 3 previews, slots 1 to 3 are shown and loaded,
        // and slots 4 to 9 stay hidden from the reset above.
        if (replyBean.getPreview().size() > 0) {
            viewHodler.bodyRlPic.setVisibility(View.VISIBLE);
            for (int i = 0; i < replyBean.getPreview().size(); i++) {
                if (i == 0) {
                    viewHodler.bodyIvPreview1.setVisibility(View.VISIBLE);
                    x.image().bind(viewHodler.bodyIvPreview1, "http://cdn.example//" + replyBean.getPreview().get(i).getResUrl(), options);
                } else if (i == 1) {
                    viewHodler.bodyIvPreview2.setVisibility(View.VISIBLE);
                    x.image().bind(viewHodler.bodyIvPreview2, "http://cdn.example//" + replyBean.getPreview().get(i).getResUrl(), options);
                } else if (i == 2) {
                    viewHodler.bodyIvPreview3.setVisibility(View.VISIBLE);
                    x.image().bind(viewHodler.bodyIvPreview3, "http://cdn.example//" + replyBean.getPreview().get(i).getResUrl(), options);
                } else if (i == 3) {
                    viewHodler.bodyIvPreview4.setVisibility(View.VISIBLE);
                    x.image().bind(viewHodler.bodyIvPreview4, "http://cdn.example//" + replyBean.getPreview().get(i).getResUrl(), options);
                }else if (i == 4) {
                    viewHodler.bodyIvPreview5.setVisibility(View.VISIBLE);
                    x.image().bind(viewHodler.bodyIvPreview5, "http://cdn.example//" + replyBean.getPreview().get(i).getResUrl(), options);
                }else if (i == 5) {
                    viewHodler.bodyIvPreview6.setVisibility(View.VISIBLE);
                    x.image().bind(viewHodler.bodyIvPreview6, "http://cdn.example//" + replyBean.getPreview().get(i).getResUrl(), options);
                }else if (i == 6) {
                    viewHodler.bodyIvPreview7.setVisibility(View.VISIBLE);
                    x.image().bind(viewHodler.bodyIvPreview7, "http://cdn.example//" + replyBean.getPreview().get(i).getResUrl(), options);
                }else if (i == 7) {
                    viewHodler.bodyIvPreview8.setVisibility(View.VISIBLE);
                    x.image().bind(viewHodler.bodyIvPreview8, "http://cdn.example//" + replyBean.getPreview().get(i).getResUrl(), options);
                }else if(i == 8){
                    viewHodler.bodyIvPreview9.setVisibility(View.VISIBLE);
                    x.image().bind(viewHodler.bodyIvPreview9, "http://cdn.example//" + replyBean.getPreview().get(i).getResUrl(), options);
                }
            }
        }
        // A fresh listener is made on each bind and carries this row's topic id, floor and author
        // id, so a recycled row never opens the previous item's thread.
        viewHodler.bodyRlRoot.setOnClickListener(new CommentOnClickListener(replyBean.getTopicId(),replyBean.getFloor(),replyBean.getPlayer().getId()));



    }

    /**
     * Holds the values captured at bind time so the click handler can build the TopicReplyActivity
     * extras without going back to the list.
     */
    private class CommentOnClickListener implements View.OnClickListener {

        private String id;
        private String floor;
        private String parentId;

        public CommentOnClickListener(String pid,String pfloor,String pParentId) {
            id = pid;
            floor = pfloor;
            parentId = pParentId;
        }

        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(mContext, TopicReplyActivity.class);
            bundle.putString("topicId", id);
            bundle.putString("floor", floor);
            // Read when the tap happens, not when the row is bound. MyApplication.playerBean must
            // be set by then, or this line throws a NullPointerException.
            bundle.putString("playerId", MyApplication.playerBean.getId());
            // The parentId passed here is the comment author's player id, which the constructor
            // received from the bean.
            bundle.putString("parentId",parentId);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }
    @Override
    public int getItemCount() {
        return mBeans.size();
    }

    /**
     * Caches the row's avatar, name, time, content, picture container and the nine fixed preview
     * slots that onBindViewHolder fills by index.
     */
    private class MyTopicViewHodler extends RecyclerView.ViewHolder {

        public RelativeLayout bodyRlRoot;
        public CircularImage bodyCiAvatar;
        public TextView bodyTvUserName;
        public TextView bodyTvTime; //评论时间
        public RelativeLayout bodyRlPic; //图片布局
        public ImageView bodyIvPreview1;
        public ImageView bodyIvPreview2;
        public ImageView bodyIvPreview3;
        public ImageView bodyIvPreview4;
        public ImageView bodyIvPreview5;
        public ImageView bodyIvPreview6;
        public ImageView bodyIvPreview7;
        public ImageView bodyIvPreview8;
        public ImageView bodyIvPreview9;
        public TextView bodyTvContent;

        public MyTopicViewHodler(View itemview) {
            super(itemview);

            //主评论
            bodyRlRoot = (RelativeLayout) itemview.findViewById(R.id.topic_content_body_layout);
            bodyCiAvatar = (CircularImage) itemview.findViewById(R.id.topic_content_body_ci_avatar);
            bodyTvUserName = (TextView) itemview.findViewById(R.id.topic_content_body_tv_username);
            bodyTvTime = (TextView) itemview.findViewById(R.id.topic_content_body_tv_time);
            bodyRlPic = (RelativeLayout) itemview.findViewById(R.id.topic_content_body_rl_pic);
            bodyIvPreview1 = (ImageView) itemview.findViewById(R.id.topic_content_body_iv_preview1);
            bodyIvPreview2 = (ImageView) itemview.findViewById(R.id.topic_content_body_iv_preview2);
            bodyIvPreview3 = (ImageView) itemview.findViewById(R.id.topic_content_body_iv_preview3);
            bodyIvPreview4 = (ImageView) itemview.findViewById(R.id.topic_content_body_iv_preview4);
            bodyIvPreview5 = (ImageView) itemview.findViewById(R.id.topic_content_body_iv_preview5);
            bodyIvPreview6 = (ImageView) itemview.findViewById(R.id.topic_content_body_iv_preview6);
            bodyIvPreview7 = (ImageView) itemview.findViewById(R.id.topic_content_body_iv_preview7);
            bodyIvPreview8 = (ImageView) itemview.findViewById(R.id.topic_content_body_iv_preview8);
            bodyIvPreview9 = (ImageView) itemview.findViewById(R.id.topic_content_body_iv_preview9);
            bodyTvContent = (TextView) itemview.findViewById(R.id.topic_content_body_tv_content);
        }
    }
}
