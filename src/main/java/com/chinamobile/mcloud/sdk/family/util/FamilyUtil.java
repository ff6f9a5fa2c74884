/*
 * Two static Glide helpers that load an image into an ImageView, and do nothing when the context
 * or the view is null.
 */
package com.chinamobile.mcloud.sdk.family.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Image loading of the family screens (Glide).
 */
public class FamilyUtil {

    private FamilyUtil() {
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        if (context == null || imageView == null) {
            return;
        }
        // An empty or null URL clears any pending Glide request and the old picture, so a reused
        // view does not keep showing an earlier image.
        if (TextUtils.isEmpty(url)) {
            Glide.with(context).clear(imageView);
            imageView.setImageDrawable(null);
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    /** Loads path at width x height, with placeholder while loading and error on failure. */
    public static void loadImage(Context context, int width, int height, int placeholder, int error, ImageView imageView, String path) {
        // Unlike the first helper, this one does not check for an empty path. The image is scaled
        // to width by height and center-cropped.
        if (context == null || imageView == null) {
            return;
        }
        Glide.with(context).load(path)
                .apply(new RequestOptions().override(width, height).placeholder(placeholder).error(error).centerCrop())
                .into(imageView);
    }
}
