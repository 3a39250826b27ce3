/*
 * Shows a list of games as rows built from item_home_hotgame, one GameBean per row. Each row shows
 * the game's icon, name, category and intro. Tapping a row opens GameContentActivity and passes
 * the game's id in a Bundle under the key "id". The adapter keeps the caller's list as given, so
 * any change to it appears only after the adapter is notified.
 */
package com.ixviza.h5game.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

public class HotGameAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Held by reference, not copied: getItemCount and onBindViewHolder both read this list at call
     * time, so the caller must notify the adapter after adding or removing items.
     */
    private List<GameBean> mHotGameBeans;

    public HotGameAdapter(Context context, List<GameBean> hotGameBeans) {
        mContext = context;
        mHotGameBeans = hotGameBeans;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_home_hotgame, null);
        HotGameHolder holder = new HotGameHolder(contentView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HotGameHolder gameHolder = (HotGameHolder) holder;

        // Final so the click listener below can capture it. A new listener is set on every bind,
        // so a recycled row always opens the game it currently shows, not the one it showed
        // before.
        final GameBean bean = mHotGameBeans.get(position);

        gameHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The game is identified only by this id string under the key "id"; whatever reads
                // the extra must use the same key.
                bundle.putString("id", bean.getId());
                Intent intent = new Intent(mContext, GameContentActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        gameHolder.icon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

        // The bean's icon path is appended to the fixed CDN prefix and loaded into the view by
        // xUtils with its default image options.
        x.image().bind(gameHolder.icon, "http://cdn.example//" + bean.getIcon());

        gameHolder.name.setText(bean.getName());
        gameHolder.category.setText(bean.getCategory());

        gameHolder.intro.setText(bean.getIntro());
    }

    @Override
    public int getItemCount() {
        return mHotGameBeans.size();
    }

    /**
     * Looks up every child view once, when the row is inflated, so that binding a recycled row
     * does no further findViewById calls.
     */
    public class HotGameHolder extends RecyclerView.ViewHolder {

        private RelativeLayout root;
        private RoundDarkenImageView icon;
        private TextView name;
        private TextView category;
        private TextView intro;
        private TextView start;

        public HotGameHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout) itemView.findViewById(R.id.item_home_hotgame_root);
            icon = (RoundDarkenImageView) itemView.findViewById(R.id.item_home_hotgame_icon);
            name = (TextView) itemView.findViewById(R.id.item_home_hotgame_name);
            category = (TextView) itemView.findViewById(R.id.item_home_hotgame_category);
            intro = (TextView) itemView.findViewById(R.id.item_home_hotgame_intro);
            start = (TextView) itemView.findViewById(R.id.item_home_hotgame_start);
        }
    }
}
