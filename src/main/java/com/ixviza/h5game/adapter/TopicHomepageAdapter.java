/*
 * Binds a list of topic beans to three RecyclerView row layouts, picked by each bean's numeric
 * type string, and opens the topic content screen when a row is tapped. getItemViewType parses the
 * type, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder parses it
 * again to fill images and text. Images load through the xUtils image binder with one shared
 * center-crop option. Each image URL is a fixed resource host prefix plus the preview's relative
 * path. Every bound row gets a click listener that carries the bean's id and type into the next
 * activity's extras.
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
import com.ixviza.h5game.ui.TopicConentActivity;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class TopicHomepageAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Held by reference and indexed directly by adapter position, so changes to this list appear
     * only after the owner notifies the adapter.
     */
    private List<TopicBean> mBeans;
    /**
     * Built once and reused for every image bind, so each picture is cropped to fill its view.
     */
    private ImageOptions options;

    public TopicHomepageAdapter(Context context, List<TopicBean> beans) {
        mContext = context;
        mBeans = beans;
        options = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView;
        RecyclerView.ViewHolder holder = null;

        // The view type is the bean's type string parsed as an int, so 1, 2 and 3 select the
        // banner, three-preview and text-plus-picture layouts. Inflating with a null parent means
        // the item root's layout params are not resolved against the RecyclerView.
        if (viewType == 1) {
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topichome_banner, null);
            holder = new TopicHomeBannerViewHodler(layoutView);
        } else if (viewType == 2) {
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topichome_one, null);
            holder = new TopicHomeOneViewHodler(layoutView);
        } else if (viewType == 3) {
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topichome_two, null);
            holder = new TopicHomeTwoViewHodler(layoutView);
        }
        return holder;
    }

    /**
     * Parses the type again and casts the holder on the assumption that it matches the viewType
     * this holder was created for.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TopicBean bean = mBeans.get(position);
        int type = Integer.parseInt(bean.getType());
        if (type == 1) {
            TopicHomeBannerViewHodler viewHodler = (TopicHomeBannerViewHodler) holder;
            // Banner rows show only the first preview, so a type 1 bean needs at least one preview
            // entry or get(0) throws.
            x.image().bind(viewHodler.mIvPic, "http://res.gamehub.example//" + bean.getPreview().get(0).getResUrl(), options);
            viewHodler.mTvName.setText(bean.getTopicName());
            // The listener captures id and type at bind time, so a recycled row gets a fresh
            // listener for its new bean on each bind.
            viewHodler.mRlRoot.setOnClickListener(new TopicConentClickListener(bean.getId(),bean.getType()));
        } else if (type == 2) {
            TopicHomeOneViewHodler viewHodler = (TopicHomeOneViewHodler) holder;
            viewHodler.mTvName.setText(bean.getTopicName());
            // Type 2 reads previews 0, 1 and 2, so such a bean needs at least three preview
            // entries.
            x.image().bind(viewHodler.mIvPreview1, "http://res.gamehub.example//" + bean.getPreview().get(0).getResUrl(), options);
            x.image().bind(viewHodler.mIvPreview2, "http://res.gamehub.example//" + bean.getPreview().get(1).getResUrl(), options);
            x.image().bind(viewHodler.mIvPreview3, "http://res.gamehub.example//" + bean.getPreview().get(2).getResUrl(), options);
            viewHodler.mRlRoot.setOnClickListener(new TopicConentClickListener(bean.getId(),bean.getType()));
        } else if (type == 3) {
            TopicHomeTwoViewHodler viewHodler = (TopicHomeTwoViewHodler) holder;
            viewHodler.mTvName.setText(bean.getTopicName());
            // Type 3 shows the topic's content text next to its first preview image.
            viewHodler.mTvContent.setText(bean.getContent());
            x.image().bind(viewHodler.mIvPic, "http://res.gamehub.example//" + bean.getPreview().get(0).getResUrl(), options);
            viewHodler.mRlRoot.setOnClickListener(new TopicConentClickListener(bean.getId(),bean.getType()));
        }


    }

    @Override
    public int getItemCount() {
        return mBeans.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A non-numeric type makes parseInt throw NumberFormatException. A value outside 1 to 3
        // matches none of the branches in onCreateViewHolder.
        return Integer.parseInt(mBeans.get(position).getType());
    }

    private class TopicHomeBannerViewHodler extends RecyclerView.ViewHolder {
        public RelativeLayout mRlRoot;
        public ImageView mIvPic;
        public TextView mTvName;

        public TopicHomeBannerViewHodler(View itemview) {
            super(itemview);
            mRlRoot = (RelativeLayout) itemview.findViewById(R.id.topic_homepage_banner_layout);
            mIvPic = (ImageView) itemview.findViewById(R.id.topic_homepage_banner_iv_pic);
            mTvName = (TextView) itemview.findViewById(R.id.topic_homepage_banner_tv_name);
        }
    }

    private class TopicHomeOneViewHodler extends RecyclerView.ViewHolder {
        public RelativeLayout mRlRoot;
        public TextView mTvName;
        public ImageView mIvPreview1;
        public ImageView mIvPreview2;
        public ImageView mIvPreview3;

        public TopicHomeOneViewHodler(View itemview) {
            super(itemview);
            mRlRoot = (RelativeLayout) itemview.findViewById(R.id.topic_homepage_one_layout);
            mTvName = (TextView) itemview.findViewById(R.id.topic_homepage_one_tv_name);
            mIvPreview1 = (ImageView) itemview.findViewById(R.id.topic_homepage_one_iv_preview1);
            mIvPreview2 = (ImageView) itemview.findViewById(R.id.topic_homepage_one_iv_preview2);
            mIvPreview3 = (ImageView) itemview.findViewById(R.id.topic_homepage_one_iv_preview3);
        }
    }

    private class TopicHomeTwoViewHodler extends RecyclerView.ViewHolder {
        public RelativeLayout mRlRoot;
        public ImageView mIvPic;
        public TextView mTvName;
        public TextView mTvContent;

        public TopicHomeTwoViewHodler(View itemview) {
            super(itemview);
            mRlRoot = (RelativeLayout) itemview.findViewById(R.id.topic_homepage_two_layout);
            mIvPic = (ImageView) itemview.findViewById(R.id.topic_homepage_two_iv_pic);
            mTvName = (TextView) itemview.findViewById(R.id.topic_homepage_two_tv_name);
            mTvContent = (TextView) itemview.findViewById(R.id.topic_homepage_two_tv_content);
        }
    }

    /**
     * Carries the tapped topic's id and type as strings. A new instance is made on every bind.
     */
    private class TopicConentClickListener implements View.OnClickListener {
        private String id;
        private String type;
        public TopicConentClickListener(String pId,String pType) {
            id=pId;
            type=pType;
        }

        @Override
        public void onClick(View v) {
            Intent i = new Intent(mContext, TopicConentActivity.class);
            Bundle bundle = new Bundle();
            // Concatenating with the empty string turns a null id or type into the text "null"
            // rather than a null extra.
            bundle.putString("topicid", "" + id);
            bundle.putString("topictype", "" + type);
            i.putExtras(bundle);
            mContext.startActivity(i);
        }

    }
}
