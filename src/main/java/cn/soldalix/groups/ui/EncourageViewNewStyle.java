/*
 * Shows one encouragement record as a card. The card holds a horizontally scrolling line of
 * clickable student names, a remark, the scored categories, and a background whose color depends
 * on whether any category value is negative. Child views are looked up in onFinishInflate, so bind
 * works only on a view inflated from a layout. bind fills the names, then the remark, then the
 * category view, then the colors. The remark is the record's content after its first line,
 * formatted and cut to about two lines, with a tappable link that opens the full text in a dialog.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.EncourageRecord;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.view.MessageDialog;
import cn.soldalix.groups.ui.view.RemarkFormatter;
import cn.soldalix.groups.ui.view.span.AtSpan.AtClickListener;
import cn.soldalix.groups.utils.DensityUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.Collection;
import java.util.List;

public class EncourageViewNewStyle extends LinearLayout {

    private TextView studentList;
    private TextView remarkView;
    private MultipleEncourageView encourageView;
    private ImageView arrowView;
    private HorizontalScrollView scrollView;

    public EncourageViewNewStyle(Context context) {
        super(context);
    }

    public EncourageViewNewStyle(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EncourageViewNewStyle(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * selectedCategory must be non-null, because both setData and setBg read it.
     */
    public void bind(EncourageRecord record, CategoryResp.Category selectedCategory,
                     AtClickListener atListener) {
        bindStudentList(record, atListener);
        setRemark(record);
        encourageView.setData(selectedCategory);
        setBg(selectedCategory);
    }

    private void bindStudentList(EncourageRecord record, AtClickListener atListener) {
        // For message type "1107" the names are cleared and the arrow hidden. setRemark also
        // returns early for this type, leaving the remark view as it was.
        if ("1107".equals(record.getMessageType())) {
            ViewUtil.hide(arrowView);
            studentList.setText("");
        } else {
            CharSequence str = record.getStudentNames();
            studentList.setText(str);
            studentList.setClickable(true);
            studentList.setTag(R.id.tag_on_at_click_listener, atListener);
            // LinkMovementMethod lets clickable spans inside the names receive taps.
            studentList.setMovementMethod(LinkMovementMethod.getInstance());
            // Scrolling back to the start matters because a reused view may still be scrolled from
            // its last record.
            scrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
            boolean truncated = false;
            if (studentList != null && studentList.length() > 0) {
                // More than 18 characters counts as cut off: for example, 20 characters show the
                // arrow and give the scroll view a dp_21 left margin, while 10 characters hide it
                // with no margin.
                truncated = studentList.length() > 18;
                ViewUtil.showOrHide(arrowView, truncated);
                ((LinearLayout.LayoutParams)scrollView.getLayoutParams()).leftMargin = truncated ?
                        getResources().getDimensionPixelSize(R.dimen.dp_21) : 0;
            } else {
                ((LinearLayout.LayoutParams)scrollView.getLayoutParams()).leftMargin = 0;
                ViewUtil.hide(arrowView);
            }
        }
    }

    private void setRemark(EncourageRecord record) {

        if ("1107".equals(record.getMessageType())) {
            return;
        }
        String remark = record.getContent();
        // Index stays -1 for an empty remark, and also for one with no line break. In both cases
        // the remark view ends up gone.
        int index = -1;
        if (StringUtils.isNotEmpty(remark)) {

            // the remark is whatever follows the first line
            index = remark.indexOf('\n');
            if (index != -1) {
                // For example, "Title\nWell done" leaves "Well done".
                remark = remark.substring(index + 1);

                CharSequence charSequence = RemarkFormatter.getInstance(getContext()).
                        format(remark, 0, RemarkFormatter.FormatterConfig.getDefault(getContext()));
                // Only the plain text of the formatted result is kept, so spans added by the
                // formatter are dropped.
                setTruncatedRemark(charSequence.toString());
            } else {
                remarkView.setText("");
            }
        }
        ViewUtil.showOrGone(remarkView, index != -1);
    }

    /**
     * Holds the full remark text and shows it in a dialog with no title and a single close button
     * when tapped.
     */
    private static class RemarkDetailSpan extends ClickableSpan {
        String text;

        RemarkDetailSpan(String text) {
            this.text = text;
        }

        @Override
        public void onClick(@NonNull View widget) {
            Context context = widget.getContext();
            MessageDialog dialog = new MessageDialog(context);
            dialog.setShowTitle(false);
            dialog.setMessage(text);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.close), (dialog1, which) -> {
                dialog1.dismiss();
            });
            dialog.show();
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // The link is drawn in a fixed blue without an underline, so it looks like colored
            // text.
            ds.setUnderlineText(false);
            ds.setColor(Color.parseColor("#367ADA"));
        }
    }

    // Remarks longer than about two lines are cut and end with a link that shows the full text.
    private void setTruncatedRemark(String remark) {
        if (StringUtils.isEmpty(remark)) {
            remarkView.setText("");
            return;
        }
        // The limit is two lines' worth: if one line holds 31 characters, the limit is 62.
        final int maxCharNum = maxCharsPerLine(remark) * 2;
        if (remark.length() > maxCharNum) {
            // With a limit of 62, the first 57 characters are kept and a space plus the detail
            // label follows them.
            int pos = maxCharNum - 5;

            String addition = " " + getContext().getString(R.string.detail);
            String text = remark.substring(0, pos) + addition;
            // The span covers only the last two characters of the text, so only those respond to
            // taps.
            final int start = text.length() - 2;
            int end = text.length();
            SpannableString spannableString = new SpannableString(text);

            spannableString.setSpan(new RemarkDetailSpan(remark), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            remarkView.setText(spannableString);
            remarkView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            remarkView.setText(remark);
        }
    }

    // Estimates how many characters of the given text fit into one line of the remark view.
    private int maxCharsPerLine(String text) {
        // Empty or null text gives 0, so no division by a zero-length mean is attempted.
        if (text == null || "".equals(text)) {
            return 0;
        }

        // The remark view's paint is used, so the estimate follows that view's text size and font.
        TextPaint paint = remarkView.getPaint();
        MGApp context = MGApp.getInstance();
        // The screen width minus 42dp, divided by the text's mean character width. For example,
        // (1080 - 126) px / 30 px gives 31 characters.
        return (int) ((com.smarx.notchlib.utils.ScreenUtil.getScreenWidth(context) - DensityUtils.dp2px(context, 42))
                / (paint.measureText(text) / text.length()));
    }

    /**
     * Any item whose value starts with "-" switches the remark color, background and arrow to the
     * negative style. Null items and empty values are skipped, and an empty list keeps the
     * positive style. For example, values "2" and "-1" give the blue negative style.
     */
    private void setBg(CategoryResp.Category category) {
        List<CategoryResp.Category> data = category.getDatas();
        boolean hasMinusItem = false;
        if (Utility.isNotEmpty((Collection) data)) {
            for (int i = 0; i < data.size(); i++) {
                CategoryResp.Category item = data.get(i);
                if (item != null) {
                    String picValue = item.getValue();
                    if (!StringUtils.isEmpty(picValue)) {
                        // The first negative value found is enough, so the loop stops there.
                        if (picValue.startsWith("-")) {
                            hasMinusItem = true;
                            break;
                        }
                    }
                }
            }
        }
        remarkView.setTextColor(getResources().getColor(hasMinusItem ? R.color.color_7AB5FF : R.color.color_FF9D52));
        setBackgroundResource(hasMinusItem ? R.drawable.bg_encourage_negative_score : R.drawable.bg_encourage_positive_score);
        arrowView.setImageResource(hasMinusItem ? R.drawable.ic_arrow_blue : R.drawable.ic_arrow_orange);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        studentList = (TextView) findViewById(R.id.student_list);
        remarkView = (TextView) findViewById(R.id.remark);
        encourageView = (MultipleEncourageView) findViewById(R.id.encourage_view);
        arrowView = (ImageView) findViewById(R.id.ic_arrow);
        // The arrow starts hidden until bindStudentList decides whether the names are cut off.
        ViewUtil.hide(arrowView);
        scrollView = (HorizontalScrollView) findViewById(R.id.hsv);
    }
}
