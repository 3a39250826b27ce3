package com.ixviza.h5game.widet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The ScrollView that holds the whole home page.
 */
public class FullScrollView extends ScrollView {

    private static final String TAG = FullScrollView.class.getName();

    public FullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
