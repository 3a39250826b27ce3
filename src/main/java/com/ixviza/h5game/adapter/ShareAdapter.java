/*
 * Shows share targets from a list of maps, each giving an image resource id under "ItemImage" and
 * a label under "ItemText". Taps are not handled here: each holder forwards them, with its adapter
 * position, to the OnShareItemClickListener it was given when created. The listener therefore has
 * to be set before the RecyclerView creates its holders, since holders made earlier keep a null
 * listener.
 */
package com.ixviza.h5game.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixviza.h5game.R;
import com.ixviza.h5game.exception.OnShareItemClickListenerException;

import java.util.HashMap;
import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter {
    private static final String TAG = ShareAdapter.class.getName();
    private Context mContext;
    private List<HashMap<String, Object>> mShareList;
    private LayoutInflater inflater;
    /**
     * Overwritten with each newly inflated row, so only the latest one is kept.
     */
    private View mContentView;
    private OnShareItemClickListener mOnShareItemClickListener;

    public ShareAdapter(Context context, List<HashMap<String, Object>> shareList) {
        mContext = context;
        mShareList = shareList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContentView = inflater.inflate(R.layout.item_share, parent, false);
        ShareHolder holder = new ShareHolder(mContentView, mOnShareItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShareHolder shareHolder = (ShareHolder) holder;
        HashMap<String, Object> map = mShareList.get(position);
        // The "ItemImage" value must be an Integer; a missing value fails on unboxing and a value
        // of another type fails the cast.
        shareHolder.mIvShareIcon.setImageResource((Integer) map.get("ItemImage"));
        // The "ItemText" value may be any object; its toString() becomes the label, and a missing
        // value throws.
        shareHolder.mTvShareName.setText(map.get("ItemText").toString());
    }

    @Override
    public int getItemCount() {
        return mShareList.size();
    }

    /**
     * Only holders created after this call receive the listener.
     */
    public void setOnShareItemClickListener(OnShareItemClickListener listener) {
        this.mOnShareItemClickListener = listener;
    }

    public interface OnShareItemClickListener {
        void onItemClick(View view, int position);
    }

    private class ShareHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public LinearLayout mLlShareRoot;
        public ImageView mIvShareIcon;
        public TextView mTvShareName;
        private OnShareItemClickListener mListener;

        public ShareHolder(View itemView, OnShareItemClickListener listener) {
            super(itemView);
            mLlShareRoot = (LinearLayout) itemView.findViewById(R.id.item_share_root);
            mIvShareIcon = (ImageView) itemView.findViewById(R.id.item_share_icon);
            mTvShareName = (TextView) itemView.findViewById(R.id.item_share_name);
            mListener = listener;
            mLlShareRoot.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getAdapterPosition() returns the row's current index, which is
                // RecyclerView.NO_POSITION when the item has been removed or the adapter is
                // awaiting a layout.
                mListener.onItemClick(v, getAdapterPosition());
            } else {
                // With no listener the tap is only logged and a stack trace printed; the exception
                // is caught right here, so nothing reaches the caller.
                try {
                    Log.i("IXVIZA", TAG + "," + "OnShareItemClickListener is null");
                    throw new OnShareItemClickListenerException("OnShareItemClickListener is null");
                } catch (OnShareItemClickListenerException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
