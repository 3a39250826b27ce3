/*
 * Stand-in for com.bigkoo.convenientbanner.holder.CBViewHolderCreator (ConvenientBanner library,
 * not served by any registry here). Written for this project from its callers; not the real library.
 */
package com.bigkoo.convenientbanner.holder;

/**
 * Gives the banner a new {@link Holder} for each page it creates.
 */
public interface CBViewHolderCreator<VH> {

    VH createHolder();
}
