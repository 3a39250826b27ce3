package com.ixviza.h5game.listener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixviza.h5game.ui.GameContentActivity;

/**
 * Opens the game page of the given game id, as a tap on a home banner does.
 */
public class VpAdOnClickListener implements View.OnClickListener {

    private static final String TAG = VpAdOnClickListener.class.getName();

    private Context mContext;
    private String mGameId;

    public VpAdOnClickListener(Context context, String gameId) {
        this.mContext = context;
        this.mGameId = gameId;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("id", mGameId);
        Intent intent = new Intent(mContext, GameContentActivity.class);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
}
