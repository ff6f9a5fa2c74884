/*
 * Holds the face names from resources and turns "[name]" codes in text into image spans.
 * FaceEditText and FacePanel share one instance, built from the application context. parse scans
 * with FACE, skips names not in the list, and puts a FaceSpan over each matching code that has
 * none yet. Metrics gives the dp-based pixel sizes for faces and body text.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.soldalix.groups.R;

/**
 * 表情：文字里的表情写作“[名字]”，名字取自 R.array.face_names；显示时换成表情图。
 */
public class FaceHelper {

    /**
     * Group 1 is the name: 1 to 8 characters with no brackets or whitespace, so "[a b]" never
     * matches.
     */
    static final Pattern FACE = Pattern.compile("\\[([^\\[\\]\\s]{1,8})\\]");

    private static FaceHelper instance;
    private final Context context;
    private final List<String> names;

    private FaceHelper(Context context) {
        this.context = context.getApplicationContext();
        this.names = Arrays.asList(this.context.getResources().getStringArray(R.array.face_names));
    }

    /**
     * Synchronized so concurrent first calls build one instance; the context of later calls is
     * ignored.
     */
    public static synchronized FaceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FaceHelper(context);
        }
        return instance;
    }

    public List<String> getFaceNames() {
        return names;
    }

    public boolean isFace(String name) {
        return names.contains(name);
    }

    /** 表情的代码“[名字]” */
    public static String toCode(String name) {
        return "[" + name + "]";
    }

    public Drawable getDrawable(String name, int size) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_face);
        // The span sizes the image from these bounds; size is both width and height.
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }

    /**
     * 从 start 起把表情代码换成 size 像素的表情图。text 可改（Spannable）时就在它上面改并返回它，
     * 否则返回带表情图的副本。
     */
    public CharSequence parse(CharSequence text, int start, int size) {
        if (text == null) {
            return null;
        }
        // Text that is already Spannable is changed in place; other text is copied first.
        Spannable target = text instanceof Spannable ? (Spannable) text : new SpannableStringBuilder(text);
        Matcher m = FACE.matcher(target);
        int from = Math.max(0, Math.min(start, target.length()));
        while (m.find(from)) {
            // The next search starts after this match whether or not it names a face, so matches
            // never overlap.
            from = m.end();
            if (!isFace(m.group(1))) {
                continue;
            }
            // An existing FaceSpan marks a code that was already parsed, so parsing the same text
            // again does not stack spans.
            if (target.getSpans(m.start(), m.end(), FaceSpan.class).length == 0) {
                target.setSpan(new FaceSpan(getDrawable(m.group(1), size)), m.start(), m.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return target;
    }

    /** 表情图 */
    static class FaceSpan extends ImageSpan {
        FaceSpan(Drawable drawable) {
            // The image's bottom sits on the bottom of the text line.
            super(drawable, ImageSpan.ALIGN_BOTTOM);
        }
    }

    /** 表情和正文的尺寸 */
    public static class Metrics {
        /** 正文可用的最大宽度：屏幕宽度减去两边各 15dp */
        public static int getMaxWidth(Context context) {
            int width = context.getResources().getDisplayMetrics().widthPixels;
            // Example: 1080 px wide at density 3 gives 1080 - 90 = 990.
            return width - 2 * dp(context, 15);
        }

        /** 表情图的边长 */
        public static int getFaceSize(Context context) {
            return dp(context, 20);
        }

        static int dp(Context context, float v) {
            // The cast truncates toward zero: 20 dp at density 1.5 gives 30 px.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
        }
    }
}
