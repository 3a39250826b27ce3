/*
 * Shows a topic's replies in a RecyclerView. Position 0 is the original post, with avatar, time,
 * text and up to nine preview images, and every later position is a reply row with a reply button.
 * getItemViewType returns the position itself, onCreateViewHolder maps type 0 to the top layout
 * and every other type to the reply layout, and onBindViewHolder branches on position 0 the same
 * way. Tapping a preview opens the image browser at that image's index, read from the tag stored
 * on the view during binding. Tapping reply checks login state, then prefills the owning
 * TopicReplyActivity's input and records the reply target there and in MyApplication.
 */
package com.ixviza.h5game.adapter;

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
import com.ixviza.h5game.entity.TopicReplyBean;
import com.ixviza.h5game.ui.ImagesBrowseActivity;
import com.ixviza.h5game.ui.LoginActivity;
import com.ixviza.h5game.ui.TopicReplyActivity;
import com.ixviza.h5game.util.CommonUtils;
import com.ixviza.h5game.util.MyApplication;
import com.ixviza.h5game.widet.CircularImage;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class TopicReplyAdapter extends RecyclerView.Adapter {
    /**
     * Typed as the concrete activity because reply clicks call its showEtSendInput and
     * setmParentBodyId.
     */
    private TopicReplyActivity mActivity;
    private List<TopicReplyBean> mBeans;
    /**
     * Shared by avatars and previews. It stretches each image to its view's exact size.
     */
    private ImageOptions options;

    public TopicReplyAdapter(TopicReplyActivity activity, List<TopicReplyBean> beans){
        mActivity = activity;
        mBeans = beans;
        options = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY).build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView;
        RecyclerView.ViewHolder holder;
        // Only position 0 yields type 0. Every other position is its own distinct type that still
        // gets the reply layout, so the recycled pool never hands a reply holder from one position
        // to another.
        if (viewType == 0) {
            contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic_reply_top, null);
            holder = new TopicReplyTopViewHodler(contentView);
        } else {
            contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic_reply_one, null);
            holder = new TopicReplyOneViewHodler(contentView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TopicReplyBean bean = mBeans.get(position);
        // Testing the position instead of the view type works because getItemViewType returns the
        // position unchanged.
        if (position == 0) {
            final TopicReplyTopViewHodler topViewHodler = (TopicReplyTopViewHodler) holder;
            // Icons that already start with http are used as full URLs, and anything else is
            // treated as a path under the resource host. getIcon must not return null here.
            if(bean.getPlayer().getIcon().startsWith("http")){
                x.image().bind(topViewHodler.mHeadCiAvatar, bean.getPlayer().getIcon(), options);
            }else{

                x.image().bind(topViewHodler.mHeadCiAvatar, "http://res.gamehub.example//" + bean.getPlayer().getIcon(), options);
            }
            topViewHodler.mHeadTvUsername.setText(bean.getPlayer().getName());
            // Trims the time text. For example, a 19-character string keeps characters 5 through
            // 15, dropping the first five and the last three. A string shorter than eight
            // characters makes substring throw.
            topViewHodler.mHeadTvTime.setText(bean.getTime().substring(5, bean.getTime().length() - 3));
            // The content view is only ever made visible here, so its hidden state for an empty
            // reply has to come from the layout.
            if (!CommonUtils.isEmpty(bean.getReply())) {
                topViewHodler.mHeadTvContent.setVisibility(View.VISIBLE);
                topViewHodler.mHeadTvContent.setText(bean.getReply());
            }
            // Only the first nine previews get a slot, and any further entries fall through the
            // if-chain unshown. Each slot stores its index as a tag so the browse listener can
            // pass the tapped position on; tapping the third image sends index 2.
            if (bean.getPreview() != null && bean.getPreview().size() > 0) {
                topViewHodler.mHeadRlPic.setVisibility(View.VISIBLE);
                for (int i = 0; i < bean.getPreview().size(); i++) {
                    if (i == 0) {
                        topViewHodler.mHeadIvPreview1.setVisibility(View.VISIBLE);
                        x.image().bind(topViewHodler.mHeadIvPreview1, "http://res.gamehub.example//" + bean.getPreview().get(i).getResUrl(), options);
                        topViewHodler.mHeadIvPreview1.setTag(i);
                        topViewHodler.mHeadIvPreview1.setOnClickListener(new ImagesBrowseOnClickListener(bean));
                    } else if (i == 1) {
                        topViewHodler.mHeadIvPreview2.setVisibility(View.VISIBLE);
                        x.image().bind(topViewHodler.mHeadIvPreview2, "http://res.gamehub.example//" + bean.getPreview().get(i).getResUrl(), options);
                        topViewHodler.mHeadIvPreview2.setTag(i);
                        topViewHodler.mHeadIvPreview2.setOnClickListener(new ImagesBrowseOnClickListener(bean));
                    } else if (i == 2) {
                        topViewHodler.mHeadIvPreview3.setVisibility(View.VISIBLE);
                        x.image().bind(topViewHodler.mHeadIvPreview3, "http://res.gamehub.example//" + bean.getPreview().get(i).getResUrl(), options);
                        topViewHodler.mHeadIvPreview3.setTag(i);
                        topViewHodler.mHeadIvPreview3.setOnClickListener(new ImagesBrowseOnClickListener(bean));
                    } else if (i == 3) {
                        topViewHodler.mHeadIvPreview4.setVisibility(View.VISIBLE);
                        x.image().bind(topViewHodler.mHeadIvPreview4, "http://res.gamehub.example//" + bean.getPreview().get(i).getResUrl(), options);
                        topViewHodler.mHeadIvPreview4.setTag(i);
                        topViewHodler.mHeadIvPreview4.setOnClickListener(new ImagesBrowseOnClickListener(bean));
                    } else if (i == 4) {
                        topViewHodler.mHeadIvPreview5.setVisibility(View.VISIBLE);
                        x.image().bind(topViewHodler.mHeadIvPreview5, "http://res.gamehub.example//" + bean.getPreview().get(i).getResUrl(), options);
                        topViewHodler.mHeadIvPreview5.setTag(i);
                        topViewHodler.mHeadIvPreview5.setOnClickListener(new ImagesBrowseOnClickListener(bean));
                    } else if (i == 5) {
                        topViewHodler.mHeadIvPreview6.setVisibility(View.VISIBLE);
                        x.image().bind(topViewHodler.mHeadIvPreview6, "http://res.gamehub.example//" + bean.getPreview().get(i).getResUrl(), options);
                        topViewHodler.mHeadIvPreview6.setTag(i);
                        topViewHodler.mHeadIvPreview6.setOnClickListener(new ImagesBrowseOnClickListener(bean));
                    } else if (i == 6) {
                        topViewHodler.mHeadIvPreview7.setVisibility(View.VISIBLE);
                        x.image().bind(topViewHodler.mHeadIvPreview7, "http://res.gamehub.example//" + bean.getPreview().get(i).getResUrl(), options);
                        topViewHodler.mHeadIvPreview7.setTag(i);
                        topViewHodler.mHeadIvPreview7.setOnClickListener(new ImagesBrowseOnClickListener(bean));
                    } else if (i == 7) {
                        topViewHodler.mHeadIvPreview8.setVisibility(View.VISIBLE);
                        x.image().bind(topViewHodler.mHeadIvPreview8, "http://res.gamehub.example//" + bean.getPreview().get(i).getResUrl(), options);
                        topViewHodler.mHeadIvPreview8.setTag(i);
                        topViewHodler.mHeadIvPreview8.setOnClickListener(new ImagesBrowseOnClickListener(bean));
                    } else if (i == 8) {
                        topViewHodler.mHeadIvPreview9.setVisibility(View.VISIBLE);
                        x.image().bind(topViewHodler.mHeadIvPreview9, "http://res.gamehub.example//" + bean.getPreview().get(i).getResUrl(), options);
                        topViewHodler.mHeadIvPreview9.setTag(i);
                        topViewHodler.mHeadIvPreview9.setOnClickListener(new ImagesBrowseOnClickListener(bean));
                    }
                }
            }
            // The hint view shows only when the post is the sole entry, meaning there are no
            // replies yet.
            if (mBeans.size() == 1) {
                topViewHodler.mHeadTvShafa.setVisibility(View.VISIBLE);
            } else {
                topViewHodler.mHeadTvShafa.setVisibility(View.GONE);
            }
        } else {
            TopicReplyOneViewHodler oneViewHodler = (TopicReplyOneViewHodler) holder;
            if(bean.getPlayer().getIcon().startsWith("http")){
                x.image().bind(oneViewHodler.mBodyCiAvatar, bean.getPlayer().getIcon(), options);
            }else{

                x.image().bind(oneViewHodler.mBodyCiAvatar, "http://res.gamehub.example//" + bean.getPlayer().getIcon(), options);
            }
            oneViewHodler.mBodyTvUsername.setText(bean.getPlayer().getName());
            // Uses the same trim as the header: it drops the first five and last three characters
            // and needs at least eight.
            oneViewHodler.mBodyTvTime.setText(bean.getTime().substring(5, bean.getTime().length() - 3));
            oneViewHodler.mBodyTvContent.setText(bean.getReply());
            oneViewHodler.mBodyTvReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login state is read from the application at click time, not at bind time.
                    if (MyApplication.isLogin()) {
                        // Compares the logged-in player's id with the reply author's id, so
                        // playerBean and its id must be non-null while logged in.
                        if (MyApplication.playerBean.getId().equals(bean.getPlayer().getId())) {
                            CommonUtils.customShortToast(mActivity, "不能回复自己哦", false);
                        } else {

                            // The length later saved is 3 plus the name length plus 1 for the
                            // full-width colon. A 4-character name gives 8.
                            String replyPrefix = "回复 " + bean.getPlayer().getName() + "：";
                            mActivity.showEtSendInput(replyPrefix);
                            // Stores the prefix length in the application state.
                            MyApplication.saveFontCount(replyPrefix.length());
                            // Records the replied-to player's id in the activity as the parent for
                            // the next send.
                            mActivity.setmParentBodyId(bean.getPlayer().getId());
                        }

                    } else {
                        // When not logged in, the reply input is left untouched. The user sees a
                        // toast and LoginActivity is started.
                        CommonUtils.customShortToast(mActivity, "登陆后才能回复", false);

                        Intent intent = new Intent(mActivity, LoginActivity.class);
                        mActivity.startActivity(intent);
                    }
                }
            });

        }
    }



    @Override
    public int getItemCount() {
        return mBeans.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type. onCreateViewHolder only distinguishes 0 from the
        // rest.
        return position;
    }

    /**
     * Holds the post header views, including nine fixed preview slots that onBindViewHolder fills
     * in list order.
     */
    private class TopicReplyTopViewHodler extends RecyclerView.ViewHolder {
        public CircularImage mHeadCiAvatar;
        public TextView mHeadTvUsername;
        public TextView mHeadTvTime;
        public RelativeLayout mHeadRlPic;
        public ImageView mHeadIvPreview1;
        public ImageView mHeadIvPreview2;
        public ImageView mHeadIvPreview3;
        public ImageView mHeadIvPreview4;
        public ImageView mHeadIvPreview5;
        public ImageView mHeadIvPreview6;
        public ImageView mHeadIvPreview7;
        public ImageView mHeadIvPreview8;
        public ImageView mHeadIvPreview9;
        public TextView mHeadTvContent;
        public TextView mHeadTvShafa;

        public TopicReplyTopViewHodler(View itemview) {
            super(itemview);
            mHeadCiAvatar = (CircularImage) itemview.findViewById(R.id.topic_reply_head_ci_avatar);
            mHeadTvUsername = (TextView) itemview.findViewById(R.id.topic_reply_head_tv_username);
            mHeadTvTime = (TextView) itemview.findViewById(R.id.topic_reply_head_tv_time);
            mHeadRlPic = (RelativeLayout) itemview.findViewById(R.id.topic_reply_head_rl_pic);
            mHeadIvPreview1 = (ImageView) itemview.findViewById(R.id.topic_reply_head_iv_preview1);
            mHeadIvPreview2 = (ImageView) itemview.findViewById(R.id.topic_reply_head_iv_preview2);
            mHeadIvPreview3 = (ImageView) itemview.findViewById(R.id.topic_reply_head_iv_preview3);

            mHeadIvPreview4 = (ImageView) itemview.findViewById(R.id.topic_reply_head_iv_preview4);
            mHeadIvPreview5 = (ImageView) itemview.findViewById(R.id.topic_reply_head_iv_preview5);
            mHeadIvPreview6 = (ImageView) itemview.findViewById(R.id.topic_reply_head_iv_preview6);

            mHeadIvPreview7 = (ImageView) itemview.findViewById(R.id.topic_reply_head_iv_preview7);
            mHeadIvPreview8 = (ImageView) itemview.findViewById(R.id.topic_reply_head_iv_preview8);
            mHeadIvPreview9 = (ImageView) itemview.findViewById(R.id.topic_reply_head_iv_preview9);
            mHeadTvContent = (TextView) itemview.findViewById(R.id.topic_reply_head_tv_content);
            mHeadTvShafa = (TextView) itemview.findViewById(R.id.topicreply_tv_shafa);
            // A clickable view consumes touches on its own area, so taps on the hint do not pass
            // to the views beneath it.
            mHeadTvShafa.setClickable(true);
        }
    }

    private class TopicReplyOneViewHodler extends RecyclerView.ViewHolder {
        public CircularImage mBodyCiAvatar;
        public TextView mBodyTvUsername;
        public TextView mBodyTvTime;
        public TextView mBodyTvContent;
        public TextView mBodyTvReply;

        public TopicReplyOneViewHodler(View itemview) {
            super(itemview);
            mBodyCiAvatar = (CircularImage) itemview.findViewById(R.id.topic_reply_body_ci_avatar);
            mBodyTvUsername = (TextView) itemview.findViewById(R.id.topic_reply_body_tv_username);
            mBodyTvTime = (TextView) itemview.findViewById(R.id.topic_reply_body_tv_time);
            mBodyTvContent = (TextView) itemview.findViewById(R.id.topic_reply_body_tv_content);
            mBodyTvReply = (TextView) itemview.findViewById(R.id.topic_reply_body_tv_reply);
        }
    }

    /**
     * Made once per preview slot but holds the whole bean, so the browser gets every preview URL
     * along with the tapped index.
     */
    private class ImagesBrowseOnClickListener implements View.OnClickListener {
        private TopicReplyBean bean;

        public ImagesBrowseOnClickListener(TopicReplyBean bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            // The tag was set to an Integer index during binding. Unboxing fails on a clicked view
            // that has no such tag.
            bundle.putInt(ImagesBrowseActivity.CURRENT_PIC, (int) v.getTag());
            ArrayList<String> imageUrls = new ArrayList<>();
            for (int i = 0; i < bean.getPreview().size(); i++) {
                // In the same order as the tags, so current_pic indexes into this list.
                imageUrls.add("http://res.gamehub.example//" + bean.getPreview().get(i).getResUrl());
            }
            bundle.putStringArrayList(ImagesBrowseActivity.IMAGEURLS, imageUrls);
            Intent intent = new Intent(mActivity, ImagesBrowseActivity.class);
            intent.putExtras(bundle);
            mActivity.startActivity(intent);
        }
    }

}
