package cn.soldalix.groups.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;

import cn.soldalix.groups.logic.web.WebUrls;

/**
 * 图片显示（Glide）：网络地址、文件 id、本地路径、资源，以及 base64 图片数据（人脸照片）。
 * Loads for a finished activity are skipped, as Glide refuses them.
 */
public final class ImageLoader {

    static {
        // The app's views keep their own objects as tags (the message on an avatar, a reply on its
        // row ...); Glide keeps its request on a view under an id of its own instead, so it does
        // not take those tags for its own. Glide allows this only before its first request: when a
        // screen of the cloud part made one before, the plain tag stays in use.
        try {
            com.bumptech.glide.request.target.ViewTarget.setTagId(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        } catch (IllegalArgumentException e) {
            // a request was already made
        }
    }

    private ImageLoader() {
    }

    private static boolean canLoad(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    /** Glide 的 model：本地路径为 File，文件 id 为下载地址，base64 数据解成字节 */
    private static Object toModel(String value) {
        if (StringUtils.isEmpty(value)) {
            return null;
        }
        if (value.startsWith("/")) {
            return new File(value);
        }
        if (value.contains("://") || value.startsWith("data:")) {
            return value;
        }
        if (value.length() > 256) {
            try {
                return Base64.decode(value, Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                return value;
            }
        }
        return WebUrls.toUrl(value);
    }

    private static void load(Context context, Object model, ImageView view, RequestOptions options) {
        if (view == null || !canLoad(context)) {
            return;
        }
        RequestBuilder<android.graphics.drawable.Drawable> request = Glide.with(context).load(model);
        if (options != null) {
            request = request.apply(options);
        }
        request.into(view);
    }

    private static RequestOptions placeholder(int resId) {
        RequestOptions options = new RequestOptions();
        if (resId > 0) {
            options = options.placeholder(resId).error(resId).fallback(resId);
        }
        return options;
    }

    // ---- 图片 ----

    public static void displayImage(Context context, String url, ImageView view) {
        load(context, toModel(url), view, null);
    }

    public static void displayImage(Context context, ImageView view, String url) {
        displayImage(context, url, view);
    }

    public static void display(Context context, String url, ImageView view) {
        displayImage(context, url, view);
    }

    public static void displayUrl(Context context, ImageView view, String url) {
        displayImage(context, url, view);
    }

    public static void loadImage(Context context, String url, ImageView view) {
        displayImage(context, url, view);
    }

    public static void loadIcon(Context context, String url, ImageView view) {
        displayImage(context, url, view);
    }

    /** defaultRes：载入中、无地址、失败时显示 */
    public static void displayImage(Context context, String url, ImageView view, int defaultRes) {
        load(context, toModel(url), view, placeholder(defaultRes));
    }

    public static void loadImage(Context context, String url, ImageView view, int defaultRes) {
        displayImage(context, url, view, defaultRes);
    }

    /** 图片数据（地址或 base64）；defaultRes 不大于 0 时不设占位图 */
    public static void loadImage(Context context, ImageView view, String data, int defaultRes) {
        displayImage(context, data, view, defaultRes);
    }

    /** 用 Universal Image Loader 的选项显示（ImageLoader2 承担） */
    public static void displayImage(Context context, String url, ImageView view, DisplayImageOptions options) {
        ImageLoader2.displayImage(view, url, options);
    }

    public static void displayResource(Context context, int resId, ImageView view) {
        load(context, resId, view, null);
    }

    // ---- 本地文件 ----

    public static void displayLocalImage(Context context, String path, ImageView view) {
        load(context, StringUtils.isEmpty(path) ? null : path.startsWith("/") ? new File(path) : path, view, null);
    }

    public static void loadLocalImage(Context context, String path, ImageView view) {
        displayLocalImage(context, path, view);
    }

    /** 本地路径的 uri（file://）；已带协议的原样返回 */
    public static String buildUri(String path, int type) {
        if (StringUtils.isEmpty(path) || path.contains("://")) {
            return path;
        }
        return "file://" + path;
    }

    // ---- 头像（圆形） ----

    public static void loadAvatar(Context context, String url, ImageView view) {
        load(context, toModel(url), view, new RequestOptions().circleCrop());
    }

    public static void displayAvatar(Context context, String url, ImageView view) {
        loadAvatar(context, url, view);
    }

    public static void displayAvatar(Context context, String url, ImageView view, int defaultRes) {
        load(context, toModel(url), view, placeholder(defaultRes).circleCrop());
    }

    public static void loadGroupAvatar(Context context, String url, ImageView view, int defaultRes) {
        displayAvatar(context, url, view, defaultRes);
    }
}
