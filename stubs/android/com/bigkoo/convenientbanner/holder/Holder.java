/*
 * Stand-in for com.bigkoo.convenientbanner.holder.Holder (ConvenientBanner library, not served by
 * any registry here). Written for this project from its callers; not the real library.
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * Makes and fills one banner page: createView builds the page view, UpdateUI shows item
 * {@code data} at real position {@code position} in it.
 */
public interface Holder<T> {

    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
