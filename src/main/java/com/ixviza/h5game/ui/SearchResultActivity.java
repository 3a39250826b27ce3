/*
 * Shows game search results for a keyword that arrives in the launching intent's "search" extra
 * and is copied into the title bar's search box. searchByName posts the keyword, plus the player
 * id when logged in, to the game search endpoint through xUtils. On success, Gson parses the
 * returned data into beans, and the keyword is stored as a search history record that replaces any
 * earlier record with the same text. onFinished then either attaches a GameListAdapter or shows
 * the empty-result tip. Failures are reported through MyApplication.sendErrorInfo with this
 * class's tag and the method name captured when the search started.
 */
package com.ixviza.h5game.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixviza.h5game.R;
import com.ixviza.h5game.adapter.GameListAdapter;
import com.ixviza.h5game.base.AppBaseActivity;
import com.ixviza.h5game.entity.GameBean;
import com.ixviza.h5game.entity.HistorySearchBean;
import com.ixviza.h5game.exception.ContentEmptyException;
import com.ixviza.h5game.exception.ServertReturnErrorException;
import com.ixviza.h5game.util.CommonUtils;
import com.ixviza.h5game.util.JsonMapper;
import com.ixviza.h5game.util.MyApplication;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_searchresult)
public class SearchResultActivity extends AppBaseActivity {
    private static final String TAG = SearchResultActivity.class.getName();
    @ViewInject(R.id.titlebar_et_search_et)
    private EditText mEtSearch;
    @ViewInject(R.id.searchresult_rl_tip)
    private RelativeLayout mRlTip;
    @ViewInject(R.id.searchresult_rv)
    private RecyclerView mRvList;
    /**
     * Keyword of the current search; it starts as the intent extra and is replaced by the search
     * box text whenever that text is non-empty.
     */
    private String mSearch;
    private Gson mGson;
    /**
     * Results of the latest successful parse, null until the first one; onFinished reads it to
     * choose between the list and the tip.
     */
    private List<GameBean> beans;
    /**
     * Captured at the start of each search so the asynchronous callbacks can report the method
     * that issued the request.
     */
    private String methodName;

    @Override
    public void initView() {
        //如果知道recyclerview的item的布局的尺寸是都相同，可以提高效率，setHashFixedSize()
        mRvList.setHasFixedSize(true);
        mRvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));


        final Intent intent = getIntent();
        // Expects the launching intent to carry an extras bundle with a "search" string.
        mSearch = intent.getExtras().getString("search");
        // Putting the keyword in the box means a later search-button tap re-sends it unless the
        // user edits it.
        mEtSearch.setText(mSearch);
        mGson = new Gson();
        // The first search runs as soon as the screen is built, with no user action.
        searchByName();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void setListener() {

    }

    /**
     * Runs one search request; the result arrives later on the xUtils callback, so this method
     * returns before beans is filled.
     */
    public void searchByName() {
        methodName = CommonUtils.getMethodName();
        // Typed text wins over the stored keyword, for example an extra of "abc" with "xyz" typed
        // into the box searches "xyz".
        if (!CommonUtils.isEmpty(mEtSearch.getText().toString())) {
            mSearch = mEtSearch.getText().toString();
        }

        if (!CommonUtils.isEmpty(mSearch)) {
            RequestParams params = new RequestParams("http://games-server.example//index.php/Game/search");
            // Anonymous searches omit playerId entirely rather than sending an empty value.
            if (MyApplication.isLogin()) {
                params.addBodyParameter("playerId", MyApplication.playerBean.getId());
            }
            params.addBodyParameter("search", mSearch);
            // Asking for page 1 with a count of 999 fetches all matches in a single response, so
            // the screen has no paging.
            params.addBodyParameter("page", "1");
            params.addBodyParameter("count", "999");

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // The reply is reduced to its data string here; the checked exceptions
                        // this can throw are handled by the catch clauses below.
                        String data = JsonMapper.fromJson(result);
                        if (!CommonUtils.isEmpty(data)) {
                            // The TypeToken carries the List<GameBean> element type, which a plain
                            // class literal cannot express because of generic erasure.
                            beans = mGson.fromJson(data, new TypeToken<List<GameBean>>() {
                            }.getType());

                            DbManager dbManager = x.getDb(MyApplication.getDaoConfig());
                            // The history lookup matches the current box text exactly.
                            HistorySearchBean oldBean = dbManager
                                    .selector(HistorySearchBean.class)
                                    .where("search", "=", mEtSearch.getText().toString())
                                    .findFirst();
                            HistorySearchBean newBean = new HistorySearchBean();
                            // Drop the old history entry so the search is saved again as the newest one
                            if (oldBean != null) {
                                Log.i("IXVIZA", TAG + "," + oldBean.toString());
                                dbManager.deleteById(HistorySearchBean.class, oldBean.getId());
                            }
                            newBean.setSearch(mSearch);
                            // The new record is saved after any match has been deleted, so each
                            // keyword keeps a single, newest history row.
                            dbManager.saveBindingId(newBean);

                        } else {
                            CommonUtils.customShortToast(SearchResultActivity.this, "数据请求，请稍后再试", false);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(SearchResultActivity.this,"0x001",e.getMessage(),TAG,methodName);
                    } catch (ContentEmptyException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(SearchResultActivity.this,"0x002",e.getMessage(),TAG,methodName);
                    } catch (ServertReturnErrorException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(SearchResultActivity.this,"0x003",e.getMessage(),TAG,methodName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(SearchResultActivity.this,"0x003",e.getMessage(),TAG,methodName);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    MyApplication.sendErrorInfo(SearchResultActivity.this,"0x004",ex.getMessage(),TAG,methodName);
                    CommonUtils.customShortToast(SearchResultActivity.this, getResources().getString(R.string.network_error), false);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    MyApplication.sendErrorInfo(SearchResultActivity.this,"0x005",cex.getMessage(),TAG,methodName);
                }

                @Override
                public void onFinished() {
                    // xUtils calls onFinished after success, error or cancel, so the tip reflects
                    // whatever beans holds at that point, including results left from an earlier
                    // search.
                    if (beans != null && beans.size() > 0) {
                        mRvList.setAdapter(new GameListAdapter(SearchResultActivity.this, beans));
                        mRlTip.setVisibility(View.GONE);
                    } else {
                        mRlTip.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            CommonUtils.customShortToast(this, "请输入关键词", false);
        }
    }

    @Event(type = View.OnClickListener.class, value = R.id.titlebar_iv_back)
    private void onIvBackClick(View view) {
        SearchResultActivity.this.finish();
    }

    @Event(type = View.OnClickListener.class, value = R.id.titlebar_iv_search)
    private void onIvSearchClick(View view) {
        if (!CommonUtils.isEmpty(mEtSearch.getText().toString())) {
            // Clearing the list in place and notifying any attached adapter empties the visible
            // results while the new request is pending.
            if (beans != null) {
                beans.clear();
                if (mRvList.getAdapter() != null) {
                    mRvList.getAdapter().notifyDataSetChanged();
                }
            }
            searchByName();
        } else {
            CommonUtils.customShortToast(SearchResultActivity.this, "请输入关键词", false);
        }
    }

    private void hint() {
        ImageView hintimg = new ImageView(this);
        hintimg.setBackgroundResource(R.mipmap.nothing);

    }
}
