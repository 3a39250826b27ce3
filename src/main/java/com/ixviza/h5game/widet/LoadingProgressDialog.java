/*
 * Shows a centred dialog with a looping frame animation above a text message. The constructor
 * inflates dialog_loading, starts the AnimationDrawable as the ImageView's background and fills in
 * the message. setMsg can change the text afterwards.
 */
package com.ixviza.h5game.widet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixviza.h5game.R;

/**
 * @ Description : 弹窗加载条
 */
public class LoadingProgressDialog extends Dialog {

    /**
     * 显示内容
     */
    private TextView tvMsg;

    public LoadingProgressDialog(Context context, String strMessage) {
        // Uses the CustomProgressDialog style by default.
        this(context, R.style.CustomProgressDialog, strMessage);
    }

    public LoadingProgressDialog(Context context, int theme, String strMessage) {
        super(context, theme);
        this.setContentView(R.layout.dialog_loading);
        this.getWindow().getAttributes().gravity = Gravity.CENTER;

        ImageView iv = (ImageView) findViewById(R.id.dialog_loading_iv);

        //加载动画
        AnimationDrawable animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.dialog_loading);

        //使用ImageView显示动画
        iv.setBackgroundDrawable(animation);
        animation.start();

        // tvMsg must be assigned before setMsg runs, or the call would hit a null reference.
        tvMsg = (TextView) findViewById(R.id.dialog_loading_tv_msg);
        setMsg(strMessage);

    }

    public void setMsg(String strMessage) {
        tvMsg.setText(strMessage);
    }
}
