/*
 * Displays images in ImageViews through Universal Image Loader's shared instance, turning each
 * string into a uri first. Plain images use defaultOptions. Avatars use a set cloned from it with
 * a fading circle displayer. Calls that pass a placeholder resource clone their options and add
 * it. The shared loader must be initialised before any display call, or it throws. cancel and
 * clear stop a pending task for a view.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import cn.soldalix.groups.logic.web.WebUrls;

/**
 * 图片显示（Universal Image Loader）：网络图片、本地文件、头像（圆形）与缩略图。
 * The loader itself is configured once by the application (MGApp), with {@link #defaultOptions}.
 * Local paths are turned into file:// uris; a file id is turned into its server url.
 */
public final class ImageLoader2 {

    /** 各种选项的起点：缓存到磁盘 */
    public static final class DisplayOptions {

        private DisplayOptions() {
        }

        public static DisplayImageOptions.Builder builder() {
            // Option sets built from here start with disk caching on. cloneFrom afterwards copies
            // every setting from its source, including this one.
            return new DisplayImageOptions.Builder().cacheOnDisk(true);
        }

        public static DisplayImageOptions.Builder createBuilder() {
            return builder();
        }
    }

    /** 圆形显示；fadeIn 时从网络或磁盘载入的图淡入 */
    public static class CircleDisplayer extends CircleBitmapDisplayer {

        private static final int FADE_MILLIS = 300;
        private final boolean fadeIn;

        public CircleDisplayer(boolean fadeIn) {
            this.fadeIn = fadeIn;
        }

        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            super.display(bitmap, imageAware, loadedFrom);
            // Images served from the memory cache appear at once without the fade. The view is
            // checked because the ImageAware can hold no view by now.
            if (fadeIn && loadedFrom != LoadedFrom.MEMORY_CACHE && imageAware.getWrappedView() != null) {
                android.view.animation.AlphaAnimation fade = new android.view.animation.AlphaAnimation(0f, 1f);
                fade.setDuration(FADE_MILLIS);
                imageAware.getWrappedView().startAnimation(fade);
            }
        }
    }

    /** 一般图片：内存与磁盘缓存，按 EXIF 旋转，RGB_565 */
    public static final DisplayImageOptions defaultOptions = DisplayOptions.builder()
            .cacheInMemory(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * The same object as defaultOptions, under a constant-style name.
     */
    public static final DisplayImageOptions DEFAULT_OPTIONS = defaultOptions;

    /** 头像：圆形，载入前先清掉旧图 */
    private static final DisplayImageOptions AVATAR_OPTIONS = DisplayOptions.builder()
            .cloneFrom(defaultOptions)
            .resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .displayer(new CircleDisplayer(true))
            .build();

    private ImageLoader2() {
    }

    public static ImageLoader getInstance() {
        return ImageLoader.getInstance();
    }

    public static ImageLoader getLoader() {
        return ImageLoader.getInstance();
    }

    // ---- uri ----

    /** 显示用的 uri：本地路径加 file://，文件 id 换成下载地址，其余原样 */
    private static String toUri(String pathOrUrl) {
        if (StringUtils.isEmpty(pathOrUrl)) {
            // A null uri makes the loader treat it as empty, so a showImageForEmptyUri placeholder
            // applies.
            return null;
        }
        if (pathOrUrl.startsWith("/")) {
            return "file://" + pathOrUrl;
        }
        // Strings with a scheme, or starting with drawable or assets, pass through unchanged.
        // Anything else, such as a bare file id, is resolved by WebUrls.toUrl.
        if (pathOrUrl.contains("://") || pathOrUrl.startsWith("drawable") || pathOrUrl.startsWith("assets")) {
            return pathOrUrl;
        }
        return WebUrls.toUrl(pathOrUrl);
    }

    private static String toLocalUri(String path) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        return path.contains("://") ? path : "file://" + path;
    }

    /** 远程图片的缩略图地址 */
    public static String thumbUriOf(String remoteUri) {
        // The remote uri is reduced to its file id, and the thumbnail url is built from that id.
        return WebUrls.getThumbUrl(WebUrls.parseFileId(remoteUri));
    }

    // ---- 显示 ----

    public static void displayImage(ImageView view, String url) {
        getLoader().displayImage(toUri(url), view, defaultOptions);
    }

    public static void display(ImageView view, String url) {
        displayImage(view, url);
    }

    public static void loadImage(ImageView view, String url) {
        displayImage(view, url);
    }

    public static void displayImage(ImageView view, String url, ImageLoadingListener listener) {
        getLoader().displayImage(toUri(url), view, defaultOptions, listener);
    }

    public static void displayImage(ImageView view, String url, DisplayImageOptions options) {
        // A null options falls back to defaultOptions.
        getLoader().displayImage(toUri(url), view, options == null ? defaultOptions : options);
    }

    /** defaultRes：载入中、无地址、失败时显示的图 */
    public static void displayImage(ImageView view, String url, ImageLoadingListener listener, int defaultRes) {
        loadImage(view, url, defaultOptions, listener, defaultRes);
    }

    public static void loadImage(ImageView view, String url, DisplayImageOptions options,
                                 ImageLoadingListener listener, int defaultRes) {
        // view must not be null, since its context is read here.
        loadImage(view.getContext(), new ImageViewAware(view), url, options, listener, defaultRes);
    }

    public static void loadImage(Context context, ImageAware imageAware, String url, DisplayImageOptions options,
                                 ImageLoadingListener listener, int defaultRes) {
        // The options are copied, so adding placeholders never changes defaultOptions or the
        // caller's object.
        DisplayImageOptions.Builder builder = DisplayOptions.builder().cloneFrom(options == null ? defaultOptions : options);
        // 0 means no placeholder. Otherwise the one resource covers loading, an empty uri and
        // failure.
        if (defaultRes != 0) {
            builder.showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes);
        }
        getLoader().displayImage(toUri(url), imageAware, builder.build(), listener);
    }

    public static void displayThumbnail(ImageView view, String remoteUri) {
        // The thumbnail url is passed as is, without toUri.
        getLoader().displayImage(thumbUriOf(remoteUri), view, defaultOptions);
    }

    public static void displayLocal(ImageView view, String path) {
        getLoader().displayImage(toLocalUri(path), view, defaultOptions);
    }

    public static void displayLocalImage(ImageView view, String path) {
        displayLocal(view, path);
    }

    public static void loadLocalImage(ImageView view, String path) {
        displayLocal(view, path);
    }

    public static void displayAvatar(ImageView view, String url) {
        // AVATAR_OPTIONS clears the view before loading, so a reused view shows no earlier image
        // while the new one loads, and it scales EXACTLY before the circle is drawn.
        getLoader().displayImage(toUri(url), view, AVATAR_OPTIONS);
    }

    public static void loadAvatar(ImageView view, String url) {
        displayAvatar(view, url);
    }

    public static void displayGroupLogo(ImageView view, String url) {
        displayAvatar(view, url);
    }

    // ---- 取消 ----

    public static void cancelDisplayTask(ImageView view) {
        getLoader().cancelDisplayTask(view);
    }

    public static void cancelDisplayTask(ImageAware imageAware) {
        getLoader().cancelDisplayTask(imageAware);
    }

    public static void cancel(ImageView view) {
        cancelDisplayTask(view);
    }

    public static void cancelDisplay(ImageView view) {
        cancelDisplayTask(view);
    }

    /** 取消载入并清掉显示的图 */
    public static void clear(ImageView view) {
        if (view != null) {
            cancelDisplayTask(view);
            // The task is cancelled first, so a load still in flight cannot put an image back
            // after the view is cleared.
            view.setImageDrawable(null);
        }
    }
}
