/*
 * Forwards image display: loadImage goes to ImageLoader with the context, and displayImage goes to
 * ImageLoader2 with the view, url and options.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片显示（见 {@link ImageLoader}、{@link ImageLoader2}）。
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    public static void loadImage(Context context, String url, ImageView view) {
        ImageLoader.displayImage(context, url, view);
    }

    public static void displayImage(Context context, String url, ImageView view, DisplayImageOptions options) {
        ImageLoader2.displayImage(view, url, options);
    }
}
