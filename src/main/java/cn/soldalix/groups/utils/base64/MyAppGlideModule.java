/*
 * Registers StringToByteBufferFactory with Glide so String models can load as ByteBuffer data.
 */
package cn.soldalix.groups.utils.base64;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;

import java.nio.ByteBuffer;

/**
 * 自定义 AppGlideModule
 */
@GlideModule
public class MyAppGlideModule extends com.bumptech.glide.module.AppGlideModule {

    /**
     * prepend places this handler ahead of Glide's built-in String handlers, so it is tried first.
     */
    @Override
    public void registerComponents(Context context, com.bumptech.glide.Glide builder, Registry registry) {
        //添加一个handler，负责处理该String类型的加载：
        registry.prepend(String.class, ByteBuffer.class, new StringToByteBufferFactory());
    }
}
