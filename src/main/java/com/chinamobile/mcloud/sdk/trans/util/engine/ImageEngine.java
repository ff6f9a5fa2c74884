/*
 * Contract the transfer screens use to put images into ImageViews. The loadImage,
 * loadImageFitCenter and loadVideoThumbnailImage overloads differ in their extra arguments:
 * placeholder and error resource ids or drawables, a thumbnail URL, a list position with a total
 * size, a size multiplier, a File source, and a CacheStrategy for disk caching.
 */
package com.chinamobile.mcloud.sdk.trans.util.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;

/**
 * Loads images into views for the transfer screens; Glide3Engine is the implementation.
 */
public interface ImageEngine {

    void clear(ImageView imageView);

    void loadGifFromRes(Context context, int resourceId, ImageView imageView);

    void loadImage(Context context, String resource, ImageView imageView);

    /**
     * Takes the placeholder and error images as drawables rather than resource ids.
     */
    void loadImageFitCenter(Context context, Drawable resultPlaceholder, Drawable errorPlaceholder, String resource, ImageView imageView);

    void loadVideoThumbnailImage(Context context, int position, int totalSize, int placeholderResId, int errorResId, ImageView imageView, String url);

    void loadVideoThumbnailImage(Context context, int placeholderResId, int errorResId, ImageView imageView, String url, float sizeMultiplier);

    void loadImage(Context context, int placeholderResId, int errorResId, String resource, ImageView imageView);

    /**
     * Also takes a separate thumbnail URL beside the main resource.
     */
    void loadImageFitCenter(Context context, String thumbUrl, int placeholderResId, int errorResId, String resource, ImageView imageView);

    void loadImage(Context context, int position, int totalSize, int placeholderResId, int errorResId, ImageView imageView, String url);

    void loadImage(Context context, int placeholderResId, int errorResId, ImageView imageView, String url, float sizeMultiplier);

    /**
     * Same arguments as the thumbnail overload above, but the source is a File instead of a URL
     * string.
     */
    void loadImageFitCenter(Context context, String thumbUrl, int placeholderResId, int errorResId, File file, ImageView imageView);

    /**
     * The overloads with a CacheStrategy let the caller choose the disk caching for that one load.
     */
    void loadImage(Context context, int placeholderResId, int errorResId, ImageView imageView, String url, CacheStrategy diskCacheStrategy);

    void loadImage(Context context, int position, int totalSize, int placeholderResId, int errorResId, ImageView imageView, String url, CacheStrategy diskCacheStrategy);

    void loadImage(Context context, int placeholderResId, int errorResId, ImageView imageView, String url, float sizeMultiplier, CacheStrategy diskCacheStrategy);
}
