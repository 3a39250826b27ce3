/*
 * Search screen. initView places the hot-search and my-search pages into their two containers. The
 * search icon opens SearchResultActivity on top of this screen, with the typed word under the key
 * "search", so back returns here. An empty box shows a toast instead.
 */
package com.ixviza.h5game.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixviza.h5game.R;
import com.ixviza.h5game.base.AppBaseActivity;
import com.ixviza.h5game.util.CommonUtils;
import com.ixviza.h5game.view.HotSearchFragment;
import com.ixviza.h5game.view.MySearchFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 搜索页面：搜索框，下面是热门搜索和我的搜索记录
 */
@ContentView(R.layout.activity_search)
public class SearchActivity extends AppBaseActivity {
    private static final String TAG = SearchActivity.class.getName();
    @ViewInject(R.id.titlebar_et_search_et)
    private EditText mEtSearch;

    @Override
    public void initView() {
        // 热门搜索在上，我的搜索在下
        getSupportFragmentManager().beginTransaction()
                .add(R.id.search_fl_hot, new HotSearchFragment())
                .add(R.id.search_fl_my, new MySearchFragment())
                .commit();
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

    @Event(type = View.OnClickListener.class, value = R.id.titlebar_iv_search)
    private void onIvSearchClick(View view) {
        // The text is not trimmed, so "  " counts as a word and is sent as is; only "" is refused.
        String search = mEtSearch.getText().toString();
        if (!CommonUtils.isEmpty(search)) {
            Bundle bundle = new Bundle();
            bundle.putString("search", search);
            turnToNextActivity(SearchResultActivity.class, bundle);
        } else {
            CommonUtils.customShortToast(SearchActivity.this, "请输入关键词", false);
        }
    }
}
