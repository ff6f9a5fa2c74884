/*
 * Renders a choice question's options as padded TextView rows, one per position, and tracks which
 * options are selected. setOptions rebuilds the rows and seeds the selection from optionSelectMap,
 * so the map must be set first. updateRows restyles the existing rows in place, and showAnswer can
 * trigger it. A student tap changes the selection and reports it in option order, while a teacher
 * tap goes to the AnswerDetailListener instead. release drops the listeners and the map.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.PraxisAnswer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择题的选项（6 单选、7 多选、14 判断）：每个选项一行 "A. 内容"。
 * 作答时点选（单选/判断只留一个），选中的选项交给 OptionSelectListener；已在
 * optionSelectMap 里的答案（按选项 id）显示为选中。showAnswer 时标出正确选项
 * （correctFlag 为 AnswerFlags.value）；老师有 AnswerDetailListener 时点选项看作答详情。
 */
public class PraxisOptionsView extends LinearLayout implements View.OnClickListener {

    /** 选择变化：options 为本题全部选项，selected 为当前选中的（按选项顺序） */
    public interface OptionSelectListener {
        void onOptionChanged(List<PraxisAnswer> options, List<PraxisAnswer> selected, int praxisPosition, String praxisKey);
    }

    /** 老师点某个选项（或某个空）查看谁选了它 */
    public interface AnswerDetailListener {
        void onAnswerDetail(PraxisAnswer option);
    }

    /**
     * These are the row text colors. A correct option shown with the answer takes the right color
     * over selection, and selection takes its color over the normal one, which is white when
     * fromVc.
     */
    private static final int COLOR_NORMAL = Color.parseColor("#333333");
    private static final int COLOR_SELECTED = Color.parseColor("#1e88e5");
    private static final int COLOR_RIGHT = Color.parseColor("#34c759");

    private OptionSelectListener optionSelectListener;
    private AnswerDetailListener answerDetailListener;
    /**
     * Saved answers, matched only by option id. Every list in the map is searched, whatever its
     * key.
     */
    private HashMap<String, List<PraxisAnswer>> optionSelectMap;
    private boolean joinFlag;
    private boolean isTeacher;
    private boolean fromVc;
    private boolean showAnswer;
    private List<PraxisAnswer> options;
    private String type;
    /**
     * The current selection. It uses List.contains and List.remove, so membership follows
     * PraxisAnswer.equals.
     */
    private final List<PraxisAnswer> selected = new ArrayList<PraxisAnswer>();

    public PraxisOptionsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public PraxisOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOptionSelectListener(OptionSelectListener l) {
        optionSelectListener = l;
    }

    public void setOptionSelectMap(HashMap<String, List<PraxisAnswer>> map) {
        optionSelectMap = map;
    }

    public void setAnserDetailListener(AnswerDetailListener l) {
        answerDetailListener = l;
    }

    public void setJoinFlag(boolean joinFlag) {
        this.joinFlag = joinFlag;
    }

    public void setIsTeacher(boolean isTeacher) {
        this.isTeacher = isTeacher;
    }

    public void setFromVc(boolean fromVc) {
        this.fromVc = fromVc;
    }

    /** @param refresh 为 true 时立即按新状态重画选项 */
    public void showAnswer(boolean show, boolean refresh) {
        showAnswer = show;
        if (refresh) {
            updateRows();
        }
    }

    /** options 为空时隐藏 */
    public void setOptions(List<PraxisAnswer> options, String type) {
        this.options = options;
        this.type = type;
        selected.clear();
        removeAllViews();
        // A null or empty list hides the whole view. By this point the old rows are already
        // removed and the selection cleared.
        if (options == null || options.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        for (int i = 0; i < options.size(); i++) {
            PraxisAnswer option = options.get(i);
            if (option != null && isSaved(option)) {
                selected.add(option);
            }
            TextView row = new TextView(getContext());
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            row.setPadding(pad, pad, pad, pad);
            // The tag is the row index, which onClick uses to map a row back to options. A null
            // option still gets a row so that row and option indices stay aligned.
            row.setTag(i);
            row.setOnClickListener(this);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        updateRows();
    }

    private boolean isSaved(PraxisAnswer option) {
        // An option without an id never counts as saved, even when the map has entries.
        if (optionSelectMap == null || option.getId() == null) {
            return false;
        }
        for (List<PraxisAnswer> answers : optionSelectMap.values()) {
            if (answers == null) {
                continue;
            }
            for (PraxisAnswer a : answers) {
                if (a != null && option.getId().equals(a.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isRight(PraxisAnswer option) {
        // correctFlag is a string, so the numeric flag is compared as its decimal text.
        return String.valueOf(Constants.AnswerFlags.value).equals(option.getCorrectFlag());
    }

    private static String label(PraxisAnswer option, int index) {
        // A non-empty order string wins. Otherwise the label is a letter taken from the index, so
        // index 2 gives "C".
        if (option.getOrder() != null && option.getOrder().length() > 0) {
            return option.getOrder();
        }
        return String.valueOf((char) ('A' + index));
    }

    private void updateRows() {
        if (options == null) {
            return;
        }
        // Rows and options are walked in step, and the loop stops at the shorter of the two.
        for (int i = 0; i < getChildCount() && i < options.size(); i++) {
            TextView row = (TextView) getChildAt(i);
            PraxisAnswer option = options.get(i);
            if (option == null) {
                row.setVisibility(GONE);
                continue;
            }
            String content = option.getContent() == null ? "" : option.getContent();
            StringBuilder text = new StringBuilder(label(option, i)).append(". ").append(content);
            boolean right = showAnswer && isRight(option);
            if (right) {
                text.append(" \u2713");
            }
            // The text goes through Html.fromHtml, so markup in the option content is rendered.
            // The check mark is appended after the content.
            row.setText(Html.fromHtml(text.toString()));
            boolean isSelected = selected.contains(option);
            row.setSelected(isSelected);
            row.setTextColor(right ? COLOR_RIGHT : isSelected ? COLOR_SELECTED : (fromVc ? Color.WHITE : COLOR_NORMAL));
        }
    }

    @Override
    public void onClick(View v) {
        // index is the row position stored as the tag in setOptions.
        int index = (Integer) v.getTag();
        PraxisAnswer option = options.get(index);
        if (isTeacher) {
            if (answerDetailListener != null) {
                answerDetailListener.onAnswerDetail(option);
            }
            return;
        }
        // 已提交过（joinFlag）或没有监听时只看不改
        if (joinFlag || optionSelectListener == null) {
            return;
        }
        // Type "7" toggles the tapped option in and out of the selection. Any other type replaces
        // the whole selection with the tapped option.
        if ("7".equals(type)) {
            if (!selected.remove(option)) {
                selected.add(option);
            }
        } else {
            selected.clear();
            selected.add(option);
        }
        // The list is rebuilt in the options' order, so the listener gets [A, C] even when C was
        // tapped before A.
        List<PraxisAnswer> ordered = new ArrayList<PraxisAnswer>();
        for (PraxisAnswer o : options) {
            if (selected.contains(o)) {
                ordered.add(o);
            }
        }
        updateRows();
        // This view tracks no question position or key, so it passes -1 and null for them.
        optionSelectListener.onOptionChanged(options, ordered, -1, null);
    }

    /**
     * After this call, taps from both teachers and students do nothing, since both listeners are
     * null. The options and rows stay as they were.
     */
    public void release() {
        optionSelectListener = null;
        answerDetailListener = null;
        optionSelectMap = null;
    }
}
