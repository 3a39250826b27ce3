/*
 * Shows game categories as rows of icon and name, and opens GameListActivity for the tapped
 * category. onCreateViewHolder inflates the row layout once per holder, and
 * GameCategoryContentViewHolder finds its three views. onBindViewHolder fills them from the
 * GameTotalCategoryBean at that position and attaches a listener that holds the category's id and
 * name.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixviza.h5game.R;
import com.ixviza.h5game.entity.GameTotalCategoryBean;
import com.ixviza.h5game.ui.GameListActivity;

import java.util.List;

import org.xutils.x;

public class GameCategoryContentAdapter extends RecyclerView.Adapter{
    private Context mContext;
    private List<GameTotalCategoryBean> mContentBean;

    /**
     * The list is stored by reference, so getItemCount and binding follow changes the caller makes
     * to it.
     */
    public GameCategoryContentAdapter(Context context, List<GameTotalCategoryBean> contentBean) {
        mContext = context;
        mContentBean = contentBean;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_category_content, null);
        GameCategoryContentViewHolder holder = new GameCategoryContentViewHolder(contentView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GameCategoryContentViewHolder viewHolder = (GameCategoryContentViewHolder)holder;
        GameTotalCategoryBean categoryBean = mContentBean.get(position);
        // The icon value is always treated as a path on the server and joined after its base
        // address.
        x.image().bind(viewHolder.mIvContentIcon, "http://h5.example//" + categoryBean.getIcon());
        viewHolder.mTvContentName.setText(categoryBean.getName());
        // A fresh listener on each bind captures this item's id and name, so a recycled row never
        // opens the category it showed before.
        viewHolder.mLlContentRoot.setOnClickListener(new GameCategoryContentOnClickListener(categoryBean.getId(), categoryBean.getName()));
    }

    @Override
    public int getItemCount() {
        return mContentBean.size();
    }

    /**
     * Caches the row's root, icon and name views so that binding does no lookups.
     */
    private class GameCategoryContentViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mLlContentRoot;
        public ImageView mIvContentIcon;
        public TextView mTvContentName;

        public GameCategoryContentViewHolder(View itemView) {
            super(itemView);
            mLlContentRoot = itemView.findViewById(R.id.item_game_category_content_root);
            mIvContentIcon = itemView.findViewById(R.id.item_game_category_content_icon);
            mTvContentName = itemView.findViewById(R.id.item_game_category_content_name);
        }
    }

    private class GameCategoryContentOnClickListener implements View.OnClickListener {
        private String mId;
        private String mName;

        public GameCategoryContentOnClickListener(String id, String name) {
            mId = id;
            mName = name;
        }

        @Override
        public void onClick(View v) {
            // GameListActivity receives the category id and its display name under the keys id and
            // name.
            Intent i = new Intent(mContext, GameListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("id", mId);
            bundle.putString("name", mName);
            i.putExtras(bundle);
            mContext.startActivity(i);
        }
    }
}
