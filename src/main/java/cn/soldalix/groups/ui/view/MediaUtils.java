/*
 * Turns image markers in message text into inline pictures, and builds and reads those markers.
 * parseMediaSpans collects every HTML <img src> value and every {image:path} tag. It then replaces
 * each match, from the last to the first, with one of two things: an image span, taken from the
 * attachment's local file, a local path or Universal Image Loader's memory cache; or a "[图片]"
 * placeholder whose loading is handed to MediaSpanListener. Each replacement also gets a click
 * span that passes the whole URL list to the callback. decodeFile and ImageTextWatcher use the
 * same bounds-then-sample decoding, and the watcher applies it to {image:path} tags as they are
 * typed into an Editable.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import cn.soldalix.groups.logic.content.ContentHelper;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正文里的图片和附件标记。图文消息里的本地图片写作“{image:路径}”，已上传的附件写作“{media:文件id}”。
 */
public class MediaUtils {

    /**
     * The path may hold no brace or newline, so a tag ends at its first closing brace and
     * "{image:a{b}" does not match.
     */
    private static final Pattern IMAGE_TAG = Pattern.compile("\\{image:([^{}\\n]+)\\}");

    /** 正文里的网页图片 &lt;img src="..."&gt; */
    private static final Pattern HTML_IMAGE = Pattern.compile("<img[^>]*?src\\s*=\\s*[\"']([^\"']+)[\"'][^>]*>",
            Pattern.CASE_INSENSITIVE);

    /** 点了正文里的图片；返回 true 表示已处理 */
    public interface MediaSpanClickListener {
        boolean onHtmlImageClick(View view, String url, ArrayList<String> urls);
    }

    /** 正文图片对应的附件（有本地文件时直接显示），没有则为 null */
    public interface MediaSpanCallback {
        ContentHelper.AttachmentRecord findAttachmentByUrl(String url);
    }

    /** 正文图片还没有载入：请求载入，载入后再解析一次正文 */
    public interface MediaSpanListener {
        void onImageSpanLoad(String msgId, String url);
    }

    /**
     * 正文里的图片（网页图片和图片标记）换成图片：附件有本地文件的用本地文件，已载入内存的用内存里的图；
     * 都没有的留一个“[图片]”并交给 listener 载入。每张图可以点击（callback.onHtmlImageClick，带上正文全部图片）。
     * 正文里没有图片时返回 null。
     */
    public static <C extends MediaSpanCallback & MediaSpanClickListener> CharSequence parseMediaSpans(Context context,
            CharSequence text, final C callback, MediaSpanListener listener) {
        // Null or empty text gives null, the same as text without images, so a caller must keep
        // its own text when null comes back.
        if (text == null || text.length() == 0) {
            return null;
        }
        // urls and ranges are parallel: index i of one belongs to index i of the other. HTML
        // images are collected first and tags second, so urls, the list handed to every click,
        // follows that order rather than text order.
        final ArrayList<String> urls = new ArrayList<String>();
        ArrayList<int[]> ranges = new ArrayList<int[]>();
        for (Pattern pattern : new Pattern[]{HTML_IMAGE, IMAGE_TAG}) {
            Matcher m = pattern.matcher(text);
            while (m.find()) {
                urls.add(m.group(1));
                ranges.add(new int[]{m.start(), m.end()});
            }
        }
        if (urls.isEmpty()) {
            return null;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // 从后往前替换，前面的位置不变
        Integer[] order = new Integer[ranges.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        // Only the index array is sorted, so urls keeps its collected order for the click
        // callback. For example, ranges starting at 0 and 30 are processed as the one at 30 first,
        // then the one at 0.
        java.util.Arrays.sort(order, (a, b) -> ranges.get(b)[0] - ranges.get(a)[0]);
        // Pictures are sampled against the full screen width (see decodeFile).
        int maxSize = context.getResources().getDisplayMetrics().widthPixels;
        for (int i : order) {
            final String url = urls.get(i);
            int[] range = ranges.get(i);
            Bitmap bitmap = null;
            // An attachment's existing local file wins. Otherwise a URL that is itself an absolute
            // path is decoded if that file exists, and only when both give nothing is the memory
            // cache tried.
            ContentHelper.AttachmentRecord record = callback == null ? null : callback.findAttachmentByUrl(url);
            String localPath = record == null ? null : record.getLocalPath();
            if (localPath != null && localPath.length() > 0 && new java.io.File(localPath).exists()) {
                bitmap = decodeFile(localPath, maxSize);
            } else if (url.startsWith("/") && new java.io.File(url).exists()) {
                bitmap = decodeFile(url, maxSize);
            }
            // The cache is read only once ImageLoader is initialised, and only the first cached
            // bitmap for the URI is used.
            if (bitmap == null && ImageLoader.getInstance().isInited()) {
                java.util.List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(url,
                        ImageLoader.getInstance().getMemoryCache());
                if (!cached.isEmpty()) {
                    bitmap = cached.get(0);
                }
            }
            // U+FFFC, the object replacement character, is the one-character text an ImageSpan
            // draws over. Without a bitmap the readable "[图片]" stays instead and no image span is
            // set.
            String placeholder = "\uFFFC";
            if (bitmap == null) {
                placeholder = "[图片]";
                if (listener != null) {
                    // Called for every image without a bitmap on each parse, so a second parse
                    // before loading finishes asks again. msgId is always null from here.
                    listener.onImageSpanLoad(null, url);
                }
            }
            builder.replace(range[0], range[1], placeholder);
            // end covers just the inserted text: one character for an image, four for "[图片]". Both
            // spans therefore sit exactly on it.
            int end = range[0] + placeholder.length();
            if (bitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                builder.setSpan(new ImageSpan(drawable, url), range[0], end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (callback != null) {
                // The click span covers the "[图片]" placeholder too, so an image is clickable
                // before it has loaded.
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        callback.onHtmlImageClick(widget, url, urls);
                    }
                }, range[0], end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * Reads only the size first, without allocating pixels; a width of 0 or less means the file
     * did not decode, and null is returned. The sample size is the integer ratio of width to
     * maxSize: 3000 px against 1080 gives 2, so BitmapFactory decodes 1500 px wide, while an image
     * narrower than maxSize gives 1 and stays full size.
     */
    private static Bitmap decodeFile(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(1, options.outWidth / Math.max(1, maxSize));
        return BitmapFactory.decodeFile(path, options);
    }

    /** 每个路径一个图片标记；newline 为 true 时每个标记后换行 */
    public static String buildImageTags(String[] paths, boolean newline) {
        // A null array gives "" and null or empty paths are skipped. For example, {"a.jpg", "",
        // "b.png"} with newline gives "{image:a.jpg}\n{image:b.png}\n", with a newline after the
        // last tag as well.
        StringBuilder builder = new StringBuilder();
        if (paths != null) {
            for (String path : paths) {
                if (path == null || path.length() == 0) {
                    continue;
                }
                builder.append("{image:").append(path).append('}');
                if (newline) {
                    builder.append('\n');
                }
            }
        }
        return builder.toString();
    }

    public static Matcher imageTagMatcher(CharSequence text) {
        // Null text is matched as empty, so find() returns false instead of throwing.
        return IMAGE_TAG.matcher(text == null ? "" : text);
    }

    /** 图片标记里的路径；不是图片标记时原样返回 */
    public static String toImagePath(String tag) {
        // matches() needs the whole string to be one tag: "{image:/sd/a.jpg}" gives "/sd/a.jpg",
        // while " {image:x}" with a leading space, or null, comes back unchanged.
        Matcher m = IMAGE_TAG.matcher(tag == null ? "" : tag);
        return m.matches() ? m.group(1) : tag;
    }

    /** 正文里全部图片标记的路径（按出现顺序，可重复） */
    public static ArrayList<String> parseImageTags(String text) {
        ArrayList<String> paths = new ArrayList<String>();
        Matcher m = imageTagMatcher(text);
        while (m.find()) {
            paths.add(m.group(1));
        }
        return paths;
    }

    /** 附件标记 */
    public static String buildMediaTag(String fileId) {
        // A null id gives "{media:}".
        return "{media:" + (fileId == null ? "" : fileId) + "}";
    }

    /** 输入框里的图片标记显示为图片缩略图（宽至多为输入框宽度的一半） */
    public static class ImageTextWatcher implements TextWatcher {
        private final Context context;

        public ImageTextWatcher(Context context) {
            // Keeping only the application context means the watcher holds no reference to an
            // Activity.
            this.context = context.getApplicationContext();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            Matcher m = IMAGE_TAG.matcher(s);
            // Thumbnails are sampled against half the screen width. On a 1080 px screen that is
            // 540, so a 2000 px photo gets sample size 3, which BitmapFactory rounds down to its
            // power of two, 2, giving 1000 px.
            int maxSize = context.getResources().getDisplayMetrics().widthPixels / 2;
            while (m.find()) {
                // The whole text is scanned after every edit; tags that already carry an ImageSpan
                // are skipped so each is decoded only once.
                if (s.getSpans(m.start(), m.end(), ImageSpan.class).length > 0) {
                    continue;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // group(1) is used directly as a file path; a path that does not decode leaves the
                // tag as plain text.
                BitmapFactory.decodeFile(m.group(1), options);
                if (options.outWidth <= 0) {
                    continue;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = Math.max(1, options.outWidth / Math.max(1, maxSize));
                Bitmap bitmap = BitmapFactory.decodeFile(m.group(1), options);
                if (bitmap == null) {
                    continue;
                }
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                // EXCLUSIVE_EXCLUSIVE keeps text typed just before or after the tag out of the
                // image span.
                s.setSpan(new ImageSpan(drawable), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
