package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正文里的图片和附件标记。图文消息里的本地图片写作“{image:路径}”，已上传的附件写作“{media:文件id}”。
 */
public class MediaUtils {

    private static final Pattern IMAGE_TAG = Pattern.compile("\\{image:([^{}\\n]+)\\}");

    /** 每个路径一个图片标记；newline 为 true 时每个标记后换行 */
    public static String buildImageTags(String[] paths, boolean newline) {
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
        return IMAGE_TAG.matcher(text == null ? "" : text);
    }

    /** 图片标记里的路径；不是图片标记时原样返回 */
    public static String toImagePath(String tag) {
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
        return "{media:" + (fileId == null ? "" : fileId) + "}";
    }

    /** 输入框里的图片标记显示为图片缩略图（宽至多为输入框宽度的一半） */
    public static class ImageTextWatcher implements TextWatcher {
        private final Context context;

        public ImageTextWatcher(Context context) {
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
            int maxSize = context.getResources().getDisplayMetrics().widthPixels / 2;
            while (m.find()) {
                if (s.getSpans(m.start(), m.end(), ImageSpan.class).length > 0) {
                    continue;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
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
                s.setSpan(new ImageSpan(drawable), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
