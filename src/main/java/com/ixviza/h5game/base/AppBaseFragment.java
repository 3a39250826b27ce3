package com.ixviza.h5game.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.x;

/**
 * Base of every page. onCreateView inflates the @ContentView layout and injects the @ViewInject
 * views and the @Event handlers with xUtils; once the view exists, initView, initData and
 * setListener run in that order, so setListener can use what initView made.
 */
public abstract class AppBaseFragment extends Fragment {

    /** The request code of turnToActivityForResult; callers tell results apart by result code. */
    protected static final int REQUEST_CODE = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData(savedInstanceState);
        setListener();
    }

    public abstract void initView();

    public abstract void initData(Bundle savedInstanceState);

    public abstract void setListener();

    /**
     * Opens the screen on top of the current one.
     */
    protected void turnToNextActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    /**
     * Opens the screen on top of the current one with the bundle as its extras.
     */
    protected void turnToNextActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens the screen for a result, delivered to this page's onActivityResult.
     */
    protected void turnToActivityForResult(Class<?> cls) {
        startActivityForResult(new Intent(getActivity(), cls), REQUEST_CODE);
    }
}
