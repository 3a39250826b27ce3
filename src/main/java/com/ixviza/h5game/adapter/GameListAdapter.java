/*
 * Lists games with icon, name, category and introduction, and opens GameContentActivity for the
 * tapped game. onCreateViewHolder inflates one row per holder, and HomeListGameHolder finds its
 * views. onBindViewHolder fills them from the GameBean at that position and attaches a listener
 * holding that game's id.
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
import com.ixviza.h5game.entity.GameBean;
import com.ixviza.h5game.ui.GameContentActivity;
import com.ixviza.h5game.widet.RoundDarkenImageView;

import java.util.List;

import org.xutils.x;

public class GameListAdapter extends RecyclerView.Adapter {
    /**
     * Fully qualified class name, prefixed to the log lines written under the IXVIZA tag.
     */
    private static final String TAG = GameListAdapter.class.getName();

    private Context mContext;
    /**
     * Held as passed; getItemCount reads its size on every call.
     */
    private List<GameBean> mListGameBeans;

    public GameListAdapter(Context context, List<GameBean> gameBeans) {
        mContext = context;
        mListGameBeans = gameBeans;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_listgame, null);
        HomeListGameHolder holder = new HomeListGameHolder(contentView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GameBean bean = mListGameBeans.get(position);
        HomeListGameHolder gameHolder = (HomeListGameHolder) holder;
        // Runs on every bind rather than once per game, so scrolling back over a row logs its icon
        // address again.
        Log.i("IXVIZA", TAG + ",http://h5.example/" + bean.getIcon());
        // The bean's icon path is appended to the server base address before the xUtils image
        // loader binds it to the icon view.
        x.image().bind(gameHolder.icon, "http://h5.example//" + bean.getIcon());
        gameHolder.name.setText(bean.getName());
        gameHolder.category.setText(bean.getCategory());
        gameHolder.intro.setText(bean.getIntro());
        // Only the game id is captured, and it is what GameContentActivity receives under the key
        // id.
        gameHolder.root.setOnClickListener(new ListGameOnClickListener(bean.getId()));
    }

    @Override
    public int getItemCount() {
        return mListGameBeans.size();
    }

    /**
     * Caches the row views so that each rebind only sets text, image and listener.
     */
    private class HomeListGameHolder extends RecyclerView.ViewHolder {
        public RelativeLayout root;
        public RoundDarkenImageView icon;
        public TextView name;
        public TextView category;
        public TextView intro;
        public TextView start;

        public HomeListGameHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.item_home_listgame_root);
            icon = itemView.findViewById(R.id.item_home_listgame_icon);
            name = itemView.findViewById(R.id.item_home_listgame_name);
            category = itemView.findViewById(R.id.item_home_listgame_category);
            intro = itemView.findViewById(R.id.item_home_listgame_intro);
            start = itemView.findViewById(R.id.item_home_listgame_start);
        }
    }

    private class ListGameOnClickListener implements View.OnClickListener {
        private String mId;
        public ListGameOnClickListener(String id) {
            mId = id;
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
