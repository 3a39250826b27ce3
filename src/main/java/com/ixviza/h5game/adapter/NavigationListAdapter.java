/*
 * Backs a ListView of drawer rows from a list of NavigationBean. getView inflates a row only when
 * no recycled one is given, keeps the row's two child views in a holder on its tag, and binds the
 * icon and text resource ids of the bean at that position.
 */
package com.ixviza.h5game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixviza.h5game.R;
import com.ixviza.h5game.entity.NavigationBean;

import java.util.List;

/**
 * The rows of the side drawer: each shows the icon and the text of its NavigationBean.
 */
public class NavigationListAdapter extends BaseAdapter {

    private static final String TAG = NavigationListAdapter.class.getName();

    private Context mContext;
    private List<NavigationBean> mBeans;

    public NavigationListAdapter(Context context, List<NavigationBean> beans) {
        this.mContext = context;
        this.mBeans = beans;
    }

    @Override
    public int getCount() {
        return mBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return mBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order and shift when items are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavigationHolder holder;
        // A recycled row already carries a holder in its tag, so findViewById runs once per row
        // view rather than once per bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_navigation, parent, false);
            holder = new NavigationHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.item_navigation_iv);
            holder.text = (TextView) convertView.findViewById(R.id.item_navigation_tv);
            convertView.setTag(holder);
        } else {
            holder = (NavigationHolder) convertView.getTag();
        }
        NavigationBean bean = mBeans.get(position);
        // Binding runs on every call, for new and recycled rows alike, so a reused row never keeps
        // the previous bean's icon or text.
        holder.icon.setImageResource(bean.getItemIco());
        holder.text.setText(bean.getItemText());
        return convertView;
    }

    private static class NavigationHolder {
        ImageView icon;
        TextView text;
    }
}
