/*
 * Stand-in for com.bigkoo.convenientbanner.listener.OnItemClickListener (ConvenientBanner library,
 * not served by any registry here). Written for this project from its callers; not the real library.
 */
package com.bigkoo.convenientbanner.listener;

/**
 * Told the real position (index into the banner's data list) of a tapped page.
 */
public interface OnItemClickListener {

    void onItemClick(int position);
}
