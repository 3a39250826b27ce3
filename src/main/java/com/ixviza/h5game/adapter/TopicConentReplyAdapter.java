/*
 * Feeds a RecyclerView that shows one topic followed by its replies, all drawn from a single list
 * of TopicBean in which index 0 is the topic and every later index is a reply. getItemViewType
 * returns the position itself, so onCreateViewHolder builds the topic holder only for type 0 and a
 * reply holder for every other type, and onBindViewHolder picks the same branch by testing
 * position 0. Binding fills in the text and up to nine preview images loaded through xUtils, then
 * attaches click listeners. Header previews open an image browser, a reply's praise area posts a
 * like toggle to the server, and a reply row opens the reply screen. After a successful response
 * the praise listener writes the new state and count back into the shared bean list, so later
 * rebinds show them.
 */
package com.ixviza.h5game.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixviza.h5game.R;
import com.ixviza.h5game.entity.TopicBean;
import com.ixviza.h5game.exception.ContentEmptyException;
import com.ixviza.h5game.exception.ServertReturnErrorException;
import com.ixviza.h5game.ui.ImagesBrowseActivity;
import com.ixviza.h5game.ui.LoginActivity;
import com.ixviza.h5game.ui.TopicReplyActivity;
import com.ixviza.h5game.util.CommonUtils;
import com.ixviza.h5game.util.JsonMapper;
import com.ixviza.h5game.util.MyApplication;
import com.ixviza.h5game.widet.CircularImage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * The adapter is unparameterised, so holders arrive as the base ViewHolder type and are cast in
 * onBindViewHolder according to position.
 */
public class TopicConentReplyAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Assigned by reference, not copied, so the caller's list and this adapter see the same beans.
     * Index 0 must hold the topic and the rest replies, and the praise listener edits these beans
     * in place.
     */
    private List<TopicBean> mBeans;
    /**
     * Center-crop options shared by every bind of a relative image path; the absolute-URL avatar
     * branch binds without them.
     */
    private ImageOptions options;
    private Gson mGson;

    public TopicConentReplyAdapter(Context pContext, List<TopicBean> pBeans){
        mContext = pContext;
        mBeans = pBeans;
        options = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
        mGson = new Gson();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        View contentView;
        // The view type equals the position, so only the first row gets the topic layout and every
        // other row gets the reply layout.
        if (viewType == 0) {
            // Inflating with a null parent means the root's layout_ attributes from the XML are
            // not applied to the item view.
            contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topicconent, null);
            holder = new TopicConentViewHodler(contentView);
        } else {
            contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topicreply, null);
            holder = new TopicReplyViewHodler(contentView);
        }
        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        TopicBean bean = mBeans.get(position);
        // This test must agree with the viewType test in onCreateViewHolder; both reduce to
        // position 0 because getItemViewType returns the position, so the casts below match the
        // holder that was built.
        if (position == 0){
            TopicConentViewHodler conentViewHodler = (TopicConentViewHodler)holder;
            conentViewHodler.headTvName.setText(bean.getTopicName());
            // Content is only switched to visible here, so when the topic has no content the view
            // keeps whatever visibility the layout gives it.
            if (!CommonUtils.isEmpty(bean.getContent())){
                conentViewHodler.headTvContent.setVisibility(View.VISIBLE);
                conentViewHodler.headTvContent.setText(bean.getContent());
            }
            // Each of the first nine previews goes to its own fixed ImageView; previews past the
            // ninth are not shown, though the browse listener still lists them. The tag stores the
            // index into the full preview list, so tapping the third thumbnail passes 2 to the
            // browser.
            for (int y = 0; y < bean.getPreview().size(); y++) {
                if(y == 0){
                    conentViewHodler.headIvPreview1.setVisibility(View.VISIBLE);
                    // Preview paths are relative, so the media server prefix is prepended before
                    // binding.
                    x.image().bind(conentViewHodler.headIvPreview1,"http://media.h5portal.example//"+bean.getPreview().get(y).getResUrl(),options);
                    conentViewHodler.headIvPreview1.setTag(y);
                    conentViewHodler.headIvPreview1.setOnClickListener(new ImagesBrowseOnClickListener(bean));
                } else if (y == 1){
                    conentViewHodler.headIvPreview2.setVisibility(View.VISIBLE);
                    x.image().bind(conentViewHodler.headIvPreview2,"http://media.h5portal.example//"+bean.getPreview().get(y).getResUrl(),options);
                    conentViewHodler.headIvPreview2.setTag(y);
                    conentViewHodler.headIvPreview2.setOnClickListener(new ImagesBrowseOnClickListener(bean));
                } else if (y == 2){
                    conentViewHodler.headIvPreview3.setVisibility(View.VISIBLE);
                    x.image().bind(conentViewHodler.headIvPreview3,"http://media.h5portal.example//"+bean.getPreview().get(y).getResUrl(),options);
                    conentViewHodler.headIvPreview3.setTag(y);
                    conentViewHodler.headIvPreview3.setOnClickListener(new ImagesBrowseOnClickListener(bean));
                } else if (y == 3){
                    conentViewHodler.headIvPreview4.setVisibility(View.VISIBLE);
                    x.image().bind(conentViewHodler.headIvPreview4,"http://media.h5portal.example//"+bean.getPreview().get(y).getResUrl(),options);
                    conentViewHodler.headIvPreview4.setTag(y);
                    conentViewHodler.headIvPreview4.setOnClickListener(new ImagesBrowseOnClickListener(bean));
                } else if (y == 4){
                    conentViewHodler.headIvPreview5.setVisibility(View.VISIBLE);
                    x.image().bind(conentViewHodler.headIvPreview5,"http://media.h5portal.example//"+bean.getPreview().get(y).getResUrl(),options);
                    conentViewHodler.headIvPreview5.setTag(y);
                    conentViewHodler.headIvPreview5.setOnClickListener(new ImagesBrowseOnClickListener(bean));
                } else if (y == 5){
                    conentViewHodler.headIvPreview6.setVisibility(View.VISIBLE);
                    x.image().bind(conentViewHodler.headIvPreview6,"http://media.h5portal.example//"+bean.getPreview().get(y).getResUrl(),options);
                    conentViewHodler.headIvPreview6.setTag(y);
                    conentViewHodler.headIvPreview6.setOnClickListener(new ImagesBrowseOnClickListener(bean));
                } else if (y == 6){
                    conentViewHodler.headIvPreview7.setVisibility(View.VISIBLE);
                    x.image().bind(conentViewHodler.headIvPreview7,"http://media.h5portal.example//"+bean.getPreview().get(y).getResUrl(),options);
                    conentViewHodler.headIvPreview7.setTag(y);
                    conentViewHodler.headIvPreview7.setOnClickListener(new ImagesBrowseOnClickListener(bean));
                } else if (y == 7){
                    conentViewHodler.headIvPreview8.setVisibility(View.VISIBLE);
                    x.image().bind(conentViewHodler.headIvPreview8,"http://media.h5portal.example//"+bean.getPreview().get(y).getResUrl(),options);
                    conentViewHodler.headIvPreview8.setTag(y);
                    conentViewHodler.headIvPreview8.setOnClickListener(new ImagesBrowseOnClickListener(bean));
                } else if (y == 8){
                    conentViewHodler.headIvPreview9.setVisibility(View.VISIBLE);
                    x.image().bind(conentViewHodler.headIvPreview9,"http://media.h5portal.example//"+bean.getPreview().get(y).getResUrl(),options);
                    conentViewHodler.headIvPreview9.setTag(y);
                    conentViewHodler.headIvPreview9.setOnClickListener(new ImagesBrowseOnClickListener(bean));
                }
            }
            // A list size of 1 means it holds only the topic and no replies, so the empty-replies
            // prompt is shown; with any replies it is hidden.
            if (mBeans.size() == 1){
                conentViewHodler.mHeadTvShafa.setVisibility(View.VISIBLE);
            }else{
                conentViewHodler.mHeadTvShafa.setVisibility(View.GONE);
            }
        }else{
            TopicReplyViewHodler replyViewHodler = (TopicReplyViewHodler)holder;
            // absolute avatar URLs are loaded as-is, relative ones are resolved against the server
            if (bean.getPlayer().getIcon().startsWith("http")) {
                x.image().bind(replyViewHodler.bodyCiAvatar, bean.getPlayer().getIcon());
            }else{
                x.image().bind(replyViewHodler.bodyCiAvatar, "http://media.h5portal.example//"+bean.getPlayer().getIcon(),options);
            }
            replyViewHodler.bodyTvUserName.setText(bean.getPlayer().getName());
            // Drops the first five and last three characters of the time string. For a
            // 19-character value this keeps indexes 5 through 15, eleven characters in all. The
            // string needs at least 8 characters, or substring throws.
            replyViewHodler.bodyTvTime.setText(bean.getTime().substring(5,bean.getTime().length() - 3));
            // Hidden before the emptiness check, so a rebind with an empty reply never shows text
            // from an earlier bind.
            replyViewHodler.bodyTvContent.setVisibility(View.GONE);
            if (!CommonUtils.isEmpty(bean.getReply())){
                replyViewHodler.bodyTvContent.setVisibility(View.VISIBLE);
                replyViewHodler.bodyTvContent.setText(bean.getReply());
            }

            // Only the exact string 1 counts as praised; empty, 0, null or any other value shows
            // the plain icon and gray text.
            if("1".equals(bean.getApproveStatus())){
                replyViewHodler.bodyTvPraise.setTextColor(ContextCompat.getColor(mContext,R.color.colorPrimary));
                replyViewHodler.bodyIvPraise.setImageResource(R.mipmap.icon_comment_praise_press);
            }else{
                replyViewHodler.bodyIvPraise.setImageResource(R.mipmap.icon_comment_praise);
                replyViewHodler.bodyTvPraise.setTextColor(ContextCompat.getColor(mContext, R.color.gray_font));
            }
            // All nine slots and their container are hidden first, so a rebind with fewer previews
            // leaves no image from an earlier bean visible.
            replyViewHodler.bodyRlPic.setVisibility(View.GONE);
            replyViewHodler.bodyIvPreview1.setVisibility(View.GONE);
            replyViewHodler.bodyIvPreview2.setVisibility(View.GONE);
            replyViewHodler.bodyIvPreview3.setVisibility(View.GONE);
            replyViewHodler.bodyIvPreview4.setVisibility(View.GONE);
            replyViewHodler.bodyIvPreview5.setVisibility(View.GONE);
            replyViewHodler.bodyIvPreview6.setVisibility(View.GONE);
            replyViewHodler.bodyIvPreview7.setVisibility(View.GONE);
            replyViewHodler.bodyIvPreview8.setVisibility(View.GONE);
            replyViewHodler.bodyIvPreview9.setVisibility(View.GONE);
            // Same fixed slot mapping as the topic header, but these thumbnails get no tag and no
            // click listener, so tapping them does not open the browser.
            if (bean.getPreview().size() > 0){
                replyViewHodler.bodyRlPic.setVisibility(View.VISIBLE);
                for (int i =0; i < bean.getPreview().size(); i++){
                    if (i==0){
                        replyViewHodler.bodyIvPreview1.setVisibility(View.VISIBLE);
                        x.image().bind(replyViewHodler.bodyIvPreview1, "http://media.h5portal.example//"+bean.getPreview().get(i).getResUrl(), options);
                    }else if(i == 1){
                        replyViewHodler.bodyIvPreview2.setVisibility(View.VISIBLE);
                        x.image().bind(replyViewHodler.bodyIvPreview2, "http://media.h5portal.example//"+bean.getPreview().get(i).getResUrl(), options);
                    }else if( i == 2){
                        replyViewHodler.bodyIvPreview3.setVisibility(View.VISIBLE);
                        x.image().bind(replyViewHodler.bodyIvPreview3, "http://media.h5portal.example//"+bean.getPreview().get(i).getResUrl(), options);
                    }else if (i == 3){
                        replyViewHodler.bodyIvPreview4.setVisibility(View.VISIBLE);
                        x.image().bind(replyViewHodler.bodyIvPreview4, "http://media.h5portal.example//"+bean.getPreview().get(i).getResUrl(), options);
                    }else if(i == 4){
                        replyViewHodler.bodyIvPreview5.setVisibility(View.VISIBLE);
                        x.image().bind(replyViewHodler.bodyIvPreview5, "http://media.h5portal.example//"+bean.getPreview().get(i).getResUrl(), options);
                    }else if(i == 5){
                        replyViewHodler.bodyIvPreview6.setVisibility(View.VISIBLE);
                        x.image().bind(replyViewHodler.bodyIvPreview6, "http://media.h5portal.example//"+bean.getPreview().get(i).getResUrl(), options);
                    }else if(i == 6){
                        replyViewHodler.bodyIvPreview7.setVisibility(View.VISIBLE);
                        x.image().bind(replyViewHodler.bodyIvPreview7, "http://media.h5portal.example//"+bean.getPreview().get(i).getResUrl(), options);
                    }else if(i == 7){
                        replyViewHodler.bodyIvPreview8.setVisibility(View.VISIBLE);
                        x.image().bind(replyViewHodler.bodyIvPreview8, "http://media.h5portal.example//"+bean.getPreview().get(i).getResUrl(), options);
                    }else if(i == 8){
                        replyViewHodler.bodyIvPreview9.setVisibility(View.VISIBLE);
                        x.image().bind(replyViewHodler.bodyIvPreview9, "http://media.h5portal.example//"+bean.getPreview().get(i).getResUrl(), options);
                    }
                }
            }
            // Approve is a String, since the praise listener parses it with Integer.parseInt. That
            // listener later edits this same TextView in place instead of rebinding.
            replyViewHodler.bodyTvPraise.setText(bean.getApprove());
            replyViewHodler.bodyTvCommentCount.setText(bean.getReviewCount());

            // A new listener is made on every bind and captures the position and praise status as
            // they are now. Because a successful toggle also updates the bean, the next bind
            // starts from the new state.
            replyViewHodler.bodyLlPraise.setOnClickListener(new bodyTvPraiseOnClickListener(position,bean.getApproveStatus(), replyViewHodler.bodyIvPraise, replyViewHodler.bodyTvPraise));
            // The reply author's player id is passed as the parent id, next to the topic id and
            // floor.
            replyViewHodler.bodyRlRoot.setOnClickListener(new CommentOnClickListener(bean.getTopicId(),bean.getFloor(),bean.getPlayer().getId()));

        }

    }

    @Override
    public int getItemCount() {
        // One row per bean, the topic row included, so an empty list shows nothing and a list of
        // one shows only the topic.
        return mBeans.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so RecyclerView reuses a
        // holder only for the same position, and type 0 selects the topic layout.
        return position;
    }


    /**
     * Holds the topic header's views, looked up once when the holder is created: name, content,
     * nine preview slots and the empty-replies prompt.
     */
    private class TopicConentViewHodler extends RecyclerView.ViewHolder{

        public TextView headTvName;
        public TextView headTvContent;

        public ImageView headIvPreview1;
        public ImageView headIvPreview2;
        public ImageView headIvPreview3;
        public ImageView headIvPreview4;
        public ImageView headIvPreview5;
        public ImageView headIvPreview6;
        public ImageView headIvPreview7;
        public ImageView headIvPreview8;
        public ImageView headIvPreview9;

        public TextView mHeadTvShafa;

        public TopicConentViewHodler(View itemview){
            super(itemview);
            headTvName = (TextView)itemview.findViewById(R.id.topic_content_head_tv_name);
            headTvContent = (TextView)itemview.findViewById(R.id.topic_content_head_tv_content);
            headIvPreview1 = (ImageView)itemview.findViewById(R.id.topic_content_head_iv_preview1);
            headIvPreview2 = (ImageView)itemview.findViewById(R.id.topic_content_head_iv_preview2);
            headIvPreview3 = (ImageView)itemview.findViewById(R.id.topic_content_head_iv_preview3);
            headIvPreview4 = (ImageView)itemview.findViewById(R.id.topic_content_head_iv_preview4);
            headIvPreview5 = (ImageView)itemview.findViewById(R.id.topic_content_head_iv_preview5);
            headIvPreview6 = (ImageView)itemview.findViewById(R.id.topic_content_head_iv_preview6);
            headIvPreview7 = (ImageView)itemview.findViewById(R.id.topic_content_head_iv_preview7);
            headIvPreview8 = (ImageView)itemview.findViewById(R.id.topic_content_head_iv_preview8);
            headIvPreview9 = (ImageView)itemview.findViewById(R.id.topic_content_head_iv_preview9);

            mHeadTvShafa = (TextView)itemview.findViewById(R.id.topicconent_tv_shafa);
            // The prompt is made clickable here, but no click listener is attached to it in this
            // adapter.
            mHeadTvShafa.setClickable(true);

        }
    }

    /**
     * Holds one reply row's views, looked up once per holder. The comment icon and its layout are
     * found but never bound in onBindViewHolder.
     */
    private class TopicReplyViewHodler extends RecyclerView.ViewHolder{

        public RelativeLayout bodyRlRoot;
        public CircularImage bodyCiAvatar;
        public TextView bodyTvUserName;
        public TextView bodyTvTime;
        public RelativeLayout bodyRlPic;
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
        public LinearLayout bodyLlPraise;
        public ImageView bodyIvPraise;
        public TextView bodyTvPraise;
        public ImageView bodyIvComment;
        public LinearLayout bodyLlComment;
        public TextView bodyTvCommentCount;

        public TopicReplyViewHodler(View itemview){
            super(itemview);
            bodyRlRoot = (RelativeLayout)itemview.findViewById(R.id.topic_content_body_layout);
            bodyCiAvatar = (CircularImage)itemview.findViewById(R.id.topic_content_body_ci_avatar);
            bodyTvUserName = (TextView)itemview.findViewById(R.id.topic_content_body_tv_username);
            bodyTvTime = (TextView)itemview.findViewById(R.id.topic_content_body_tv_time);
            bodyRlPic = (RelativeLayout)itemview.findViewById(R.id.topic_content_body_rl_pic);
            bodyIvPreview1 = (ImageView)itemview.findViewById(R.id.topic_content_body_iv_preview1);
            bodyIvPreview2 = (ImageView)itemview.findViewById(R.id.topic_content_body_iv_preview2);
            bodyIvPreview3 = (ImageView)itemview.findViewById(R.id.topic_content_body_iv_preview3);
            bodyIvPreview4 = (ImageView)itemview.findViewById(R.id.topic_content_body_iv_preview4);
            bodyIvPreview5 = (ImageView)itemview.findViewById(R.id.topic_content_body_iv_preview5);
            bodyIvPreview6 = (ImageView)itemview.findViewById(R.id.topic_content_body_iv_preview6);
            bodyIvPreview7 = (ImageView)itemview.findViewById(R.id.topic_content_body_iv_preview7);
            bodyIvPreview8 = (ImageView)itemview.findViewById(R.id.topic_content_body_iv_preview8);
            bodyIvPreview9 = (ImageView)itemview.findViewById(R.id.topic_content_body_iv_preview9);
            bodyTvContent = (TextView)itemview.findViewById(R.id.topic_content_body_tv_content);
            bodyLlPraise = (LinearLayout)itemview.findViewById(R.id.topic_content_body_ll_praise);
            bodyIvPraise = (ImageView)itemview.findViewById(R.id.topic_content_body_iv_praise);
            bodyTvPraise = (TextView)itemview.findViewById(R.id.topic_content_body_tv_praise);
            bodyIvComment = (ImageView)itemview.findViewById(R.id.topic_content_body_iv_comment);
            bodyLlComment = (LinearLayout)itemview.findViewById(R.id.topic_content_body_ll_comment);
            bodyTvCommentCount = (TextView)itemview.findViewById(R.id.topic_content_body_tv_comment);
        }
    }

    /**
     * Toggles the praise state of one reply on the server and, only after a response that passes
     * JsonMapper's checks, updates the icon, the color, the visible count and the bean.
     */
    private class bodyTvPraiseOnClickListener implements View.OnClickListener{

        private ImageView bodyIvPraise;
        private TextView bodyTvPraise;
        /**
         * Starts as the status captured at bind and is overwritten on each success, so repeated
         * taps on the same row alternate between requesting 1 and 0.
         */
        private String approveStatus;
        private int position;
        private final String TAG = bodyTvPraiseOnClickListener.class.getName();
        /**
         * Filled at the start of each click and read by the async callbacks when they report
         * errors.
         */
        private String methodName;
        public bodyTvPraiseOnClickListener(int pPosition,String pApproveStatus,ImageView pBodyIvPraise, TextView pBodyTvPraise){
            this.position = pPosition;
            this.approveStatus = pApproveStatus;
            this.bodyTvPraise = pBodyTvPraise;
            this.bodyIvPraise = pBodyIvPraise;
        }

        @Override
        public void onClick(View v) {
            methodName = CommonUtils.getMethodName();
            // A click that CommonUtils.isFastDoubleClick flags is dropped before any request or
            // navigation happens.
            if(CommonUtils.isFastDoubleClick()){
                return;
            }else{
                // Reads the bean by the position captured at bind, which assumes the list has not
                // shifted since then.
                TopicBean replyBean = mBeans.get(position);
                if (MyApplication.isLogin()){
                    // The player id comes from the logged-in player held in MyApplication, so this
                    // branch needs a login first, which the isLogin check gives.
                    RequestParams params = new RequestParams("http://media.h5portal.example//index.php/Topic/approve");
                    params.addBodyParameter("playerId",MyApplication.playerBean.getId());
                    params.addBodyParameter("replyId",replyBean.getId());
                    // 请求成功后才改为新状态
                    final String newStatus;
                    // Empty or 0 means not yet praised, so the request asks for 1; any other
                    // value, including 1, asks for 0. newStatus is final so the anonymous callback
                    // can read it.
                    if("".equals(approveStatus) || "0".equals(approveStatus)){
                        params.addBodyParameter("approveStatus","1");
                        newStatus = "1";
                    }else{
                        params.addBodyParameter("approveStatus","0");
                        newStatus = "0";
                    }

                    // Runs after the POST completes, so nothing below changes the UI before the
                    // server answers.
                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.i("H5PORTAL",TAG+","+result);

                            try {
                                // The parsed value is discarded; the call serves as a check. If it
                                // throws one of the caught exceptions, none of the state or UI
                                // updates that follow run.
                                JsonMapper.fromJson(result);
                                approveStatus = newStatus;
                                int num = 0;
                                // The label is driven by its own text, not by the bean. With a
                                // label of 3, turning praise on shows 4 and turning it off shows
                                // 2. An empty label counts as 0, and the off case never shows less
                                // than 0.
                                if (!CommonUtils.isEmpty(bodyTvPraise.getText().toString())){
                                    num = Integer.parseInt(bodyTvPraise.getText().toString());
                                }
                                // The bean count is adjusted apart from the label and stored back
                                // as a string, so a later rebind shows the same total. Unlike the
                                // label, it is not clamped at 0.
                                int approveCount = Integer.parseInt(mBeans.get(position).getApprove());
                                if ("0".equals(approveStatus)){
                                    bodyIvPraise.setImageResource(R.mipmap.icon_comment_praise);
                                    bodyTvPraise.setTextColor(ContextCompat.getColor(mContext, R.color.gray_font));
                                    if (num - 1 >= 0){
                                        bodyTvPraise.setText((num-1)+"");

                                    }else{
                                        bodyTvPraise.setText("0");
                                    }
                                    approveCount = approveCount - 1;
                                }else{
                                    bodyTvPraise.setTextColor(ContextCompat.getColor(mContext,R.color.colorPrimary));
                                    bodyIvPraise.setImageResource(R.mipmap.icon_comment_praise_press);
                                    bodyTvPraise.setText((num + 1) + "");
                                    approveCount = approveCount + 1;
                                }

                                // Writing back to the shared bean makes the new status and count
                                // survive rebinding and lets the next bind build a listener with
                                // the right starting status.
                                mBeans.get(position).setApproveStatus(approveStatus);
                                mBeans.get(position).setApprove(approveCount+"");

                            }catch(IOException e){
                                e.printStackTrace();
                                MyApplication.sendErrorInfo(mContext, "0x001", e.getMessage(), TAG, methodName);
                            } catch (ContentEmptyException e) {
                                e.printStackTrace();
                                MyApplication.sendErrorInfo(mContext, "0x002", e.getMessage(), TAG, methodName);
                            } catch (ServertReturnErrorException e) {
                                e.printStackTrace();
                                MyApplication.sendErrorInfo(mContext, "0x003", e.getMessage(), TAG, methodName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                MyApplication.sendErrorInfo(mContext, "0x003", e.getMessage(), TAG, methodName);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            MyApplication.sendErrorInfo(mContext, "0x004", ex.getMessage(), TAG, methodName);
                            CommonUtils.customShortToast(mContext,mContext.getResources().getString(R.string.network_error),false);
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                            MyApplication.sendErrorInfo(mContext, "0x005", cex.getMessage(), TAG, methodName);
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                }else{
                    // When not logged in, no request is sent; a toast is shown and the login
                    // screen opens with an empty bundle.
                    CommonUtils.customShortToast(mContext,"登录后，才能点赞哦",false);
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            }
        }
    }

    /**
     * Opens TopicReplyActivity for one reply, passing topicId, floor and parentId as string extras
     * under those keys.
     */
    private class CommentOnClickListener implements View.OnClickListener{

        private String id,floor;
        private String parentId;
        public CommentOnClickListener(String pid, String pfloor, String pParentId){
            this.id = pid;
            this.floor = pfloor;
            this.parentId = pParentId;
        }

        @Override
        public void onClick(View v) {
            // The extras are read from the values captured at bind, not from the bean, so they
            // reflect the reply as it was when bound.
            Bundle bundle = new Bundle();
            Intent intent = new Intent(mContext, TopicReplyActivity.class);
            bundle.putString("topicId",this.id);
            bundle.putString("floor",this.floor);
            bundle.putString("parentId",this.parentId);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    /**
     * Opens ImagesBrowseActivity on the tapped preview of one bean, passing the full URL list and
     * the start index.
     */
    private class ImagesBrowseOnClickListener implements View.OnClickListener{

        private TopicBean bean;
        public ImagesBrowseOnClickListener(TopicBean topicBean){
            bean = topicBean;
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            // The view's tag must be an Integer set before this fires; onBindViewHolder sets it on
            // each header preview along with this listener, and the cast unboxes it into the start
            // index.
            bundle.putInt(ImagesBrowseActivity.CURRENT_PIC, (int) v.getTag());
            ArrayList<String> imageUrls = new ArrayList<String>();
            // Every preview URL is passed, not just the nine shown, so the tag index lines up with
            // this list even past the ninth image.
            for (int i = 0; i < bean.getPreview().size(); i++) {
                imageUrls.add("http://media.h5portal.example//"+bean.getPreview().get(i).getResUrl());
            }
            bundle.putStringArrayList(ImagesBrowseActivity.IMAGEURLS, imageUrls);
            Intent intent = new Intent(mContext,ImagesBrowseActivity.class);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

}
