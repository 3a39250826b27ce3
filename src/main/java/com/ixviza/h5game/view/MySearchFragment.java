/*
 * Shows the search history each time the fragment resumes, and lets the user open an entry or
 * clear the whole history. showData picks its source by login state. A logged-in player's list
 * comes from a server POST keyed by player id: it is parsed in onSuccess and bound in onFinished.
 * A guest's list is read at once from the local xUtils database. Both paths turn the beans into
 * id/name rows in mListMap, and the item click listener reads those rows by position. Clearing
 * empties the view at once, asks the server to clear a logged-in player's history, and deletes the
 * local table in every case.
 */
package com.ixviza.h5game.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixviza.h5game.R;
import com.ixviza.h5game.base.AppBaseFragment;
import com.ixviza.h5game.entity.HistorySearchBean;
import com.ixviza.h5game.exception.ContentEmptyException;
import com.ixviza.h5game.exception.ServertReturnErrorException;
import com.ixviza.h5game.ui.SearchResultActivity;
import com.ixviza.h5game.util.CommonUtils;
import com.ixviza.h5game.util.JsonMapper;
import com.ixviza.h5game.util.MyApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_search_my)
public class MySearchFragment extends AppBaseFragment {

    /**
     * Sent to sendErrorInfo together with methodName, so each error report names this class and
     * the method that was captured.
     */
    private static final String TAG = MySearchFragment.class.getName();

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @ViewInject(R.id.search_my_list)
    private ListView mListView;

    @ViewInject(R.id.search_my_tv_clear)
    private TextView mTvClear;

    private View mContentView;

    /**
     * Filled by the request callbacks or the database read, and read by onFinished. Null or empty
     * means nothing is bound.
     */
    private List<HistorySearchBean> beans;

    /**
     * Backs the adapter row for row. The click listener indexes it by list position, so it must
     * stay in the same order as the adapter.
     */
    private List<HashMap<String,String>> mListMap;

    private Gson mGson;

    /**
     * Captured in showData and reused by the error callbacks of both the load request and the
     * clear request.
     */
    private String methodName;

    @Override
    public void initView() {
        // Created once here and used by both request callbacks to parse server lists into
        // HistorySearchBean.
        mGson = new Gson();

    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads on every resume rather than once, so coming back to this fragment fetches the
        // history again.
        showData();
    }
    private void showData(){
        methodName = CommonUtils.getMethodName();
        // Clearing the adapter and beans first means a failed or empty load leaves an empty list,
        // not stale rows. With beans null, onFinished skips binding.
        mListView.setAdapter(null);
        beans = null;
        if (MyApplication.isLogin()) {
            RequestParams params = new RequestParams("http://api.example//index.php/Game/mySearch");
            params.addBodyParameter("playerId", MyApplication.playerBean.getId());
            // xUtils calls one of onSuccess, onError or onCancelled, then onFinished, so binding
            // is done only in onFinished.
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // 离开页面后碎片已脱离，getContext() 为 null，不再提示或更新界面
                    if (getContext() == null) return;
                    try {
                        // JsonMapper.fromJson returns the data part of the reply and can throw the
                        // checked exceptions caught below. An empty result shows a toast and
                        // leaves beans null.
                        String data = JsonMapper.fromJson(result);
                        if (!CommonUtils.isEmpty(data)) {
                            // The anonymous TypeToken keeps the List element type so Gson builds
                            // HistorySearchBean objects rather than maps.
                            beans = mGson.fromJson(data, new TypeToken<List<HistorySearchBean>>(){}.getType());
                        } else {
                            CommonUtils.customShortToast(getContext(), "数据请求，请稍后再试", false);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Each failure type is reported with its own code string, except
                        // JSONException, which reuses the code of the server-error case.
                        MyApplication.sendErrorInfo(getContext(),"0x001",e.getMessage(),TAG,methodName);
                    } catch (ContentEmptyException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(getContext(),"0x002",e.getMessage(),TAG,methodName);
                    } catch (ServertReturnErrorException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(getContext(),"0x003",e.getMessage(),TAG,methodName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(getContext(),"0x003",e.getMessage(),TAG,methodName);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    MyApplication.sendErrorInfo(getContext(),"0x004",ex.getMessage(),TAG,methodName);
                    if (getContext() == null) return;
                    CommonUtils.customShortToast(getContext(), getContext().getResources().getString(R.string.network_error), false);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    // A cancelled request is only reported, with no toast. onFinished still runs
                    // and finds beans null.
                    MyApplication.sendErrorInfo(getContext(),"0x005",cex.getMessage(),TAG,methodName);
                }

                @Override
                public void onFinished() {
                    // The same detach guard as in onSuccess, because this callback touches views.
                    if (getContext() == null) return;
                    // Only a non-empty list is bound. showData never hides the clear button; it is
                    // only made visible here and in the guest branch.
                    if (beans != null && beans.size() > 0) {
                        mTvClear.setVisibility(View.VISIBLE);
                        mListMap = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < beans.size() ; i++) {
                            HashMap<String,String> row = new HashMap<String, String>();
                            // The id is concatenated with an empty string because the row maps
                            // hold Strings only. For example, id 7 becomes "7".
                            row.put("id", "" + beans.get(i).getId());
                            row.put("name", beans.get(i).getSearch());
                            mListMap.add(row);
                        }
                        // SimpleAdapter pairs the keys with the view ids by array position, so
                        // "id" fills item_tv_id and "name" fills item_tv_name.
                        mListView.setAdapter(new SimpleAdapter(getActivity(),
                                mListMap,R.layout.item_search_my,new String[] {"id", "name"},new int[] {R.id.item_tv_id,R.id.item_tv_name}));
                    }
                }
            });
        }else {
            // The guest branch runs synchronously on the calling thread and binds directly,
            // without a callback.
            try {
                // The null and size checks that follow cover a table with no rows.
                beans = x.getDb(MyApplication.getDaoConfig()).findAll(HistorySearchBean.class);
                if (beans != null && beans.size() > 0 ) {
                    mTvClear.setVisibility(View.VISIBLE);
                    mListMap = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < beans.size(); i++) {
                        HashMap<String, String> row = new HashMap<String, String>();
                        row.put("id", "" + beans.get(i).getId());
                        row.put("name", beans.get(i).getSearch());
                        mListMap.add(row);
                    }
                    mListView.setAdapter(new SimpleAdapter(getActivity(), mListMap, R.layout.item_search_my, new String[]{"id", "name"}, new int[]{R.id.item_tv_id, R.id.item_tv_name}));
                }
            } catch (DbException e) {
                // A database failure is only printed, so the list stays empty.
                e.printStackTrace();
            }
        }
    }
    @Override
    public void setListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mListMap, which holds the same rows in the same order as
                // the adapter.
                HashMap<String,String> row = mListMap.get(position);
                Bundle bundle = new Bundle();
                // Only the search text is passed on under the key "search"; the row id is not
                // used.
                bundle.putString("search",row.get("name"));
                turnToNextActivity(SearchResultActivity.class,bundle);

            }
        });
    }

    @Event(value = R.id.search_my_tv_clear,type = View.OnClickListener.class)
    private void onTvClearClick(View view) {
        // The view is cleared and the button hidden before any server reply, so a failed server
        // clear still shows an empty list until the next resume.
        mListView.setAdapter(null);
        mTvClear.setVisibility(View.GONE);

        if (MyApplication.isLogin()) {
            // The server clear request is sent only for a logged-in player, keyed by player id.
            RequestParams params = new RequestParams("http://api.example//index.php/Game/dealSearch");
            params.addBodyParameter("playerId", MyApplication.playerBean.getId());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (getContext() == null) return;
                    try {
                        String data = JsonMapper.fromJson(result);
                        if (!CommonUtils.isEmpty(data)) {
                            // The reply data is parsed into beans but not rebound, since the
                            // adapter was already cleared.
                            beans = mGson.fromJson(data, new TypeToken<List<HistorySearchBean>>(){}.getType());
                            CommonUtils.customShortToast(getContext(), "删除成功", true);
                        } else {
                            CommonUtils.customShortToast(getContext(), "删除失败，请稍后再试", false);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(getContext(),"0x001",e.getMessage(),TAG,methodName);
                    } catch (ContentEmptyException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(getContext(),"0x002",e.getMessage(),TAG,methodName);
                    } catch (ServertReturnErrorException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(getContext(),"0x003",e.getMessage(),TAG,methodName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyApplication.sendErrorInfo(getContext(),"0x003",e.getMessage(),TAG,methodName);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    MyApplication.sendErrorInfo(getContext(),"0x004",ex.getMessage(),TAG,methodName);
                    if (getContext() == null) return;
                    CommonUtils.customShortToast(getContext(), getContext().getResources().getString(R.string.network_error), false);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    MyApplication.sendErrorInfo(getContext(),"0x005",cex.getMessage(),TAG,methodName);
                }

                // Nothing is redrawn after the server reply; the view was emptied before the
                // request.
                @Override
                public void onFinished() {

                }
            });
        }
        // The local delete runs for both login states, so a logged-in player's local table is
        // cleared too.
        try {
            // Deleting by class removes every row of the HistorySearchBean table.
            x.getDb(MyApplication.getDaoConfig()).delete(HistorySearchBean.class);
            // 登录用户等服务器删除成功后再提示
            if (!MyApplication.isLogin()) {
                CommonUtils.customShortToast(getContext(), "删除成功", true);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }
}
