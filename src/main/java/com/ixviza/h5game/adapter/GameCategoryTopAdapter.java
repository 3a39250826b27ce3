/*
 * Shows a set of game categories as icon-and-name items and opens GameListActivity for the tapped
 * one. Holders come from onCreateViewHolder, and GameCategoryTopViewHolder finds the item views.
 * onBindViewHolder fills them from the GameTotalCategoryBean at that position. The click listener
 * carries the category id and name to the next screen.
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

public class GameCategoryTopAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Stored as passed, not copied, so changes the caller makes show up after it notifies the
     * adapter.
     */
    private List<GameTotalCategoryBean> mTopBean;

    public GameCategoryTopAdapter(Context context, List<GameTotalCategoryBean> topBean) {
        mContext = context;
        mTopBean = topBean;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_category_top, null);
        GameCategoryTopViewHolder holder = new GameCategoryTopViewHolder(contentView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GameCategoryTopViewHolder viewHolder = (GameCategoryTopViewHolder)holder;
        GameTotalCategoryBean categoryBean = mTopBean.get(position);
        // A null entry is still counted by getItemCount but is left unbound, so its holder keeps
        // whatever image, text and listener it had from an earlier bind.
        if (categoryBean != null) {
            // The icon is loaded by joining the server base address and the bean's icon path.
            x.image().bind(viewHolder.mIvTopIcon, "http://h5.example//" + categoryBean.getIcon());
            viewHolder.mTvTopName.setText(categoryBean.getName());
            viewHolder.mLlTopRoot.setOnClickListener(new GameCategoryTopOnClickListener(categoryBean.getId(), categoryBean.getName()));
        }
    }

    @Override
    public int getItemCount() {
        return mTopBean.size();
    }

    private class GameCategoryTopViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mLlTopRoot;
        public ImageView mIvTopIcon;
        public TextView mTvTopName;

        public GameCategoryTopViewHolder(View itemView) {
            super(itemView);
            mLlTopRoot = itemView.findViewById(R.id.item_game_category_top_root);
            mIvTopIcon = itemView.findViewById(R.id.item_game_category_top_icon);
            mTvTopName = itemView.findViewById(R.id.item_game_category_top_name);
        }
    }

    private class GameCategoryTopOnClickListener implements View.OnClickListener {
        private String mId;
        private String mName;

        public GameCategoryTopOnClickListener(String id, String name) {
            mId = id;
            mName = name;
        }

        @Override
        public void onClick(View v) {
            // Bundles the id and name under the same keys that the category content rows use for
            // GameListActivity.
            Intent i = new Intent(mContext, GameListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("id", mId);
            bundle.putString("name", mName);
            i.putExtras(bundle);
            mContext.startActivity(i);
        }
    }
}
