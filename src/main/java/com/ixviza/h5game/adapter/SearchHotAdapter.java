/*
 * Lists hot games by name only; tapping a name opens the game detail screen with the game's id
 * under the key "id".
 */
package com.ixviza.h5game.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixviza.h5game.R;
import com.ixviza.h5game.entity.GameBean;
import com.ixviza.h5game.ui.GameContentActivity;

import java.util.List;

public class SearchHotAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<GameBean> mBeans;

    public SearchHotAdapter(Context context, List<GameBean> beans) {
        this.mContext = context;
        this.mBeans = beans;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_hot, null);
        return new SearchHotHolder(contentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchHotHolder searchHotHolder = (SearchHotHolder) holder;
        GameBean bean = mBeans.get(position);
        searchHotHolder.mTvName.setText(bean.getName());
        // The click listener sits on the name text view itself, so only taps on the text, not the
        // rest of the row, open the game; it is rebuilt on every bind to carry this row's id.
        searchHotHolder.mTvName.setOnClickListener(new SearchHotOnClickListener(bean.getId()));
    }

    @Override
    public int getItemCount() {
        return mBeans.size();
    }

    private class SearchHotHolder extends RecyclerView.ViewHolder {
        public TextView mTvName;

        public SearchHotHolder(View itemview) {
            super(itemview);
            mTvName = (TextView) itemview.findViewById(R.id.item_search_hotgame_name);
        }
    }

    /**
     * Stores the game id fixed at bind time and starts GameContentActivity with it under the same
     * "id" key the collection popup uses.
     */
    private class SearchHotOnClickListener implements View.OnClickListener {
        private String mId;

        public SearchHotOnClickListener(String id) {
            this.mId = id;
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("id", mId);
            Intent intent = new Intent(mContext, GameContentActivity.class);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }
}
