/*
 * A full-screen popup that lists five share targets in a four-column grid and hands the caller's
 * ShareParams to the platform the user picks. The image and name arrays are paired by index into
 * item maps for ShareAdapter, and the clicked position selects the platform in that same order.
 * The popup registers itself as the platform's action listener, so its onComplete, onError and
 * onCancel methods receive the result. Only success dismisses it; tapping the dimmed backdrop or
 * the cancel text also closes it.
 */
package com.ixviza.h5game.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ixviza.h5game.R;
import com.ixviza.h5game.adapter.ShareAdapter;
import com.ixviza.h5game.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareUI extends PopupWindow implements PlatformActionListener{

    private static final String TAG = ShareUI.class.getName();

    private View mContentView;

    private RelativeLayout mRlRoot;

    private LinearLayout mLlRoot;

    private RecyclerView mRvList;

    /**
     * Kept so that the ShareSDK result callbacks can show toasts.
     */
    private Context mContext;

    private Animation animationIn;
    private Animation animationOut;

    private TextView mTvCancel;

    /**
     * One shared object that is changed on each click: the two WeChat positions set its share type
     * before sharing.
     */
    private Platform.ShareParams mShareParams;

    /**
     * Parallel to name. Index i in both arrays must match case i of the click switch; there are
     * five entries.
     */
    private int[] image = { R.mipmap.icon_sharesdk_friends, R.mipmap.icon_sharesdk_wechat,
            R.mipmap.icon_sharesdk_qq, R.mipmap.icon_sharesdk_qzone,
            R.mipmap.icon_sharesdk_weibo};

    private String[] name = {"朋友圈", "微信好友", "QQ好友", "QQ空间", "新浪微博"};

    public ShareUI(Context context, final Platform.ShareParams shareParams) {
        mContext = context;
        mShareParams = shareParams;
        // Initialized here, before any ShareSDK.getPlatform call in the click listener.
        ShareSDK.initSDK(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContentView = inflater.inflate(R.layout.layout_shareui, null);
        setContentView(mContentView);
        mRlRoot = (RelativeLayout) mContentView.findViewById(R.id.share_rl_root);
        mLlRoot = (LinearLayout) mContentView.findViewById(R.id.share_ll_root);
        mRvList = (RecyclerView) mContentView.findViewById(R.id.share_rv);
        mTvCancel = (TextView) mContentView.findViewById(R.id.share_cancel);

        mRvList.setHasFixedSize(true);
        // With four columns, the five items fill one row and leave one item on a second row.
        mRvList.setLayoutManager(new GridLayoutManager(context,4));

        // Filling the whole screen lets mRlRoot act as a backdrop whose click dismisses the popup.
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.FILL_PARENT);

        // 设置外部可点击
        setFocusable(true);
        setOutsideTouchable(true);

        update();

        // The mask colour fills the full-screen window behind the panel.
        ColorDrawable dw = new ColorDrawable(ContextCompat.getColor(context, R.color.colorMask2));

        this.setBackgroundDrawable(dw);

        animationIn = AnimationUtils.loadAnimation(context, R.anim.collectgamespopupwindow_in);
        // The entry animation is attached only to the inner panel, so the backdrop appears without
        // it.
        mLlRoot.setAnimation(animationIn);

        List<HashMap<String,Object>> shareList = new ArrayList<HashMap<String,Object>>();

        for(int i = 0; i < image.length; i ++){
            HashMap<String,Object> map = new HashMap<String,Object>();
            map.put("ItemImage", image[i]);
            map.put("ItemText",name[i]);
            shareList.add(map);
        }

        ShareAdapter adapter = new ShareAdapter(context, shareList);
        mRvList.setAdapter(adapter);
        adapter.setOnShareItemClickListener(new ShareAdapter.OnShareItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Platform platform = null;
                Log.i("IXVIZA", TAG + "," + position);
                // Positions 0 to 4 follow the order of the image and name arrays.
                switch (position) {
                    case 0:
                        // The share type set here stays on mShareParams. A later QQ, QZone or
                        // Weibo share from the same popup keeps SHARE_WEBPAGE.
                        mShareParams.setShareType(Platform.SHARE_WEBPAGE);
                        platform = ShareSDK.getPlatform(WechatMoments.NAME);
                        break;
                    case 1:
                        mShareParams.setShareType(Platform.SHARE_WEBPAGE);
                        platform = ShareSDK.getPlatform(Wechat.NAME);
                        break;
                    case 2:
                        platform = ShareSDK.getPlatform(QQ.NAME);
                        break;
                    case 3:
                        platform = ShareSDK.getPlatform(QZone.NAME);
                        break;
                    case 4:
                        platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                        break;
                    default:
                        break;
                }
                // The listener is set before share so the result comes back to this popup.
                platform.setPlatformActionListener(ShareUI.this);
                platform.share(mShareParams);
            }
        });
        mRlRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A clickable panel takes taps on itself, so they do not fall through to mRlRoot and close
        // the popup.
        mLlRoot.setClickable(true);
    }
    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        CommonUtils.customShortToast(mContext, "分享成功", true);
        // Only success closes the popup; after an error or a cancel it stays open for another try.
        dismiss();
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // An error shows a toast and logs the throwable but leaves the popup open.
        CommonUtils.customShortToast(mContext, "分享失败", false);

        Log.i("IXVIZA",TAG+",onError"+throwable.toString());
    }

    @Override
    public void onCancel(Platform platform, int i) {
        Log.i("IXVIZA",TAG+",onCancel");
    }
}
