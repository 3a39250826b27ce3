/*
 * Shows the logged-in player's avatar, nickname, gender, signature and age, and lets each one be
 * changed through an overlay panel opened on top of a shared mask view. initView fills the labels
 * from the in-memory MyApplication.playerBean. A row click shows the mask plus one panel and sets
 * isShow, and hideView, a tap on the mask or the back key closes them again. The confirm handlers
 * post the new value with the player id through xUtils and treat a non-empty status from
 * JsonMapper.fromJson as success; they then update playerBean, rewrite the stored PlayerBean table
 * and refresh the label. The avatar goes through the camera or the gallery, then a crop activity,
 * with onActivityResult routing each step by request code until setPicToView saves and uploads the
 * cropped bitmap.
 */
package com.ixviza.h5game.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixviza.h5game.R;
import com.ixviza.h5game.base.AppBaseActivity;
import com.ixviza.h5game.entity.PlayerBean;
import com.ixviza.h5game.exception.ContentEmptyException;
import com.ixviza.h5game.exception.ServertReturnErrorException;
import com.ixviza.h5game.util.CommonUtils;
import com.ixviza.h5game.util.JsonMapper;
import com.ixviza.h5game.util.MyApplication;
import com.ixviza.h5game.util.MyFileUtil;
import com.ixviza.h5game.widet.CircularImage;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The ContentView annotation names the layout whose ids the ViewInject fields and the Event
 * handlers below refer to.
 */
@ContentView(value = R.layout.activity_userinfo)
public class UserInfoActivity extends AppBaseActivity {
    /**
     * Full class name, used as the prefix of the log lines and passed as the class identifier to
     * every error report.
     */
    private static final String TAG = UserInfoActivity.class.getName();

    /**
     * Request codes for startActivityForResult; onActivityResult tells the gallery pick, camera
     * capture and crop results apart by them, so the three values must stay distinct.
     */
    private static final int REQUESTCODE_PICK = 0;        // 相册选图标记
    private static final int REQUESTCODE_TAKE = 1;        // 相机拍照标记
    private static final int REQUESTCODE_CUTTING = 2;     // 图片裁切标记
    /**
     * Camera output file at the external storage root; onTvCameraClick and the REQUESTCODE_TAKE
     * branch both build the path from it, so the capture and the crop read the same file.
     */
    private static final String IMAGE_FILE_NAME = "avatarImage.jpg";

    @ViewInject(R.id.titlebar_tv_name)
    private TextView mTvTitleName;

    @ViewInject(R.id.userinfo_tv_name)
    private TextView mTvName;                // 用户昵称
    @ViewInject(R.id.userinfo_tv_gender)
    private TextView mTvGender;              // 用户性别
    @ViewInject(R.id.userinfo_tv_autograph)
    private TextView mTvAutograph;           // 用户签名
    @ViewInject(R.id.userinfo_tv_age)
    private TextView mTvAge;                 // 用户的年龄

    @ViewInject(R.id.userinfo_ci_avatar)
    private CircularImage mCiAvatar;         // 用户头像

    @ViewInject(R.id.userinfo_rl_set_avatar)
    private RelativeLayout mRlSetAvatar;     // 设置头像 拍照获取图片 从相册获取图片 布局
    @ViewInject(R.id.userinfo_rl_set_name)
    private RelativeLayout mRlSetName;       // 设置用户昵称
    @ViewInject(R.id.userinfo_tv_count)
    private TextView mTvCount;               // 设置用户签名所剩字数
    @ViewInject(R.id.userinfo_rl_set_gender)
    private RelativeLayout mRlSetGender;     // 设置用户性别 女、男
    @ViewInject(R.id.userinfo_rl_set_autograph)
    private RelativeLayout mRlSetAutograph;  // 设置用户签名
    @ViewInject(R.id.userinfo_rl_set_age)
    private RelativeLayout mRlSetAge;        // 设置用户的年龄
    @ViewInject(R.id.userinfo_et_autograph)
    private EditText mEtAutograph;           // 设置用户签名的输入框
    @ViewInject(R.id.userinfo_et_age)
    private EditText mEtAge;                 // 设置用户年龄的输入框
    @ViewInject(R.id.userinfo_et_name)
    private EditText mEtName;                // 设置用户昵称的输入框
    @ViewInject(R.id.userinfo_iv_zhezhao)
    private ImageView mIvZheZhao;            // 设置 头像昵称性别的最上层遮罩页面的显示隐藏
    @ViewInject(R.id.userinfo_rl_age)
    private RelativeLayout mRlAge;           // 设置用户的年龄—点击事件对应的父布局

    /**
     * Set true by the row handlers that open a panel and cleared only in hideView; onBackPressed
     * reads it to decide whether back closes the overlay or the activity.
     */
    private boolean isShow = false;           // 用来判断设置 头像昵称性别的遮罩页面的显示状态
    /**
     * Holds CommonUtils.getMethodName() from the nickname, gender, signature and age handlers, and
     * their async callbacks read it later for error reports; setPicToView does not assign it, so
     * avatar upload reports carry whatever value the last of those handlers left, or null.
     */
    private String methodName;
    /**
     * Nickname captured at send time, so the success callback stores and displays exactly the
     * value that was posted even if the edit box changes while the request runs.
     */
    private String name;
    /**
     * Path returned by MyFileUtil.saveFile for the cropped avatar; it is turned into the File sent
     * in the multipart upload.
     */
    private String urlpath;

    @Override
    public void initView() {
        mTvTitleName.setText("个人设置");
        // Only a logged-in session has a playerBean to read; otherwise the profile labels keep the
        // text from the layout.
        if (MyApplication.isLogin()) {
            Log.i("IXVIZA", TAG + "," + MyApplication.playerBean.getId());
            PlayerBean playerBean = MyApplication.playerBean;
            // An icon stored as an absolute http address is loaded as it is; any other value is
            // treated as a path on the game portal and gets the portal's base prefix before xUtils
            // loads it into the circular view. setPicToView stores the server's returned status
            // string as the icon, so that value reaches this branch on a later visit.
            if (playerBean.getIcon().startsWith("http")) {
                x.image().bind(mCiAvatar, playerBean.getIcon());
            } else {
                x.image().bind(mCiAvatar, "http://game-portal.example//" + playerBean.getIcon());
            }
            mTvName.setText(playerBean.getName());
            // Gender is stored as a string code; setGender turns it into the label text.
            setGender(playerBean.getGender());
            // An empty signature or age shows the placeholder 未设置; onRlAutograph, onRlAgeClick and
            // onTvAgeConfirmClick compare against this exact text, so it must change in all of
            // those places together.
            if (CommonUtils.isEmpty(playerBean.getSign())) {
                mTvAutograph.setText("未设置");
            } else {
                mTvAutograph.setText(playerBean.getSign());
            }
            if (CommonUtils.isEmpty(playerBean.getAge())) {
                mTvAge.setText("未设置");
            } else {
                mTvAge.setText(playerBean.getAge());
            }

        }
    }

    /**
     * Left empty; the profile comes from MyApplication.playerBean in initView.
     */
    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * 设置点击监听事件
     */
    @Override
    public void setListener() {
        // 设置布局的点击事件
        mRlSetAvatar.setClickable(true);
        // Making each panel clickable lets it handle a tap inside it itself, rather than passing
        // the tap to a view underneath it.
        mRlSetName.setClickable(true);
        mRlSetGender.setClickable(true);
        mRlSetAutograph.setClickable(true);
        mRlSetAge.setClickable(true);
        mEtAutograph.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The remaining count is 36 minus the current length, recomputed on every change.
                // Typing 10 characters shows 26, and clearing the box shows 36.
                String c = (36 - s.length()) + "";
                mTvCount.setText(c);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 返回上一个界面
     *
     * @param view
     */
    @Event(value = R.id.titlebar_iv_back, type = View.OnClickListener.class)
    private void onIvBackClick(View view) {
        // Closes the activity directly, even while a panel is open, unlike the system back key.
        finish();
    }

    /**
     * 用户头像的点击事件
     *
     * @param view
     */
    @Event(value = R.id.userinfo_rl_avatar, type = View.OnClickListener.class)
    private void onRlAvatarClick(View view) {
        // Opens the mask and the avatar source panel. The panel stays open until an upload
        // succeeds or the user dismisses it, because the camera and album handlers do not hide it.
        isShow = true;
        mIvZheZhao.setVisibility(View.VISIBLE);
        mRlSetAvatar.setVisibility(View.VISIBLE);
    }

    /**
     * 设置用户的昵称
     *
     * @param view
     */
    @Event(value = R.id.userinfo_rl_name, type = View.OnClickListener.class)
    private void onRlNameClick(View view) {
        // Pre-fills the edit box with the current nickname and puts the cursor at its end; a
        // 5-character name leaves the cursor at index 5.
        mEtName.setText(mTvName.getText());
        mEtName.setSelection(mTvName.getText().length());
        isShow = true;
        mIvZheZhao.setVisibility(View.VISIBLE);
        mRlSetName.setVisibility(View.VISIBLE);
        // Focus is requested only after the panel has been made visible, because a view that is
        // GONE cannot take focus.
        mEtName.setFocusable(true);
        mEtName.setFocusableInTouchMode(true);
        mEtName.requestFocus();
    }

    /**
     * 设置用户的性别
     *
     * @param view
     */
    @Event(value = R.id.userinfo_rl_gender, type = View.OnClickListener.class)
    private void onRlGenderClick(View view) {
        // Both gender choices post at once when tapped; there is no separate confirm step.
        isShow = true;
        mIvZheZhao.setVisibility(View.VISIBLE);
        mRlSetGender.setVisibility(View.VISIBLE);
    }

    /**
     * 拍照
     *
     * @param view
     */
    @Event(value = R.id.userinfo_tv_set_avatar_camera, type = View.OnClickListener.class)
    private void onTvCameraClick(View view) {
        // The camera writes the full-size photo to the file named by EXTRA_OUTPUT instead of
        // returning it in the result Intent, which is why the REQUESTCODE_TAKE branch rebuilds the
        // path rather than reading data.
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 存储照片文件
        File file = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intentFromCapture, REQUESTCODE_TAKE);
    }

    /**
     * 从相册获取
     *
     * @param view
     */
    @Event(value = R.id.userinfo_tv_set_avatar_album, type = View.OnClickListener.class)
    private void onTvAlbumClick(View view) {
        // ACTION_PICK on external images returns the chosen image's content URI as the result
        // Intent's data, and the REQUESTCODE_PICK branch hands it to the crop step.
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
        intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intentFromGallery, REQUESTCODE_PICK);
    }

    /**
     * 设置一键清空昵称
     *
     * @param view
     */
    @Event(value = R.id.userinfo_iv_set_name_delete, type = View.OnClickListener.class)
    private void onIvDeleteClick(View view) {
        // Clears only the text; the panel stays open for a new entry.
        mEtName.setText("");
    }

    /**
     * 设置昵称取消
     *
     * @param view
     */
    @Event(value = R.id.userinfo_tv_set_name_cancel, type = View.OnClickListener.class)
    private void onTvCancelClick(View view) {
        // Clearing here does no harm to the next edit, because onRlNameClick refills the box from
        // the label each time it opens.
        mEtName.setText("");
        hideView();
    }

    /**
     * 设置昵称确认修改
     *
     * @param view
     */
    @Event(value = R.id.userinfo_tv_set_name_confirm, type = View.OnClickListener.class)
    private void onTvConfirmClick(View view) {

        // Stored before the async post so that the callbacks' error reports carry it.
        methodName = CommonUtils.getMethodName();
        // A blank nickname is rejected locally and nothing is sent.
        if (CommonUtils.isEmpty(mEtName.getText().toString())) {
            CommonUtils.customShortToast(this, "昵称不能为空", false);
        } else {
            RequestParams params = new RequestParams("http://game-portal.example//index.php/Personal/username");
            params.addBodyParameter("playerId", MyApplication.playerBean.getId());
            name = mEtName.getText().toString();
            params.addBodyParameter("username", name);

            // The post runs asynchronously, and the panel stays open until the response arrives;
            // the callbacks below decide success from the response body.
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        Log.i("IXVIZA", TAG + "," + result);
                        // fromJson yields the status string or throws one of the checked
                        // exceptions caught below. A non-empty status counts as success, and an
                        // empty one is shown with a try-again message.
                        String statusCode = JsonMapper.fromJson(result);
                        // 判断 statusCode 是否为空
                        if (!CommonUtils.isEmpty(statusCode)) {
                            // playerBean is updated first, then the PlayerBean table is emptied
                            // and the bean is saved again. Deleting before saving leaves the table
                            // holding just this record, while the reverse order would wipe the new
                            // save.
                            MyApplication.playerBean.setName(name);
                            x.getDb(MyApplication.getDaoConfig()).delete(PlayerBean.class);
                            x.getDb(MyApplication.getDaoConfig()).save(MyApplication.playerBean);
                            // The label and the cleared edit box now match the saved name, and
                            // hideView closes the panel and the mask.
                            mTvName.setText(name);
                            mEtName.setText("");
                            hideView();
                            CommonUtils.customShortToast(UserInfoActivity.this, "修改成功", true);
                        } else {
                            CommonUtils.customShortToast(UserInfoActivity.this, "修改失败，请稍后再试", false);
                        }
                    } catch (IOException e) {
                        // Parsing failures are printed and reported but not shown to the user, and
                        // the panel stays open; JSONException is reported with the same code
                        // string as ServertReturnErrorException.
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(UserInfoActivity.this, "0x001", e.getMessage(), TAG, methodName);
                    } catch (ContentEmptyException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(UserInfoActivity.this, "0x002", e.getMessage(), TAG, methodName);
                    } catch (ServertReturnErrorException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(UserInfoActivity.this, "0x003", e.getMessage(), TAG, methodName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(UserInfoActivity.this, "0x003", e.getMessage(), TAG, methodName);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Transport failures are reported and also shown as the network_error toast;
                    // the panel stays open, so the entry can be sent again.
                    MyApplication.sendErrorInfo(UserInfoActivity.this, "0x004", ex.getMessage(), TAG, methodName);
                    CommonUtils.customShortToast(UserInfoActivity.this, getResources().getString(R.string.network_error), false);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    // A cancelled request is only reported, with no message to the user.
                    MyApplication.sendErrorInfo(UserInfoActivity.this, "0x005", cex.getMessage(), TAG, methodName);
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * 设置男
     *
     * @param view
     */
    @Event(value = R.id.userinfo_tv_set_gender_boy, type = View.OnClickListener.class)
    private void onTvBoyClick(View view) {
        // Sends gender code 1, which setGender shows as 男; the girl handler is the same apart from
        // code 2.
        methodName = CommonUtils.getMethodName();
        RequestParams params = new RequestParams("http://game-portal.example//index.php/Personal/userGender");
        params.addBodyParameter("playerId", MyApplication.playerBean.getId());
        params.addBodyParameter("gender", "1");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.i("IXVIZA", TAG + "," + result);
                    String statusCode = JsonMapper.fromJson(result);
                    // 判断 statusCode 是否为空
                    if (!CommonUtils.isEmpty(statusCode)) {
                        // Same update order as the nickname callback: the in-memory bean first,
                        // then the table rewrite, then the label through setGender.
                        MyApplication.playerBean.setGender("1");
                        x.getDb(MyApplication.getDaoConfig()).delete(PlayerBean.class);
                        x.getDb(MyApplication.getDaoConfig()).save(MyApplication.playerBean);
                        setGender("1");
                        hideView();
                        CommonUtils.customShortToast(UserInfoActivity.this, "修改成功", true);
                    } else {
                        CommonUtils.customShortToast(UserInfoActivity.this, "修改失败，请稍后再试", false);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(UserInfoActivity.this, "0x001", e.getMessage(), TAG, methodName);
                } catch (ContentEmptyException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(UserInfoActivity.this, "0x002", e.getMessage(), TAG, methodName);
                } catch (ServertReturnErrorException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(UserInfoActivity.this, "0x003", e.getMessage(), TAG, methodName);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(UserInfoActivity.this, "0x003", e.getMessage(), TAG, methodName);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyApplication.sendErrorInfo(UserInfoActivity.this, "0x004", ex.getMessage(), TAG, methodName);
                CommonUtils.customShortToast(UserInfoActivity.this, getResources().getString(R.string.network_error), false);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                MyApplication.sendErrorInfo(UserInfoActivity.this, "0x005", cex.getMessage(), TAG, methodName);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 设置女
     *
     * @param view
     */
    @Event(value = R.id.userinfo_tv_set_gender_girl, type = View.OnClickListener.class)
    private void onTvGirlClick(View view) {
        // Sends gender code 2, which setGender shows as 女; otherwise the flow is the same as in
        // onTvBoyClick.
        methodName = CommonUtils.getMethodName();
        RequestParams params = new RequestParams("http://game-portal.example//index.php/Personal/userGender");
        params.addBodyParameter("playerId", MyApplication.playerBean.getId());
        params.addBodyParameter("gender", "2");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.i("IXVIZA", TAG + "," + result);
                    String statusCode = JsonMapper.fromJson(result);
                    // 判断 statusCode 是否为空
                    if (!CommonUtils.isEmpty(statusCode)) {
                        // Code 2 is written to playerBean, the stored table and the label only
                        // after a non-empty status.
                        MyApplication.playerBean.setGender("2");
                        x.getDb(MyApplication.getDaoConfig()).delete(PlayerBean.class);
                        x.getDb(MyApplication.getDaoConfig()).save(MyApplication.playerBean);
                        setGender("2");
                        hideView();
                        CommonUtils.customShortToast(UserInfoActivity.this, "修改成功", true);
                    } else {
                        CommonUtils.customShortToast(UserInfoActivity.this, "修改失败，请稍后再试", false);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(UserInfoActivity.this, "0x001", e.getMessage(), TAG, methodName);
                } catch (ContentEmptyException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(UserInfoActivity.this, "0x002", e.getMessage(), TAG, methodName);
                } catch (ServertReturnErrorException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(UserInfoActivity.this, "0x003", e.getMessage(), TAG, methodName);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(UserInfoActivity.this, "0x003", e.getMessage(), TAG, methodName);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyApplication.sendErrorInfo(UserInfoActivity.this, "0x004", ex.getMessage(), TAG, methodName);
                CommonUtils.customShortToast(UserInfoActivity.this, getResources().getString(R.string.network_error), false);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                MyApplication.sendErrorInfo(UserInfoActivity.this, "0x005", cex.getMessage(), TAG, methodName);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 设置用户签名
     *
     * @param view
     */
    @Event(value = R.id.userinfo_rl_autograph, type = View.OnClickListener.class)
    private void onRlAutograph(View view) {
        // The placeholder 未设置 becomes an empty box, so it is never edited as signature text; a
        // real signature is copied in with the cursor at its end. The setText also fires the
        // TextWatcher, so the remaining count matches the loaded text; a 6-character signature
        // shows 30.
        isShow = true;
        mIvZheZhao.setVisibility(View.VISIBLE);
        mRlSetAutograph.setVisibility(View.VISIBLE);
        if ("未设置".equals(mTvAutograph.getText().toString())) {
            mEtAutograph.setText("");
        } else {
            mEtAutograph.setText(mTvAutograph.getText().toString());
            mEtAutograph.setSelection(mTvAutograph.getText().length());
        }
    }

    /**
     * 设置签名取消
     *
     * @param view
     */
    @Event(value = R.id.userinfo_tv_set_autograph_cancel, type = View.OnClickListener.class)
    private void onTvAutographCancel(View view) {
        // Clearing the box resets the remaining count to 36 through the TextWatcher before the
        // overlay closes.
        mEtAutograph.setText("");
        hideView();
    }

    /**
     * 设置签名确认修改
     *
     * @param view
     */
    @Event(value = R.id.userinfo_tv_set_autograph_confirm, type = View.OnClickListener.class)
    private void onTvAutographConfirm(View view) {
        // There is no emptiness check here, unlike the nickname; an empty box is posted as an
        // empty sign.
        methodName = CommonUtils.getMethodName();
        RequestParams params = new RequestParams("http://game-portal.example//index.php/Personal/sign");
        params.addBodyParameter("playerId", MyApplication.playerBean.getId());
        params.addBodyParameter("sign", mEtAutograph.getText().toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("IXVIZA", TAG + "," + s);
                try {
                    String statusCode = JsonMapper.fromJson(s);
                    // 判断 statusCode 是否为空
                    if (!CommonUtils.isEmpty(statusCode)) {
                        // The new signature is read from mEtAutograph when the response arrives,
                        // not captured at send time as the nickname is.
                        MyApplication.playerBean.setSign(mEtAutograph.getText().toString());
                        x.getDb(MyApplication.getDaoConfig()).delete(PlayerBean.class);
                        x.getDb(MyApplication.getDaoConfig()).save(MyApplication.playerBean);
                        mTvAutograph.setText(mEtAutograph.getText().toString());
                        hideView();
                        CommonUtils.customShortToast(UserInfoActivity.this, "修改成功", true);
                    } else {
                        CommonUtils.customShortToast(UserInfoActivity.this, "修改失败，请稍后再试", false);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(UserInfoActivity.this, "0x001", e.getMessage(), TAG, methodName);
                } catch (ContentEmptyException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(UserInfoActivity.this, "0x002", e.getMessage(), TAG, methodName);
                } catch (ServertReturnErrorException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(UserInfoActivity.this, "0x003", e.getMessage(), TAG, methodName);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyApplication.sendErrorInfo(UserInfoActivity.this, "0x003", e.getMessage(), TAG, methodName);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyApplication.sendErrorInfo(UserInfoActivity.this, "0x004", ex.getMessage(), TAG, methodName);
                CommonUtils.customShortToast(UserInfoActivity.this, getResources().getString(R.string.network_error), false);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                MyApplication.sendErrorInfo(UserInfoActivity.this, "0x005", cex.getMessage(), TAG, methodName);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 设置年龄
     *
     * @param view
     */
    @Event(value = R.id.userinfo_rl_age, type = View.OnClickListener.class)
    private void onRlAgeClick(View view) {
        // Same placeholder handling as the signature panel, applied to the age label and its box.
        isShow = true;
        mIvZheZhao.setVisibility(View.VISIBLE);
        mRlSetAge.setVisibility(View.VISIBLE);
        if ("未设置".equals(mTvAge.getText().toString())) {
            mEtAge.setText("");
        } else {
            mEtAge.setText(mTvAge.getText().toString());
            mEtAge.setSelection(mTvAge.getText().length());
        }

    }

    /**
     * 设置年龄取消
     *
     * @param view
     */
    @Event(value = R.id.userinfo_tv_set_age_cancel, type = View.OnClickListener.class)
    private void onTvAgeCancelClick(View view) {
        // Clears the box and closes the overlay; the next open refills it from the label.
        mEtAge.setText("");
        hideView();
    }

    /**
     * 设置年龄确认修改
     *
     * @param view
     */
    @Event(value = R.id.userinfo_tv_set_age_confirm, type = View.OnClickListener.class)
    private void onTvAgeConfirmClick(View view) {
        // Only the exact placeholder after trimming is refused here; for example " 未设置 " trims to
        // the placeholder and shows the toast, while an empty box or any other text is posted.
        if ("未设置".equals(mEtAge.getText().toString().trim())) {
            CommonUtils.customShortToast(UserInfoActivity.this, "年龄未设置", true);
        } else {
            methodName = CommonUtils.getMethodName();
            // Sends the box text under the age key, together with playerId.
            RequestParams params = new RequestParams("http://game-portal.example//index.php/Personal/sign");
            params.addBodyParameter("playerId", MyApplication.playerBean.getId());
            params.addBodyParameter("age", mEtAge.getText().toString());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    Log.i("IXVIZA", TAG + "," + s);
                    try {
                        String statusCode = JsonMapper.fromJson(s);
                        // 判断 statusCode 是否为空
                        if (!CommonUtils.isEmpty(statusCode)) {
                            // As with the signature, the stored and displayed age come from mEtAge
                            // at the time the response arrives.
                            MyApplication.playerBean.setAge(mEtAge.getText().toString());
                            x.getDb(MyApplication.getDaoConfig()).delete(PlayerBean.class);
                            x.getDb(MyApplication.getDaoConfig()).save(MyApplication.playerBean);
                            mTvAge.setText(mEtAge.getText().toString());
                            hideView();
                            CommonUtils.customShortToast(UserInfoActivity.this, "修改成功", true);
                        } else {
                            CommonUtils.customShortToast(UserInfoActivity.this, "修改失败，请稍后再试", false);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(UserInfoActivity.this, "0x001", e.getMessage(), TAG, methodName);
                    } catch (ContentEmptyException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(UserInfoActivity.this, "0x002", e.getMessage(), TAG, methodName);
                    } catch (ServertReturnErrorException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(UserInfoActivity.this, "0x003", e.getMessage(), TAG, methodName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(UserInfoActivity.this, "0x003", e.getMessage(), TAG, methodName);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    MyApplication.sendErrorInfo(UserInfoActivity.this, "0x004", ex.getMessage(), TAG, methodName);
                    CommonUtils.customShortToast(UserInfoActivity.this, getResources().getString(R.string.network_error), false);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    MyApplication.sendErrorInfo(UserInfoActivity.this, "0x005", cex.getMessage(), TAG, methodName);
                }

                @Override
                public void onFinished() {

                }
            });

        }
    }

    /**
     * 设置 头像昵称性别的遮罩页面的显示隐藏的点击事件
     *
     * @param view
     */
    @Event(value = R.id.userinfo_iv_zhezhao, type = View.OnClickListener.class)
    private void onIvZheZhaoClick(View view) {
        // Tapping the mask closes whichever panel is open without saving.
        hideView();
    }

    /**
     * 隐藏所有遮罩页面的布局的方法
     */
    private void hideView() {
        // Hides all five panels and the mask at once, so callers need not know which one is open,
        // and clears isShow for onBackPressed. Edit boxes are left as they are; the cancel
        // handlers clear them themselves.
        isShow = false;
        mIvZheZhao.setVisibility(View.GONE);
        mRlSetAvatar.setVisibility(View.GONE);
        mRlSetName.setVisibility(View.GONE);
        mRlSetGender.setVisibility(View.GONE);
        mRlSetAutograph.setVisibility(View.GONE);
        mRlSetAge.setVisibility(View.GONE);
    }

    /**
     * 通过判断传递过来的参数的值改变相应的性别显示
     *
     * @param gender
     */
    public void setGender(String gender) {
        // Maps the stored code to label text: "1" gives 男, "2" gives 女, and empty or any other
        // value, such as "0", gives the placeholder 未设置. It is called from initView and from the
        // two gender callbacks.
        if (CommonUtils.isEmpty(gender)) {
            mTvGender.setText("未设置");
        } else if ("1".equals(gender)) {
            mTvGender.setText("男");
        } else if ("2".equals(gender)) {
            mTvGender.setText("女");
        } else {
            mTvGender.setText("未设置");
        }
    }

    /**
     * 重写返回键的方法
     */
    @Override
    public void onBackPressed() {
        // With a panel open, the first back press closes the overlay and a second one leaves the
        // activity.
        if (isShow) {
            hideView();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 设置头像 的两种方式
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes each result by request code: a pick and a capture both feed startPhotoZoom, and
        // the crop result goes to setPicToView.
        switch (requestCode) {
            case REQUESTCODE_PICK:   //调用Gallery返回的
                // When data is null, getData throws NullPointerException, which is caught here, so
                // no crop starts; resultCode is not checked in this branch.
                try {
                    Uri uri = data.getData();
                    if (uri != null) {
                        startPhotoZoom(uri);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case REQUESTCODE_TAKE:    // 调用相机拍照
                // The photo is in the EXTRA_OUTPUT file rather than in data, so only RESULT_OK is
                // checked before cropping; a cancelled capture stops here.
                if (resultCode != RESULT_OK) {
                    break;
                }
                // Same location as the file given to the camera: the external storage root plus
                // IMAGE_FILE_NAME.
                File temp = new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);
                startPhotoZoom(Uri.fromFile(temp));
                break;
            case REQUESTCODE_CUTTING:   //取得裁剪后的图片
                // A null Intent skips the upload; setPicToView further requires extras.
                if (data != null) {
                    setPicToView(data);
                }
                break;
            default:
                break;
        }
        // Passed on after handling, so the base class still sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Starts a crop activity with a 1:1 aspect ratio and a 300 by 300 output. return-data true
        // asks for the cropped Bitmap in the result extras under "data", which setPicToView reads.
        // Raising outputX and outputY grows that bitmap with the square of the side; 600 by 600
        // holds four times as many pixels.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUESTCODE_CUTTING);
    }

    /**
     * 保存裁剪之后的图片。
     *
     * @param picdata
     */
    private void setPicToView(Intent picdata) {
        // Without extras, nothing is shown or uploaded.
        Bundle extras = picdata.getExtras();

        if (extras != null) {
            // The cropped Bitmap comes from the "data" extra that startPhotoZoom asked for, and is
            // then written to temphead.jpg so it can be sent as a multipart file.
            Bitmap photo = extras.getParcelable("data");  // 裁剪后的图片
            Drawable drawable = new BitmapDrawable(null, photo);
            // 将bitmap保存成文件，用于上传
            urlpath = MyFileUtil.saveFile(this, "temphead.jpg", photo);
            // The cropped image is shown before the upload result is known; if the upload fails,
            // the view keeps showing it while playerBean keeps the old icon.
            mCiAvatar.setImageDrawable(drawable);
            RequestParams params = new RequestParams("http://game-portal.example//index.php/Personal/userIcon");
            File file = new File(urlpath);
            // Multipart is needed to send the file, and playerId travels in the same body.
            params.setMultipart(true);
            params.addBodyParameter("userIcon", file);
            params.addBodyParameter("playerId", MyApplication.playerBean.getId());

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    Log.i("IXVIZA", TAG + "," + s);
                    try {
                        String statusCode = JsonMapper.fromJson(s);
                        // 判断 statusCode 是否为空
                        if (!CommonUtils.isEmpty(statusCode)) {
                            // On success the panel and the mask close, and the returned status
                            // string becomes the new icon value; initView adds the portal prefix
                            // to it on a later visit unless it starts with http.
                            hideView();
                            // 修改数据库列表里面的 Icon
                            PlayerBean playerBean = MyApplication.playerBean;
                            playerBean.setIcon(statusCode);
                            // The table rewrite here goes through MyApplication.getDbManager()
                            // rather than x.getDb(MyApplication.getDaoConfig()), but keeps the
                            // same delete-then-save order.
                            DbManager dbManager = MyApplication.getDbManager();
                            dbManager.delete(PlayerBean.class);
                            dbManager.save(playerBean);
                            CommonUtils.customShortToast(UserInfoActivity.this, "修改成功", true);
                        } else {
                            CommonUtils.customShortToast(UserInfoActivity.this, "修改失败，请稍后再试", false);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(UserInfoActivity.this, "0x001", e.getMessage(), TAG, methodName);
                    } catch (ContentEmptyException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(UserInfoActivity.this, "0x002", e.getMessage(), TAG, methodName);
                    } catch (ServertReturnErrorException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(UserInfoActivity.this, "0x003", e.getMessage(), TAG, methodName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(UserInfoActivity.this, "0x003", e.getMessage(), TAG, methodName);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network errors are reported and shown as a toast; the avatar panel stays
                    // open for another attempt.
                    MyApplication.sendErrorInfo(UserInfoActivity.this, "0x004", ex.getMessage(), TAG, methodName);
                    CommonUtils.customShortToast(UserInfoActivity.this, getResources().getString(R.string.network_error), false);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    MyApplication.sendErrorInfo(UserInfoActivity.this, "0x005", cex.getMessage(), TAG, methodName);
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }
}
