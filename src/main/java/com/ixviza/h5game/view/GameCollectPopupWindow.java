/*
 * Full-screen popup that loads the logged-in player's collected games from the server and shows
 * them in a three-column grid, or an empty-state text when there is nothing to show. The
 * constructor builds the views, then starts the request, then wires the listeners. The request
 * callback later fills mAdapter and sets it on mRv. dismiss reads the adapter's public isShake
 * flag, so a dismissal while items shake only stops the shaking. setItemAnim starts or clears the
 * shake animation on the item views currently on screen.
 */
package com.ixviza.h5game.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixviza.h5game.R;
import com.ixviza.h5game.adapter.PopupWindowCollectAnimAdapter;
import com.ixviza.h5game.entity.GameBean;
import com.ixviza.h5game.exception.ContentEmptyException;
import com.ixviza.h5game.exception.ServertReturnErrorException;
import com.ixviza.h5game.util.CommonUtils;
import com.ixviza.h5game.util.JsonMapper;
import com.ixviza.h5game.util.MyApplication;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * description: 游戏收藏,弹出窗口
 */
public class GameCollectPopupWindow extends PopupWindow {

    /**
     * Class name used as the tag prefix in log lines and as the source name in error reports.
     */
    private static final String TAG = GameCollectPopupWindow.class.getName();
    /**
     * Created in each successful response and cleared in onFinished, so it is only non-null while
     * a response is being handled.
     */
    private Gson gson;
    private Context mContext;
    private View mContentView;
    public RecyclerView mRv;
    public PopupWindowCollectAnimAdapter mAdapter;
    private LinearLayout mLl;
    private TextView mTvNull;
    private RelativeLayout mRoot;
    /**
     * Captured at the start of obtainGameCollects and passed with every error report from that
     * request's callbacks.
     */
    private String methodName;

    /**
     * Order matters: obtainGameCollects writes into mRv and mTvNull, and setListener attaches to
     * mRoot, and all of these are looked up in initView, so initView must run first.
     */
    public GameCollectPopupWindow(Context context) {
        mContext = context;
        initView(context);
        initData();
        setListener();
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the popup's own width and height set below decide its
        // size.
        mContentView = inflater.inflate(R.layout.popupwindow_collect, null);
        setContentView(mContentView);

        mRoot = (RelativeLayout) mContentView.findViewById(R.id.popupwindow_collect_root);
        mTvNull = (TextView) mContentView.findViewById(R.id.popupwindow_null);
        mLl = (LinearLayout) mContentView.findViewById(R.id.popupwindow_collect_ll);
        mRv = (RecyclerView) mContentView.findViewById(R.id.popupwindow_collect_rv);
        // Three collected games per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        mRv.setLayoutManager(gridLayoutManager);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);

        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.CollectGamesPopupWindowAnimation);
    }

    private void initData() {
        obtainGameCollects();
    }


    private void setListener() {
        // A tap on the full-screen root, outside the content panel, goes through dismiss, which
        // may first only stop the shake mode.
        mRoot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Making the inner panel clickable lets it consume its own taps, so they do not fall
        // through to mRoot's listener and close the window.
        mLl.setClickable(true);
    }


    public void obtainGameCollects() {
        methodName = CommonUtils.getMethodName();
        Log.i("IXVIZA", TAG + "," + methodName);
        // Without a login there is no player id to send, so the empty hint is shown and no request
        // is made.
        if (MyApplication.isLogin()) {
            RequestParams params = new RequestParams("http://server.example//index.php/Game/myCollect");
            params.addBodyParameter("playerId", MyApplication.playerBean.getId());
            x.http().post(params, new Callback.CommonCallback<String>() {

                // Stays null if parsing throws, and onFinished uses that null to choose the empty
                // hint.
                private List<GameBean> gameBeans;

                @Override
                public void onSuccess(String result) {
                    try {
                        Log.i("IXVIZA", TAG + "," + result);
                        gson = new Gson();
                        // JsonMapper.fromJson extracts the payload from the raw response and Gson
                        // maps it to the list; a failure in either step lands in a catch below
                        // with gameBeans still null.
                        gameBeans = gson.fromJson(JsonMapper.fromJson(result), new TypeToken<List<GameBean>>() {
                        }.getType());
                    } catch (IOException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(mContext, "0x001", e.getMessage(), TAG, methodName);
                    } catch (ContentEmptyException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(mContext, "0x002", e.getMessage(), TAG, methodName);
                    } catch (ServertReturnErrorException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(mContext, "0x003", e.getMessage(), TAG, methodName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(mContext, "0x003", e.getMessage(), TAG, methodName);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    MyApplication.sendErrorInfo(mContext, "0x004", ex.getMessage(), TAG, methodName);
                    CommonUtils.customShortToast(mContext, mContext.getResources().getString(R.string.network_error), false);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    MyApplication.sendErrorInfo(mContext, "0x005", cex.getMessage(), TAG, methodName);
                }

                @Override
                public void onFinished() {
                    // onFinished runs after success, error or cancel alike, so it is the single
                    // place that chooses between the list and the hint; a non-null but empty list
                    // still gets an adapter and no hint.
                    gson = null;
                    if (gameBeans != null) {
                        mAdapter = new PopupWindowCollectAnimAdapter(GameCollectPopupWindow.this, mContext, gameBeans);
                        mRv.setAdapter(mAdapter);
                    } else {
                        setHint();
                    }
                }
            });
        } else {
            setHint();
        }
    }

    @Override
    public void dismiss() {
        // While items shake, the first dismiss call only ends shake mode and redraws the items;
        // the window stays open until the next call, which drops the adapter and really closes it.
        if (mAdapter != null && mAdapter.isShake) {
            mAdapter.isShake = false;
            setItemAnim(mAdapter.isShake);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = null;
            super.dismiss();
        }

    }

    /**
     * Requires mAdapter to be set. The loop counts to the adapter's item count, but RecyclerView
     * only has child views for attached rows: with 20 games and 9 on screen, indexes 9 to 19
     * return null and are skipped. One Animation instance is shared by all views it starts.
     */
    public void setItemAnim(Boolean b) {
        if (b) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.view_shake);
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                View childView = mRv.getChildAt(i);
                // 只有已显示的条目才有子视图
                if (childView != null) {
                    childView.startAnimation(animation);
                }
            }
        } else {
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                View childView = mRv.getChildAt(i);
                if (childView != null) {
                    childView.clearAnimation();
                }
            }
        }
    }


    /**
     * The text is made visible and the list disabled; nothing in this class hides the text again.
     */
    public void setHint() {
        mRv.setEnabled(false);
        mTvNull.setVisibility(View.VISIBLE);
    }
}
