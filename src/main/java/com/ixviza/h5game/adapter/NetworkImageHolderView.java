/*
 * Provides the pages of a ConvenientBanner, each an ImageView that loads the URL string it is
 * given. createView must run before UpdateUI, because it creates both the view and the image
 * options that UpdateUI uses.
 */
package com.ixviza.h5game.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.ixviza.h5game.R;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class NetworkImageHolderView implements Holder<String> {
    private ImageView imageView;
    private ImageOptions options;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        // loading_pic is shown both while an image loads and when loading fails.
        options = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.mipmap.loading_pic)
                .setFailureDrawableId(R.mipmap.loading_pic)
                .build();
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        // The data string is used as the full URL; no CDN prefix is added here.
        x.image().bind(imageView, data, options);
    }
}
