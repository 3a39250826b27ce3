/*
 * Lists past search terms, each row showing the term and, when tapped, opening the search results
 * screen with that term under the key "search". Each bind also logs the bound entry.
 */
package com.ixviza.h5game.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixviza.h5game.R;
import com.ixviza.h5game.entity.HistorySearchBean;
import com.ixviza.h5game.ui.SearchResultActivity;

import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter {

    private static final String TAG = SearchHistoryAdapter.class.getName();

    private Context mContext;
    private List<HistorySearchBean> mBeans;

    public SearchHistoryAdapter(Context context, List<HistorySearchBean> beans) {
        this.mContext = context;
        this.mBeans = beans;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_history, null);
        return new SearchHistoryHolder(contentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchHistoryHolder searchHistoryHolder = (SearchHistoryHolder) holder;
        HistorySearchBean bean = mBeans.get(position);
        // Logs the whole entry on every bind, so scrolling writes one log line per row shown.
        Log.i("IXVIZA", TAG + bean.toString());
        // A fresh listener per bind carries this row's term, since a recycled holder would
        // otherwise keep an earlier term.
        searchHistoryHolder.mRlRoot.setOnClickListener(new SearchHistoryOnClickListener(bean.getSearch()));
        searchHistoryHolder.mTvName.setText(bean.getSearch());
    }

    @Override
    public int getItemCount() {
        return mBeans.size();
    }

    private class SearchHistoryHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mRlRoot;
        public TextView mTvName;

        public SearchHistoryHolder(View itemview) {
            super(itemview);
            mRlRoot = (RelativeLayout) itemview.findViewById(R.id.item_search_history_root);
            mTvName = (TextView) itemview.findViewById(R.id.item_search_history_name);
        }
    }

    /**
     * Holds the search term fixed at bind time and starts SearchResultActivity with it from the
     * adapter's context.
     */
    private class SearchHistoryOnClickListener implements View.OnClickListener {
        private String mName;

        public SearchHistoryOnClickListener(String name) {
            this.mName = name;
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("search", mName);
            Intent intent = new Intent(mContext, SearchResultActivity.class);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }
}
