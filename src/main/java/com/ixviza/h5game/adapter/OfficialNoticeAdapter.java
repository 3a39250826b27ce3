/*
 * Shows official notices as rows built from item_officialnotice, one TopicBean per row, with no
 * click handling. Every row shows the same fixed avatar image, and the author name, topic name and
 * a shortened timestamp come from the bean.
 */
package com.ixviza.h5game.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixviza.h5game.R;
import com.ixviza.h5game.entity.TopicBean;
import com.ixviza.h5game.widet.CircularImage;

import java.util.List;

import org.xutils.x;

public class OfficialNoticeAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference; the caller must notify the adapter after changing it.
     */
    private List<TopicBean> mBeans;

    public OfficialNoticeAdapter(List<TopicBean> beans) {
            mBeans = beans;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_officialnotice, null);
        return new OfficialNoticeViewHodler(contentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OfficialNoticeViewHodler viewHodler = (OfficialNoticeViewHodler) holder;
        TopicBean replyBean = mBeans.get(position);
        // The avatar ignores the bean and always loads one fixed icon path under the CDN prefix,
        // so every notice shows the same picture.
        x.image().bind(viewHodler.ciAvatar, "http://cdn.example//" + "uploads/picture/icon.jpg");
        viewHodler.tvName.setText(replyBean.getPlayer().getName());
        // The content line shows the topic's name, not any reply text.
        viewHodler.tvContent.setText(replyBean.getTopicName());
        // This trims the time the same way MyTopicAdapter does: the first five and last three
        // characters are dropped, and a string shorter than 8 characters makes substring throw.
        viewHodler.tvTime.setText(replyBean.getTime().substring(5,replyBean.getTime().length() - 3));
    }

    @Override
    public int getItemCount() {
        return mBeans.size();
    }


    /**
     * Looks up the row's views once per inflated row.
     */
    private class OfficialNoticeViewHodler extends RecyclerView.ViewHolder {
        public RelativeLayout rlRoot;
        public CircularImage ciAvatar;
        public TextView tvName;
        public TextView tvContent;
        public TextView tvTime;

        public OfficialNoticeViewHodler(View itemview) {
            super(itemview);
            rlRoot = (RelativeLayout) itemview.findViewById(R.id.officialnotice_item_rv);
            ciAvatar = (CircularImage) itemview.findViewById(R.id.officialnotice_item_portrait);
            tvName= (TextView) itemview.findViewById(R.id.officialnotice_item_name);
            tvContent = (TextView) itemview.findViewById(R.id.officialnotice_item_context);
            tvTime = (TextView) itemview.findViewById(R.id.officialnotice_item_time);
        }
    }
}
