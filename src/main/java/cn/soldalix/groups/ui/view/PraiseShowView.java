/*
 * Builds one spannable string of names, one for each non-null praise object, joined by the
 * stop-mark string resource, and sets it on a single TextView. Each name gets its own
 * ClickableSpan that holds that praise's user id and name. The listener maps the praise objects to
 * an id and a name, so praises of any type can be shown. The raw listener type is why the
 * unchecked warning is suppressed.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The praises of a message card: the names of those who praised it, separated by a pause mark.
 * The names come from the PraiseListener; a click on a name goes to the PraiseCallback with the
 * user's id and name.
 */
public class PraiseShowView extends LinearLayout {

    public interface PraiseListener<T> {
        String getPraiseUserId(T praise);

        String getPraiseUserName(T praise);
    }

    public static class PraiseItemListener {
        public interface PraiseCallback {
            void onNameClick(String userId, String userName);
        }
    }

    private final TextView namesText;

    public PraiseShowView(Context context) {
        this(context, null);
    }

    public PraiseShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        namesText = new TextView(context);
        // A link movement method is needed for the TextView to pass taps on to the ClickableSpans.
        namesText.setMovementMethod(LinkMovementMethod.getInstance());
        addView(namesText);
    }

    @SuppressWarnings("unchecked")
    public void setPraises(List<?> praises, PraiseListener listener,
                           final PraiseItemListener.PraiseCallback callback) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // With a null list or listener, the builder stays empty, and setting it clears the names.
        if (praises != null && listener != null) {
            String symbol = getContext().getString(R.string.symbol_stop);
            final int color = getResources().getColor(R.color.link_text);
            for (Object praise : praises) {
                if (praise == null) {
                    continue;
                }
                final String userId = listener.getPraiseUserId(praise);
                final String userName = StringUtils.nullToEmpty(listener.getPraiseUserName(praise));
                // The separator goes before every name except the first. Because the check uses
                // the builder's length, an empty first name adds nothing, and the name after it
                // gets no separator.
                if (sb.length() > 0) {
                    sb.append(symbol);
                }
                int start = sb.length();
                sb.append(userName);
                // userId and userName are final locals of this iteration, so each span reports its
                // own praise's user.
                sb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (callback != null) {
                            callback.onNameClick(userId, userName);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Replaces the default link look with the link_text color and no
                        // underline.
                        ds.setColor(color);
                        ds.setUnderlineText(false);
                    }
                }, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        namesText.setText(sb);
    }
}
