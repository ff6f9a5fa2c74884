/*
 * Registers a Glide model loader for base64 image strings. handles() accepts a string only if it
 * starts with the image data scheme and contains the base64 marker; the fetcher then decodes the
 * text after the marker into a ByteBuffer for Glide's decoders. Decoding happens synchronously
 * inside loadData and holds no resources, so cleanup and cancel have nothing to do.
 */
package cn.soldalix.groups.utils.base64;

import android.support.annotation.NonNull;
import android.util.Base64;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.nio.ByteBuffer;

/**
 * Glide 载入 base64 图片数据：形如 "data:image/png;base64,...." 的字符串解码成 ByteBuffer。
 * Other strings (urls, paths) are left to Glide's own loaders.
 */
public class StringToByteBufferFactory implements ModelLoaderFactory<String, ByteBuffer> {

    private static final String DATA_SCHEME = "data:image";
    private static final String BASE64_MARK = ";base64,";

    @NonNull
    @Override
    public ModelLoader<String, ByteBuffer> build(@NonNull MultiModelLoaderFactory multiFactory) {
        return new Base64Loader();
    }

    @Override
    public void teardown() {
    }

    private static class Base64Loader implements ModelLoader<String, ByteBuffer> {

        @Override
        public LoadData<ByteBuffer> buildLoadData(@NonNull String model, int width, int height, @NonNull Options options) {
            // The whole string is the cache key, so identical data strings share an entry; width
            // and height are unused because the bytes are the same at any size.
            return new LoadData<ByteBuffer>(new ObjectKey(model), new Base64Fetcher(model));
        }

        @Override
        public boolean handles(@NonNull String model) {
            // Both checks are needed: a non-base64 data string such as "data:image/svg+xml,..."
            // starts with the scheme but lacks the marker and is left to other loaders.
            return model.startsWith(DATA_SCHEME) && model.contains(BASE64_MARK);
        }
    }

    private static class Base64Fetcher implements DataFetcher<ByteBuffer> {

        private final String model;

        Base64Fetcher(String model) {
            this.model = model;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super ByteBuffer> callback) {
            // Glide only builds load data for models that handles() accepted, so the marker is
            // present and at is not -1; indexOf takes the first occurrence.
            int at = model.indexOf(BASE64_MARK);
            try {
                // The payload starts at + 8 characters, right after ";base64,"; malformed base64
                // makes decode throw IllegalArgumentException, which is reported as a load
                // failure.
                byte[] bytes = Base64.decode(model.substring(at + BASE64_MARK.length()), Base64.DEFAULT);
                callback.onDataReady(ByteBuffer.wrap(bytes));
            } catch (IllegalArgumentException e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // LOCAL because the bytes come from the model string itself, not from a remote source.
            return DataSource.LOCAL;
        }
    }
}
