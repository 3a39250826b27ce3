package com.ixviza.h5game.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.xutils.x;

/**
 * Base of every screen. onCreate injects the @ContentView layout, the @ViewInject views and the
 * @Event handlers with xUtils, then calls initView, initData and setListener in that order, so
 * setListener can use what initView made.
 */
public abstract class AppBaseActivity extends AppCompatActivity {

    /** The request code of turnToActivityForResult; callers tell results apart by result code. */
    protected static final int REQUEST_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        initData(savedInstanceState);
        setListener();
    }

    public abstract void initView();

    public abstract void initData(Bundle savedInstanceState);

    public abstract void setListener();

    /**
     * Opens the screen and closes this one, which does not come back (splash, guide).
     */
    protected void turnToActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
        finish();
    }

    /**
     * Opens the screen on top of this one.
     */
    protected void turnToNextActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * Opens the screen on top of this one with the bundle as its extras.
     */
    protected void turnToNextActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens the screen with the bundle as its extras for a result, delivered to onActivityResult.
     */
    protected void turnToActivityForResult(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE);
    }
}
