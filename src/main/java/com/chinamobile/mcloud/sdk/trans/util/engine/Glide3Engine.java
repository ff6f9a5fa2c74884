/*
 * Adapts the ImageEngine calls to Glide request builders: each method builds one request for a
 * URL, file or resource id, adds placeholder, error, scaling, sizing and disk-cache options, and
 * hands it to an ImageView or to a custom target. The video-thumbnail methods only forward to the
 * matching loadImage overloads. The CacheStrategy overloads first translate the engine's own enum
 * into a Glide DiskCacheStrategy. The methods share no state of their own: caching and request
 * lifetime are left to the Glide instance reached through the passed context, and clear empties
 * that instance's memory cache.
 */
package com.chinamobile.mcloud.sdk.trans.util.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

/**
 * Every load below goes through Glide.with(context). Each public
 * method except clear returns early on a null context, so nothing is requested without one.
 */
public class Glide3Engine implements ImageEngine {

    @Override
    public void clear(ImageView imageView) {
        // Clears Glide's whole in-memory cache for the app, not just this view's image, and Glide
        // requires this call on the main thread. The view only supplies a context, so a null
        // imageView throws.
        Glide.get(imageView.getContext()).clearMemory();
    }

    @Override
    public void loadGifFromRes(Context context, int resourceId, ImageView imageView) {
        if(context == null)
            return;

            // DiskCacheStrategy.RESOURCE stores the transformed result on disk rather than the
            // source data.
            Glide.with(context)
                .load(resourceId)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, String resource, ImageView imageView) {
        if(context == null)
            return;

            // fitCenter scales the image to fit entirely inside the view while keeping its aspect
            // ratio, so nothing is cropped.
            Glide.with(context)
                .load(resource)
                .fitCenter()
                .dontAnimate()
                .into(imageView);
    }

    @Override
    public void loadImageFitCenter(Context context, Drawable resultPlaceholder,Drawable errorPlaceholder,String resource, ImageView imageView) {
        if(context == null)
            return;
            // Takes ready drawables instead of resource ids, both for the placeholder shown while
            // loading and for the image shown on failure.
            Glide.with(context)
                    .load(resource)
                    .placeholder(resultPlaceholder).error(errorPlaceholder)
                    .fitCenter()
                    .into(imageView);


    }

    @Override
    public void loadVideoThumbnailImage(Context context,int position,int totalSize, int placeholderResId,int errorResId, ImageView imageView, String url) {

        // Forwards unchanged to the seven-argument loadImage, so position and totalSize end up as
        // the override width and height in pixels.
        loadImage( context,  position,  totalSize,  placeholderResId, errorResId,  imageView,  url);
    }

    @Override
    public void loadVideoThumbnailImage(Context context, int placeholderResId, int errorResId, ImageView imageView, String url, float sizeMultiplier) {
        // Forwards to the sizeMultiplier overload of loadImage; nothing here is specific to video
        // URLs.
        loadImage(  context,  placeholderResId,  errorResId,  imageView,  url,  sizeMultiplier);
    }

    @Override
    public void loadImage(Context context,int placeholderResId,int errorResId, String resource, ImageView imageView) {
        if(context == null)
            return;

           Glide.with(context)
                    .load(resource)
                    .placeholder(placeholderResId)
                    .error(errorResId)
                    .fitCenter()
                    .dontAnimate()
                    .into(imageView);

    }

    @Override
    public void loadImageFitCenter(Context context,String thumbUrl,int placeholderResId,int  errorResId, String resource,   final ImageView imageView) {
        if(context == null)
            return;

        // The target sets the drawable itself instead of Glide binding the request to the view.
        // The cast holds because load(String) on Glide.with yields Drawables. With the no-argument
        // SimpleTarget, the image is decoded at its original size rather than at the view's size.
        SimpleTarget target = new SimpleTarget<Object>(){
            @Override
            public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                imageView.setImageDrawable((Drawable) resource);
            }
        };

        // With a null or empty thumbUrl, only the full image is requested, with placeholder and
        // error drawables.
        if(TextUtils.isEmpty(thumbUrl))
        {
            Glide.with(context)
                    .load(resource)
                    .placeholder(placeholderResId)
                    .error(errorResId)
                    .fitCenter()
                    .into(target);

        }
        else
        {
            // With a thumbnail URL, Glide runs both requests and shows the thumbnail until the
            // full image arrives. This branch sets no placeholder or error drawable.
            Glide.with(context)
                    .load(resource) .thumbnail(Glide.with(context)
                    .load(thumbUrl))
                    .fitCenter()
                    .into(target);
        }


    }
    @Override
    public void loadImage(Context context, final int position, int totalSize, int placeholderResId, int errorResId, ImageView imageView, String url) {
        if(context == null)
            return;
        // override fixes the decode size in pixels, taking position as the width and totalSize as
        // the height; for example 300 and 200 decode a 300x200 image.
        Glide.with(context)
                .load(url)
                .placeholder(placeholderResId)
                .override(position, totalSize)
                .dontAnimate()
                .into(imageView);
    }
    @Override
    public void loadImage(Context context, int placeholderResId, int errorResId, ImageView imageView, String url,float sizeMultiplier) {
        if(context == null)
            return;
        // sizeMultiplier scales the size Glide would load at, so 0.5 on a 200x200 view decodes
        // about 100x100. Glide rejects values outside 0 to 1.
        Glide.with(context)
                .load(url)
                .placeholder(placeholderResId)
                .error(errorResId)
                .dontAnimate()
                .sizeMultiplier(sizeMultiplier)
                .into(imageView);

    }

    @Override
    public void loadImageFitCenter(Context context, String thumbUrl, int placeholderResId, int  errorResId, File file, final ImageView imageView) {
        if(context == null)
            return;

        // Uses the same custom-target approach as the String overload, but the main image comes
        // from a local File while the thumbnail is still fetched by URL.
        SimpleTarget target = new SimpleTarget<Object>(){
            @Override
            public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                imageView.setImageDrawable((Drawable) resource);
            }
        };

        if(TextUtils.isEmpty(thumbUrl))
        {
            Glide.with(context).load(file).placeholder(placeholderResId)
                    .error(errorResId)
                    .fitCenter()
                    .into(target);

        }
        else
        {
            Glide.with(context).load(file).thumbnail(Glide.with(context).load(thumbUrl))
                    .fitCenter()
                    .into(target);
        }
    }

    @Override
    public void loadImage(Context context, int placeholderResId, int errorResId, ImageView imageView, String url, CacheStrategy diskCacheStrategy) {
        // DiskCacheStrategy.DATA is the default, so a null or unlisted strategy keeps it. The mapping runs before the
        // context check.
        DiskCacheStrategy diskCache = DiskCacheStrategy.DATA;
        if(diskCacheStrategy == CacheStrategy.ALL) {
            diskCache = DiskCacheStrategy.ALL;
        }
        else     if(diskCacheStrategy == CacheStrategy.NONE) {
            diskCache = DiskCacheStrategy.NONE;
        }
        else     if(diskCacheStrategy == CacheStrategy.RESULT) {
            diskCache = DiskCacheStrategy.DATA;
        }
        else     if(diskCacheStrategy == CacheStrategy.SOURCE) {
            diskCache = DiskCacheStrategy.RESOURCE;
        }
        if(context == null)
            return;

        Glide.with(context) .load(url).placeholder(placeholderResId).error(errorResId).dontAnimate()          .diskCacheStrategy(diskCache)
                .into(imageView);

    }

    @Override
    public void loadImage(Context context, int position, int totalSize, int placeholderResId, int errorResId, ImageView imageView, String url, CacheStrategy diskCacheStrategy) {
        // Same strategy mapping as the overload above. Any unmatched value, including null, keeps
        // DiskCacheStrategy.DATA.
        DiskCacheStrategy diskCache = DiskCacheStrategy.DATA;
        if(diskCacheStrategy == CacheStrategy.ALL) {
            diskCache = DiskCacheStrategy.ALL;
        }
        else     if(diskCacheStrategy == CacheStrategy.NONE) {
            diskCache = DiskCacheStrategy.NONE;
        }
        else     if(diskCacheStrategy == CacheStrategy.RESULT) {
            diskCache = DiskCacheStrategy.DATA;
        }
        else     if(diskCacheStrategy == CacheStrategy.SOURCE) {
            diskCache = DiskCacheStrategy.RESOURCE;
        }
        if(context == null)
            return;
        // Combines the fixed override size of the seven-argument overload with the mapped
        // disk-cache strategy.
        Glide.with(context)
                .load(url)
                 .placeholder(placeholderResId)
                .error(errorResId)
                .override(position, totalSize)
                .diskCacheStrategy(diskCache)
                .into(imageView);

    }

    @Override
    public void loadImage(Context context, int placeholderResId, int errorResId, ImageView imageView, String url, float sizeMultiplier, CacheStrategy diskCacheStrategy) {
        // This is the third copy of the CacheStrategy mapping. A change to one copy has to be
        // repeated in all three overloads to keep them consistent.
        DiskCacheStrategy diskCache = DiskCacheStrategy.DATA;
        if(diskCacheStrategy == CacheStrategy.ALL) {
            diskCache = DiskCacheStrategy.ALL;
        }
        else     if(diskCacheStrategy == CacheStrategy.NONE) {
            diskCache = DiskCacheStrategy.NONE;
        }
        else     if(diskCacheStrategy == CacheStrategy.RESULT) {
            diskCache = DiskCacheStrategy.DATA;
        }
        else     if(diskCacheStrategy == CacheStrategy.SOURCE) {
            diskCache = DiskCacheStrategy.RESOURCE;
        }
        if(context == null)
            return;
        // Applies the mapped disk cache together with the size multiplier, as in the float
        // overload.
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(diskCache)
                .dontAnimate()
                .placeholder(placeholderResId)
                .sizeMultiplier(sizeMultiplier)
                .into(imageView);
    }


}
