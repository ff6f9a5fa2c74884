/*
 * Loads a network image into the loader's caches without a view and forwards every callback to the
 * caller's listener. A shared set of in-flight URLs suppresses repeat requests. loadImage adds the
 * URL before asking ImageLoader2's loader. Each finishing callback (failed, complete, cancelled)
 * removes the URL through done, and only then calls the listener. After that, the same URL can be
 * requested again.
 */
package cn.soldalix.groups.utils;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashSet;
import java.util.Set;

/**
 * 在后台把一张网络图片载入缓存（不显示到视图上），结果交给监听者；同一地址在载入中时不再重复请求。
 */
public final class ImageLoadHelper {

    private static ImageLoadHelper instance;

    /**
     * URLs whose load has started but not yet failed, completed or been cancelled. Every access
     * synchronizes on the set itself.
     */
    private final Set<String> loading = new HashSet<String>();

    private ImageLoadHelper() {
    }

    public static synchronized ImageLoadHelper getInstance() {
        if (instance == null) {
            instance = new ImageLoadHelper();
        }
        return instance;
    }

    public void loadImage(final String url, final ImageLoadingListener listener) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        synchronized (loading) {
            // A second call for a URL still in flight returns without ever calling its listener,
            // so only the first caller hears the result.
            if (!loading.add(url)) {
                return;
            }
        }
        ImageLoader2.getLoader().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // The URL stays in the set here, because the load is still running.
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The URL is released before the listener runs, so the listener can request the
                // same URL again at once.
                done(url);
                listener.onLoadingFailed(imageUri, view, failReason);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                done(url);
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                done(url);
                listener.onLoadingCancelled(imageUri, view);
            }
        });
    }

    private void done(String url) {
        synchronized (loading) {
            loading.remove(url);
        }
    }
}
