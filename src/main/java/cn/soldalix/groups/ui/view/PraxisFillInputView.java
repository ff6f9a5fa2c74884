/*
 * Builds one single-line input for each blank, prefilled from optionSelectMap. After any later
 * edit, it reports every blank's current text to the listener. The map is read only while bindData
 * builds the inputs, so it must be set before bindData. The listener is read at each report, so it
 * can be set at any time before edits. Each report pairs inputs with blanks by index and is a
 * fresh list covering all blanks, not just the edited one.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.PraxisAnswer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 填空题（类型 12）的作答区：每个空（answers 的一项）一个输入框，"第 n 空" 为提示。
 * 已保存的作答（optionSelectMap 里与空同 id 的答案）先填入；每次修改把全部空的作答
 * （id 为空的 id，answer 为填的内容）交给 OptionSelectListener。
 */
public class PraxisFillInputView extends LinearLayout {

    private PraxisOptionsView.OptionSelectListener optionSelectListener;
    private HashMap<String, List<PraxisAnswer>> optionSelectMap;
    private final List<EditText> inputs = new ArrayList<EditText>();
    private List<PraxisAnswer> blanks;
    private int praxisPosition;
    private String praxisKey;
    /**
     * True only while bindData runs. The text watchers report nothing while it is set.
     */
    private boolean binding;

    public PraxisFillInputView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public PraxisFillInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOptionSelectListener(PraxisOptionsView.OptionSelectListener l) {
        optionSelectListener = l;
    }

    public void setOptionSelectMap(HashMap<String, List<PraxisAnswer>> map) {
        optionSelectMap = map;
    }

    public void bindData(List<PraxisAnswer> answers, int praxisPosition, String praxisKey) {
        this.blanks = answers;
        this.praxisPosition = praxisPosition;
        this.praxisKey = praxisKey;
        binding = true;
        removeAllViews();
        inputs.clear();
        // Hints number the blanks from 1, so the third input's hint is the resource formatted with
        // 3.
        for (int i = 0; i < answers.size(); i++) {
            EditText input = new EditText(getContext());
            input.setSingleLine();
            input.setHint(getContext().getString(R.string.praxis_filling_serial_number, i + 1));
            PraxisAnswer blank = answers.get(i);
            // A null blank still gets an input, which starts empty.
            String saved = blank == null ? null : savedValue(blank.getId());
            input.setText(saved == null ? "" : saved);
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!binding) {
                        report();
                    }
                }
            });
            inputs.add(input);
            addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        binding = false;
    }

    /**
     * Searches every list in the map, not only this question's key, and returns the first answer
     * whose id matches. If two lists hold the same id, the HashMap's iteration order decides which
     * answer wins.
     */
    private String savedValue(String blankId) {
        // null means nothing is saved, and the input then starts empty.
        if (optionSelectMap == null || blankId == null) {
            return null;
        }
        for (List<PraxisAnswer> list : optionSelectMap.values()) {
            if (list == null) {
                continue;
            }
            for (PraxisAnswer a : list) {
                if (a != null && blankId.equals(a.getId())) {
                    return a.getAnswer();
                }
            }
        }
        return null;
    }

    private void report() {
        if (optionSelectListener == null || blanks == null) {
            return;
        }
        List<PraxisAnswer> filled = new ArrayList<PraxisAnswer>();
        // Index i pairs the i-th input with the i-th blank. The loop stops at the shorter of the
        // two lists.
        for (int i = 0; i < inputs.size() && i < blanks.size(); i++) {
            PraxisAnswer answer = new PraxisAnswer();
            answer.setId(blanks.get(i) == null ? null : blanks.get(i).getId());
            answer.setAnswer(inputs.get(i).getText().toString());
            // sortIndex is the 1-based position. Example: blanks a and b, with "x" typed in the
            // second, report [a:"", 1] and [b:"x", 2].
            answer.setSortIndex(i + 1);
            filled.add(answer);
        }
        // The listener receives both the blanks list bound in bindData and the freshly built
        // answers.
        optionSelectListener.onOptionChanged(blanks, filled, praxisPosition, praxisKey);
    }
}
