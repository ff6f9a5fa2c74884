/*
 * Wraps FaceHelper to replace face codes in text with face images of a given pixel size. Each call
 * to get or getInstance builds a new SpanHelper, while the FaceHelper comes from
 * FaceHelper.getInstance.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;

/**
 * 把文字里的表情代码显示为表情图（见 FaceHelper）。
 */
public class SpanHelper {

    private final FaceHelper faceHelper;
    private final Context context;

    private SpanHelper(Context context) {
        // Keeps the application context, which is used only to look up the default face size in
        // toSpannable.
        this.context = context.getApplicationContext();
        this.faceHelper = FaceHelper.getInstance(context);
    }

    public static SpanHelper get(Context context) {
        return new SpanHelper(context);
    }

    public static SpanHelper getInstance(Context context) {
        return get(context);
    }

    /** 从 start 起换成 size 像素的表情图；text 可改时就地改 */
    public CharSequence apply(CharSequence text, int start, int size) {
        return faceHelper.parse(text, start, size);
    }

    /** text 里 start 到 end 之间的表情换成默认大小的表情图 */
    public CharSequence toSpannable(String text, int start, int end) {
        if (text == null) {
            return "";
        }
        android.text.SpannableStringBuilder builder = new android.text.SpannableStringBuilder(text);
        // Only the part from start to end is parsed, starting at its own index 0, and is then put
        // back in place. start and end must satisfy 0 <= start <= end <= text.length(), or
        // subSequence throws.
        CharSequence part = faceHelper.parse(builder.subSequence(start, end).toString(), 0, SpanStyle.getDefaultSize(context));
        builder.replace(start, end, part);
        return builder;
    }

    /** 表情图的大小（像素） */
    public static class SpanStyle {
        /** 列表里的表情大小 */
        public static int getSize(Context context) {
            return FaceHelper.Metrics.getFaceSize(context);
        }

        /** 输入框里的表情大小 */
        public static int getDefaultSize(Context context) {
            return FaceHelper.Metrics.getFaceSize(context);
        }

        public static int defaultStyle(Context context) {
            return getDefaultSize(context);
        }
    }
}
