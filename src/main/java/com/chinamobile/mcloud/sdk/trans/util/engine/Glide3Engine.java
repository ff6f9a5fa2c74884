package com.chinamobile.mcloud.sdk.trans.util.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.e_2;
import com.bumptech.glide.i;
import com.bumptech.glide.load.engine.j;
import com.bumptech.glide.p.l.f_2;
import com.bumptech.glide.p.m.b;

import java.io.File;

/**
 * Every load below goes through the one-/two-letter Glide entry points as they stand. Each public
 * method except clear returns early on a null context, so nothing is requested without one.
 */
public class Glide3Engine implements ImageEngine {

    @Override
    public void clear(ImageView imageView) {
        // No null check here: imageView must be non-null because its own context is used.
        e_2.b(imageView.getContext()).a();
    }

    @Override
    public void loadGifFromRes(Context context, int resourceId, ImageView imageView) {
        if(context == null)
            return;

            e_2.e(context)
                .a(resourceId)
                .a(j.d)
                .a(imageView);
    }

    @Override
    public void loadImage(Context context, String resource, ImageView imageView) {
        if(context == null)
            return;

            e_2.e(context)
                .a(resource)
                .d()
                .b()
                .a(imageView);
    }

    @Override
    public void loadImageFitCenter(Context context, Drawable resultPlaceholder,Drawable errorPlaceholder,String resource, ImageView imageView) {
        if(context == null)
            return;
            e_2.e(context)
                    .a(resource)
                    .b(resultPlaceholder).a(errorPlaceholder)
                    .d()
                    .a(imageView);


    }

    @Override
    public void loadVideoThumbnailImage(Context context,int position,int totalSize, int placeholderResId,int errorResId, ImageView imageView, String url) {

        // Only forwards to the loadImage overload with the same parameters.
        loadImage( context,  position,  totalSize,  placeholderResId, errorResId,  imageView,  url);
    }

    @Override
    public void loadVideoThumbnailImage(Context context, int placeholderResId, int errorResId, ImageView imageView, String url, float sizeMultiplier) {
        // Only forwards to the loadImage overload with the same parameters.
        loadImage(  context,  placeholderResId,  errorResId,  imageView,  url,  sizeMultiplier);
    }

    @Override
    public void loadImage(Context context,int placeholderResId,int errorResId, String resource, ImageView imageView) {
        if(context == null)
            return;

           e_2.e(context)
                    .a(resource)
                    .c(placeholderResId)
                    .b(errorResId)
                    .d()
                    .b()
                    .a(imageView);

    }

    @Override
    public void loadImageFitCenter(Context context,String thumbUrl,int placeholderResId,int  errorResId, String resource,   final ImageView imageView) {
        if(context == null)
            return;

        // The loaded resource is cast to Drawable, so a result of any other type throws
        // ClassCastException in this callback.
        f_2 target = new f_2<Object>(){
            @Override
            public void onResourceReady(@NonNull Object resource, @Nullable b transition) {
                imageView.setImageDrawable((Drawable) resource);
            }
        };

        // Placeholder and error ids are applied only when there is no thumbnail URL. With a
        // thumbnail, the nested request built from thumbUrl is passed in instead.
        if(TextUtils.isEmpty(thumbUrl))
        {
            e_2.e(context)
                    .a(resource)
                    .c(placeholderResId)
                    .b(errorResId)
                    .d()
                    .a(target);

        }
        else
        {
            e_2.e(context)
                    .a(resource) .a(e_2.e(context)
                    .a(thumbUrl))
                    .d()
                    .a(target);
        }


    }
    @Override
    public void loadImage(Context context, final int position, int totalSize, int placeholderResId, int errorResId, ImageView imageView, String url) {
        if(context == null)
            return;
        e_2.e(context)
                .a(url)
                .c(placeholderResId)
                .a(position, totalSize)
                .b()
                .a(imageView);
    }
    @Override
    public void loadImage(Context context, int placeholderResId, int errorResId, ImageView imageView, String url,float sizeMultiplier) {
        if(context == null)
            return;
        e_2.e(context)
                .a(url)
                .c(placeholderResId)
                .b(errorResId)
                .b()
                .a(sizeMultiplier)
                .a(imageView);

    }

    /**
     * Same as the String overload above, but the main source is a local File.
     */
    @Override
    public void loadImageFitCenter(Context context, String thumbUrl, int placeholderResId, int  errorResId, File file, final ImageView imageView) {
        if(context == null)
            return;

        f_2 target = new f_2<Object>(){
            @Override
            public void onResourceReady(@NonNull Object resource, @Nullable b transition) {
                imageView.setImageDrawable((Drawable) resource);
            }
        };

        // As above, the placeholder and error ids are used only when thumbUrl is empty.
        if(TextUtils.isEmpty(thumbUrl))
        {
            e_2.e(context).a(file).c(placeholderResId)
                    .b(errorResId)
                    .d()
                    .a(target);

        }
        else
        {
            e_2.e(context).a(file).a(e_2.e(context).a(thumbUrl))
                    .d()
                    .a(target);
        }
    }

    @Override
    public void loadImage(Context context, int placeholderResId, int errorResId, ImageView imageView, String url, CacheStrategy diskCacheStrategy) {
        // j.c is the default, so a null or unlisted strategy keeps it. The mapping runs before the
        // context check.
        j diskCache = j.c;
        if(diskCacheStrategy == CacheStrategy.ALL) {
            diskCache = j.a;
        }
        else     if(diskCacheStrategy == CacheStrategy.NONE) {
            diskCache = j.a;
        }
        else     if(diskCacheStrategy == CacheStrategy.RESULT) {
            diskCache = j.c;
        }
        else     if(diskCacheStrategy == CacheStrategy.SOURCE) {
            diskCache = j.d;
        }
        if(context == null)
            return;

        e_2.e(context) .a(url).c(placeholderResId).b(errorResId).b()          .a(  diskCache)
                .a(imageView);

    }

    @Override
    public void loadImage(Context context, int position, int totalSize, int placeholderResId, int errorResId, ImageView imageView, String url, CacheStrategy diskCacheStrategy) {
        // Same strategy mapping as the overload above. Any unmatched value, including null, keeps
        // j.c.
        j diskCache = j.c;
        if(diskCacheStrategy == CacheStrategy.ALL) {
            diskCache = j.a;
        }
        else     if(diskCacheStrategy == CacheStrategy.NONE) {
            diskCache = j.a;
        }
        else     if(diskCacheStrategy == CacheStrategy.RESULT) {
            diskCache = j.c;
        }
        else     if(diskCacheStrategy == CacheStrategy.SOURCE) {
            diskCache = j.d;
        }
        if(context == null)
            return;
        e_2.e(context)
                .a(url)
                 .c(placeholderResId)
                .b(errorResId)
                .a(position, totalSize)
                .a(diskCache)
                .a(imageView);

    }

    @Override
    public void loadImage(Context context, int placeholderResId, int errorResId, ImageView imageView, String url, float sizeMultiplier, CacheStrategy diskCacheStrategy) {
        // Same strategy mapping again. This overload passes placeholderResId but not errorResId to
        // the request.
        j diskCache = j.c;
        if(diskCacheStrategy == CacheStrategy.ALL) {
            diskCache = j.a;
        }
        else     if(diskCacheStrategy == CacheStrategy.NONE) {
            diskCache = j.a;
        }
        else     if(diskCacheStrategy == CacheStrategy.RESULT) {
            diskCache = j.c;
        }
        else     if(diskCacheStrategy == CacheStrategy.SOURCE) {
            diskCache = j.d;
        }
        if(context == null)
            return;
        e_2.e(context)
                .a(url)
                .a(diskCache)
                .b()
                .c(placeholderResId)
                .a(sizeMultiplier)
                .a(imageView);
    }


}
