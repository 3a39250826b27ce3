/*
 * Shows three message categories (official notices, comments and praise), each with an unread
 * badge, and marks a category read when its row is tapped. The @Event-bound click handlers all go
 * through readIt, which clears that category's flag in SettingUtil and hides its badge. For
 * comments and praise, readIt also needs a logged-in player: it posts a read notice to the server
 * and opens the matching screen for a result. After each readIt call, if none of the three flags
 * reports anything unread, a broadcast tells listeners there is no new message.
 */
package com.ixviza.h5game.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ixviza.h5game.R;
import com.ixviza.h5game.base.AppBaseFragment;
import com.ixviza.h5game.exception.ContentEmptyException;
import com.ixviza.h5game.exception.ServertReturnErrorException;
import com.ixviza.h5game.ui.CommentActivity;
import com.ixviza.h5game.ui.LoginActivity;
import com.ixviza.h5game.ui.OfficialNoticeActivity;
import com.ixviza.h5game.ui.PraiseActivity;
import com.ixviza.h5game.util.CommonUtils;
import com.ixviza.h5game.util.JsonMapper;
import com.ixviza.h5game.util.MyApplication;
import com.ixviza.h5game.util.SettingUtil;

import java.io.IOException;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_message)
public class MessageFragment extends AppBaseFragment {
    private static final String TAG = MessageFragment.class.getName();
    /**
     * Unread badges; readIt hides each one when its category is opened.
     */
    @ViewInject(R.id.message_item_prompt_officialnotice)
    private ImageView mPromptOfficialnotice;
    @ViewInject(R.id.message_item_prompt_comment)
    private ImageView mPromptComment;
    @ViewInject(R.id.message_item_prompt_praise)
    private ImageView mPromptPraise;
    private String methodName;

    @Override
    public void initView() {
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void setListener() {

    }

    //通过@Event注解绑定各消息条目的点击事件

    @Event(type = View.OnClickListener.class, value = R.id.rl_officialnotice)
    private void onItemOfficialnoticeClick(View v) {
        // readIt runs first, so the flag and badge are cleared before leaving. This row opens its
        // screen here, while the comment and praise screens are opened inside readIt and only for
        // a logged-in player.
        readIt("officialnotice");
        turnToNextActivity(OfficialNoticeActivity.class);
    }

    @Event(type = View.OnClickListener.class, value = R.id.rl_comment)
    private void onItemCommentClick(View v) {
        readIt("comment");
    }

    @Event(type = View.OnClickListener.class, value = R.id.rl_praise)
    private void onItemPraiseClick(View v) {
        readIt("praise");
    }

    //发送消息给服务器告诉已读消息
    public void readIt(String type) {
        // Stored for the error reports made by the request callbacks below.
        methodName = CommonUtils.getMethodName();
        switch (type) {
            // Official notices are marked read locally only: no request is sent and no login is
            // needed.
            case "officialnotice":
                SettingUtil.setOfficialNotification("0");
                mPromptOfficialnotice.setVisibility(View.GONE);
                break;
            case "comment":
            case "praise":
                if (MyApplication.isLogin()) {
                    RequestParams params = new RequestParams("http://games-api.example//index.php/News/click");
                    params.addBodyParameter("playerId", MyApplication.playerBean.getId());
                    // Only one status parameter is added, chosen by type, along with the player
                    // id. The flag, badge and screen change before the request is sent, so they
                    // change even if the request later fails.
                    if ("comment".equals(type)) {
                        params.addBodyParameter("reviewStatus", "2");
                        SettingUtil.setCommentStatus("0");
                        mPromptComment.setVisibility(View.GONE);
                        turnToActivityForResult(CommentActivity.class);
                    }
                    if ("praise".equals(type)) {
                        params.addBodyParameter("approveStatus", "2");
                        SettingUtil.setPraiseStatus("0");
                        mPromptPraise.setVisibility(View.GONE);
                        turnToActivityForResult(PraiseActivity.class);
                    }

                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                // The reply is only checked and its data discarded; failures are
                                // reported with the same codes as in HotSearchFragment and show
                                // nothing to the user.
                                JsonMapper.fromJson(result);
                            } catch (IOException e) {
                                e.printStackTrace();
                                MyApplication.sendErrorInfo(getContext(), "0x001", e.getMessage(), TAG, methodName);
                            } catch (ContentEmptyException e) {
                                e.printStackTrace();
                                MyApplication.sendErrorInfo(getContext(), "0x002", e.getMessage(), TAG, methodName);
                            } catch (ServertReturnErrorException e) {
                                e.printStackTrace();
                                MyApplication.sendErrorInfo(getContext(), "0x003", e.getMessage(), TAG, methodName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                MyApplication.sendErrorInfo(getContext(), "0x003", e.getMessage(), TAG, methodName);
                            }

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // The error is reported first; the network-error toast is shown only
                            // while attached.
                            MyApplication.sendErrorInfo(getContext(), "0x004", ex.getMessage(), TAG, methodName);
                            // 离开页面后碎片已脱离，getContext() 为 null，不再提示或更新界面
                            if (getContext() == null) return;
                            CommonUtils.customShortToast(getContext(), getContext().getResources().getString(R.string.network_error), false);
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                            MyApplication.sendErrorInfo(getContext(), "0x005", cex.getMessage(), TAG, methodName);
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                } else {
                    // Without a login nothing is cleared: the flag and badge stay, and the user is
                    // sent to the login screen instead.
                    CommonUtils.customShortToast(getContext(), getString(R.string.hint_login), false);
                    turnToNextActivity(LoginActivity.class);
                }
                break;
        }
        // Runs for every type, including one that matches no case. It runs right after the request
        // is queued, not after the reply, and the broadcast carries newmessage=false to whatever
        // receiver listens for this action.
        if (!SettingUtil.isOfficialNotification() && !SettingUtil.isCommentStatus() && !SettingUtil.isPraiseStatus()) {
            Log.i("GAMEAPP", TAG + "in");
            Intent intentBroadcast = new Intent("cn.ixviza.h5game.MSGRECEIVER");
            intentBroadcast.putExtra("newmessage", false);
            getActivity().sendBroadcast(intentBroadcast);
        }
    }

}
