/*
 * Shows a static about screen. Once injection has bound the views, initView fills in the title,
 * the app name and the installed version, and the back arrow closes the screen. There is no data
 * loading or listener setup.
 */
package com.ixviza.h5game.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixviza.h5game.R;
import com.ixviza.h5game.base.AppBaseActivity;
import com.ixviza.h5game.util.CommonUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 关于我们
 */
@ContentView(R.layout.activity_about_us)
public class AboutUsActivity extends AppBaseActivity {
    private static final String TAG = AboutUsActivity.class.getName();
    @ViewInject(R.id.titlebar_tv_name)
    private TextView mTvTitleName;
    @ViewInject(R.id.about_us_tv_name)
    private TextView mTvName;
    @ViewInject(R.id.about_us_tv_version)
    private TextView mTvVersion;

    @Override
    public void initView() {
        mTvTitleName.setText("关于我们");
        mTvName.setText(R.string.app_name);
        // The version is read through CommonUtils each time the screen opens, so it is not
        // hard-coded here.
        mTvVersion.setText("当前版本：" + CommonUtils.getVersionName(this));
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void setListener() {

    }

    @Event(type = View.OnClickListener.class, value = R.id.titlebar_iv_back)
    private void onIvBackClick(View view) {
        finish();
    }
}
