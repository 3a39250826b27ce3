/*
 * Shows a strip of games, each an icon and name, and uses the constructor's view type to decide
 * what a tap does. With view type 0 a tap starts the game in GameBrowseActivity. Type "1" games
 * need a logged-in player and get a play URL by HTTP POST, while other games are saved to the
 * local xUtils database and opened from their stored URL. With any other view type a tap opens
 * GameContentActivity with the game id. The methodName field is written during binding and read
 * later by the network callbacks when they report errors.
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
import com.ixviza.h5game.exception.ContentEmptyException;
import com.ixviza.h5game.exception.ServertReturnErrorException;
import com.ixviza.h5game.ui.GameBrowseActivity;
import com.ixviza.h5game.ui.GameContentActivity;
import com.ixviza.h5game.ui.LoginActivity;
import com.ixviza.h5game.util.CommonUtils;
import com.ixviza.h5game.util.JsonMapper;
import com.ixviza.h5game.util.MyApplication;
import com.ixviza.h5game.widet.RoundDarkenImageView;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HomeRvHorizontalGameAdapter extends RecyclerView.Adapter {
    private static final String TAG = HomeRvHorizontalGameAdapter.class.getName();
    /**
     * Chosen once in the constructor and applied to every row; the viewType passed to
     * onCreateViewHolder is not consulted, so all rows use the same layout.
     */
    private int mViewType;
    private Context mContext;
    private List<GameBean> mGameBeans;
    /**
     * Overwritten on every bind with what CommonUtils.getMethodName returns there, so an error
     * reported after a tap carries the value from the most recent bind, not necessarily from the
     * tapped row.
     */
    private String methodName;

    public HomeRvHorizontalGameAdapter(Context context, List<GameBean> gameBeans, int viewType) {
        mContext = context;
        mGameBeans = gameBeans;
        mViewType = viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_mygame, null);
        HomeMyGameHolder holder = new HomeMyGameHolder(contentView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        methodName = CommonUtils.getMethodName();
        HomeMyGameHolder gameHolder = (HomeMyGameHolder) holder;
        GameBean bean = mGameBeans.get(position);
        gameHolder.name.setText(bean.getName());
        x.image().bind(gameHolder.icon, "http://h5.example//" + bean.getIcon());
        // View type 0 lists the player's own games, which start directly; others open the game details
        if (mViewType == 0) {
            // Both the row and its icon get listeners, so a tap on either acts the same way; new
            // listeners are made on each bind so that recycled holders follow their current game.
            gameHolder.root.setOnClickListener(new MyGameOnClickListener(bean));
            gameHolder.icon.setOnClickListener(new MyGameOnClickListener(bean));
        } else {
            gameHolder.root.setOnClickListener(new NewGameOnClickListener(bean.getId()));
            gameHolder.icon.setOnClickListener(new NewGameOnClickListener(bean.getId()));
        }
    }

    @Override
    public int getItemCount() {
        return mGameBeans.size();
    }

    private class HomeMyGameHolder extends RecyclerView.ViewHolder {
        public RelativeLayout root;
        public RoundDarkenImageView icon;
        public TextView name;

        public HomeMyGameHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.item_home_mygame_root);
            icon = itemView.findViewById(R.id.item_home_mygame_icon);
            name = itemView.findViewById(R.id.item_home_mygame_name);
        }
    }

    private class NewGameOnClickListener implements View.OnClickListener {
        private String mId;

        public NewGameOnClickListener(String id) {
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

    private class MyGameOnClickListener implements View.OnClickListener {
        private GameBean mBean;

        public MyGameOnClickListener(GameBean bean) {
            mBean = bean;
        }

        @Override
        public void onClick(View v) {
            // There are three cases: an online game without login, an online game with login, and
            // every other type, including a null type, which is played from the bean's own URL.
            Log.i("IXVIZA", TAG + "," + mBean.getType());
            // Type "1" is an online game: it needs a login and a play URL from the server
            if ("1".equals(mBean.getType()) && !MyApplication.isLogin()) {
                CommonUtils.customShortToast(mContext, "登录后，才能玩此网络游戏哦！", false);
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            } else if ("1".equals(mBean.getType()) && MyApplication.isLogin()) {
                // The POST body carries the logged-in player's id and name;
                // MyApplication.playerBean is only read in this branch, where isLogin returned
                // true.
                RequestParams params = new RequestParams("http://h5.example//index.php/OnlineGame/chengdu");
                params.addBodyParameter("playerId", MyApplication.playerBean.getId());
                params.addBodyParameter("name", MyApplication.playerBean.getName());

                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            Log.i("IXVIZA", TAG + "," + result);
                            // JsonMapper extracts the data string from the response, and a
                            // non-empty value is used as the game's play URL.
                            String data = JsonMapper.fromJson(result);
                            if (!CommonUtils.isEmpty(data)) {
                                Bundle bundle = new Bundle();
                                // The server's URL replaces the bean's own URL, while the icon and
                                // name still come from the bean.
                                bundle.putString("url", data);
                                bundle.putString("icon", mBean.getIcon());
                                bundle.putString("name", mBean.getName());
                                Intent intent = new Intent(mContext, GameBrowseActivity.class);
                                intent.putExtras(bundle);
                                mContext.startActivity(intent);
                            } else {
                                CommonUtils.customShortToast(mContext, "游戏地址不正确，请稍后再试", false);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Each failure kind is reported through MyApplication.sendErrorInfo
                            // with its own code, this class name and the methodName saved at bind
                            // time.
                            MyApplication.sendErrorInfo(mContext, "0x001", e.getMessage(), TAG, methodName);
                        } catch (ContentEmptyException e) {
                            e.printStackTrace();
                            MyApplication.sendErrorInfo(mContext, "0x002", e.getMessage(), TAG, methodName);
                        } catch (ServertReturnErrorException e) {
                            // Only this failure also tells the user with a toast; the other
                            // parsing failures are reported without any message on screen.
                            CommonUtils.customLongToast(mContext, "账号或密码不正确", false);
                            e.printStackTrace();
                            MyApplication.sendErrorInfo(mContext, "0x003", e.getMessage(), TAG, methodName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MyApplication.sendErrorInfo(mContext, "0x003", e.getMessage(), TAG, methodName);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Network errors are both reported and shown to the user with the shared
                        // network error string.
                        MyApplication.sendErrorInfo(mContext, "0x004", ex.getMessage(), TAG, methodName);
                        CommonUtils.customShortToast(mContext, mContext.getResources().getString(R.string.network_error), false);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        // A cancelled request is only reported, so the user sees nothing.
                        MyApplication.sendErrorInfo(mContext, "0x005", cex.getMessage(), TAG, methodName);
                    }

                    @Override
                    public void onFinished() {
                    }

                });
            } else {
                // Re-save the game so it moves to the latest entry of the local history
                try {
                    DbManager dbManager = MyApplication.getDbManager();
                    // Any stored copy with the same id is removed before saving, so one row per
                    // game remains.
                    GameBean resultBean = dbManager.findById(GameBean.class, mBean.getId());
                    if (resultBean != null) {
                        dbManager.deleteById(GameBean.class, resultBean.getId());
                    }
                    dbManager.save(mBean);
                } catch (DbException e) {
                    // A database failure is only logged, and the game still opens below.
                    e.printStackTrace();
                }

                Bundle bundle = new Bundle();
                // For local games, GameBrowseActivity loads the URL stored on the bean itself.
                bundle.putString("url", mBean.getUrl());
                bundle.putString("icon", mBean.getIcon());
                bundle.putString("name", mBean.getName());
                Intent intent = new Intent(mContext, GameBrowseActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        }
    }
}
