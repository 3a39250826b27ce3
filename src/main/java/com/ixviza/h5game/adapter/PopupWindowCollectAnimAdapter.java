/*
 * Backs the list inside the game-collection popup and switches every row between two modes through
 * the shared isShake flag. In normal mode a tap on a row opens the game's detail screen, and a
 * long press turns on shake mode for all rows. In shake mode rows play the shake animation, lose
 * their tap and long-press handlers and show a delete icon. Confirming a delete posts a collect
 * status of "0" for that game and the current player. When the request finishes, shake mode ends
 * for the whole list; on success the game's row is removed, and the popup is told to show its hint
 * once the list is empty.
 */
package com.ixviza.h5game.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixviza.h5game.R;
import com.ixviza.h5game.entity.GameBean;
import com.ixviza.h5game.exception.ContentEmptyException;
import com.ixviza.h5game.exception.ServertReturnErrorException;
import com.ixviza.h5game.http.CollectGameStatusParams;
import com.ixviza.h5game.ui.GameContentActivity;
import com.ixviza.h5game.util.CommonUtils;
import com.ixviza.h5game.util.JsonMapper;
import com.ixviza.h5game.util.MyApplication;
import com.ixviza.h5game.view.GameCollectPopupWindow;
import com.ixviza.h5game.widet.RoundDarkenImageView;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class PopupWindowCollectAnimAdapter extends RecyclerView.Adapter<PopupWindowCollectAnimAdapter.ShakeViewHolder> {

    private static final String TAG = PopupWindowCollectAnimAdapter.class.getName();
    private Context mContext;
    /**
     * The caller's list itself, not a copy: remove() deletes from it, so the caller sees the list
     * shrink as well.
     */
    private List<GameBean> mBeanList;
    private LayoutInflater inflater;
    /**
     * Read on every bind to pick the row mode; set to true by a long press and back to false when
     * a delete request finishes, each time followed by a full rebind.
     */
    public boolean isShake;
    /**
     * One animation instance, loaded once in the constructor, is started on the root of every
     * shaking row.
     */
    private Animation animation;
    private GameCollectPopupWindow mPopupWindow;
    /**
     * Captured when a delete icon is tapped and passed to every error report of that request; it
     * is one field for the whole adapter, so a later tap overwrites it.
     */
    private String methodName;

    /**
     * The popup is kept so remove() can ask it to show its empty-list hint, and onFinished can
     * switch off its item animation.
     */
    public PopupWindowCollectAnimAdapter(GameCollectPopupWindow popupWindow, Context context, List<GameBean> gameBeans) {
        this.mBeanList = gameBeans;
        this.mContext = context;
        this.mPopupWindow = popupWindow;
        inflater = LayoutInflater.from(context);
        //这是动画资源文件
        animation = AnimationUtils.loadAnimation(mContext, R.anim.view_shake);
    }

    @Override
    public ShakeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params without adding it; RecyclerView adds the row itself.
        View contentView = inflater.inflate(R.layout.item_list_collect, parent, false);
        return new ShakeViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(ShakeViewHolder holder, int position) {
        GameBean bean = mBeanList.get(position);
        holder.mTvName.setText(bean.getName());
        ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER).build();
        x.image().bind(holder.mRdIvIcon, "http://cdn.example//" + bean.getIcon(), imageOptions);
        // Built on every bind but only attached in normal mode.
        ItemOnClickListener itemOnClickListener = new ItemOnClickListener(bean.getId());
        // Rows are recycled, so each branch sets or clears every listener on the row; leaving one
        // out would let a row carry over the other mode's handlers from an earlier bind.
        if (isShake) {
            holder.mIvDelete.setVisibility(View.VISIBLE);
            //开始执行动画
            holder.mRlRoot.startAnimation(animation);
            holder.mRlRoot.setOnLongClickListener(null);
            holder.mRdIvIcon.setOnLongClickListener(null);
            holder.mRlRoot.setOnClickListener(null);
            holder.mRdIvIcon.setOnClickListener(null);
            // The player id is read from MyApplication.playerBean at bind time, so the delete uses
            // whichever player is current when the row was last bound.
            DeleteOnClickListener deleteOnClickListener = new DeleteOnClickListener(bean.getId(), MyApplication.playerBean.getId());
            holder.mIvDelete.setOnClickListener(deleteOnClickListener);
        } else {
            holder.mIvDelete.setVisibility(View.GONE);
            holder.mIvDelete.setOnClickListener(null);
            // Puts back the holder's long-press listener that the shake branch removed, so a long
            // press can start shake mode again.
            holder.mRlRoot.setOnLongClickListener(holder.mLongClickListener);
            holder.mRdIvIcon.setOnLongClickListener(holder.mLongClickListener);
            holder.mRlRoot.setOnClickListener(itemOnClickListener);
            holder.mRdIvIcon.setOnClickListener(itemOnClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return mBeanList.size();
    }

    /**
     * Caches the row's views; its single long-press listener is created once here and reattached
     * whenever the row returns to normal mode.
     */
    public class ShakeViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mRlRoot;
        private ImageView mIvDelete;
        private RoundDarkenImageView mRdIvIcon;
        private TextView mTvName;
        private ShakeOnLongClickListener mLongClickListener;

        public ShakeViewHolder(View itemView) {
            super(itemView);
            mRlRoot = (LinearLayout) itemView.findViewById(R.id.item_list_collect_root);
            mRdIvIcon = (RoundDarkenImageView) itemView.findViewById(R.id.item_list_collect_icon);
            mTvName = (TextView) itemView.findViewById(R.id.item_list_collect_name);
            mIvDelete = (ImageView) itemView.findViewById(R.id.item_list_collect_delete);
            mLongClickListener = new ShakeOnLongClickListener();
            mRlRoot.setOnLongClickListener(mLongClickListener);
            mRdIvIcon.setOnLongClickListener(mLongClickListener);
        }

    }

    /**
     * 长按监听器
     */
    private class ShakeOnLongClickListener implements View.OnLongClickListener {

        /**
         * Flags shake mode and rebinds every row so all of them, not only the pressed one, switch
         * at once; returning false leaves the long press unreported as consumed.
         */
        @Override
        public boolean onLongClick(View v) {
            isShake = true;
            notifyDataSetChanged();
            return false;
        }
    }

    /**
     * Deletes the entry at position from the shared list and announces only that removal so the
     * remaining rows animate into place; once the count reaches zero the popup shows its hint.
     */
    public void remove(int position) {
        mBeanList.remove(position);
        notifyItemRemoved(position);
        if (getItemCount() == 0) {
            mPopupWindow.setHint();
        }
    }

    private class DeleteOnClickListener implements View.OnClickListener {

        private String mGameId;
        private String mPlayerId;

        /**
         * Both ids are fixed when the row is bound; the dialog and request below use these, not
         * the row's current position.
         */
        public DeleteOnClickListener(String gameId, String playerId) {
            this.mGameId = gameId;
            this.mPlayerId = playerId;
        }

        @Override
        public void onClick(View v) {
            // Stored before the dialog opens so the request callbacks below can name this method
            // in their error reports.
            methodName = CommonUtils.getMethodName();
            AlertDialog.Builder normalDia = new AlertDialog.Builder(mContext);
            normalDia.setTitle("是否取消该游戏收藏？");
            // Only the confirm button sends a request; the cancel button's empty handler just lets
            // the dialog close.
            normalDia.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CollectGameStatusParams params = new CollectGameStatusParams();
                    params.gameId = mGameId;
                    params.playerId = mPlayerId;
                    params.collect = "0";
                    // xUtils calls onFinished after the success, error or cancel callback, so the
                    // mode reset and the outcome toast live there.
                    x.http().post(params, new Callback.CommonCallback<String>() {
                        // Set only when the response parses without any of the caught exceptions;
                        // it is the only signal onFinished uses to decide success.
                        private boolean succeeded = false;
                        @Override
                        public void onSuccess(String result) {
                            try {
                                // The parsed value is discarded: the call counts as a success only
                                // because none of the exceptions below was thrown.
                                JsonMapper.fromJson(result);
                                succeeded = true;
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
                            // Reports the failure and shows a network-error toast; onFinished
                            // still runs afterwards and shows the delete-failed toast as well.
                            MyApplication.sendErrorInfo(mContext, "0x004", ex.getMessage(), TAG, methodName);
                            CommonUtils.customShortToast(mContext, mContext.getResources().getString(R.string.network_error), false);
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                            MyApplication.sendErrorInfo(mContext, "0x005", cex.getMessage(), TAG, methodName);
                        }

                        @Override
                        public void onFinished() {
                            // Shake mode ends for every row whatever the outcome, and the popup is
                            // told to drop its item animation too.
                            isShake = false;
                            mPopupWindow.setItemAnim(false);
                            notifyDataSetChanged();
                            if (succeeded) {
                                // 先完成的删除会移动后面的行，所以按游戏 id 找当前位置
                                for (int i = 0; i < mBeanList.size(); i++) {
                                    // Example: with rows A, B, C and deletes of A and C both
                                    // confirmed while shaking, A finishes first and C moves from
                                    // index 2 to 1, where this loop finds it; if the id is no
                                    // longer present, nothing is removed.
                                    if (mGameId.equals(mBeanList.get(i).getId())) {
                                        remove(i);
                                        break;
                                    }
                                }
                                CommonUtils.customShortToast(mContext, mContext.getString(R.string.cancell_collect_success), true);
                                succeeded = false;
                            } else {
                                CommonUtils.customShortToast(mContext, mContext.getString(R.string.cancell_collect_error), false);
                            }
                        }
                    });
                }
            });
            normalDia.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            normalDia.create().show();
        }
    }

    /**
     * Opens the game detail screen, passing the game id under the key "id".
     */
    private class ItemOnClickListener implements View.OnClickListener {
        private String mBeanId;

        public ItemOnClickListener(String beanId) {
            this.mBeanId = beanId;
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("id", mBeanId);
            Intent intent = new Intent(mContext, GameContentActivity.class);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }
}
