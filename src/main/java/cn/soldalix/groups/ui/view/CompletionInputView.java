/*
 * Collects fill-in answers in a vertical column of single-line fields, one per blank. bindData
 * grows the pool of fields to the needed count, hides the extras and fills the fields from the
 * saved comma-joined answer. After that, each edit calls report, which joins the visible fields
 * back into one comma string in a new PraxisAnswer and passes it to whichever listeners are set.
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
import java.util.List;

/**
 * 完形填空（类型 9）的作答区：inputCount 个输入框，依次是第 1..n 空。
 * 各空的内容以逗号连成一条答案（PraxisAnswer.answer），每次修改都交给
 * CompletionInputListener（和 OptionSelectListener，若有）；已保存的答案先拆开填入。
 */
public class CompletionInputView extends LinearLayout {

    public interface CompletionInputListener {
        void onCompletionInput(String key, PraxisAnswer answer, int praxisPosition, String praxisKey);
    }

    private CompletionInputListener completionInputListener;
    private PraxisOptionsView.OptionSelectListener optionSelectListener;
    private final List<EditText> inputs = new ArrayList<EditText>();
    private String key;
    private int praxisPosition;
    private String praxisKey;
    /**
     * True while bindData sets texts, so the watchers do not report the restored values as edits.
     */
    private boolean binding;

    public CompletionInputView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CompletionInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCompletionInputListener(CompletionInputListener l) {
        completionInputListener = l;
    }

    public void setOptionSelectListener(PraxisOptionsView.OptionSelectListener l) {
        optionSelectListener = l;
    }

    public void bindData(PraxisAnswer saved, String key, int inputCount, int praxisPosition, String praxisKey) {
        this.key = key;
        this.praxisPosition = praxisPosition;
        this.praxisKey = praxisKey;
        // Limit -1 keeps trailing empty blanks: "a,,c," splits into four values, "a", "", "c" and
        // "". No saved answer gives no values, so all fields are emptied.
        String[] values = saved == null || saved.getAnswer() == null ? new String[0] : saved.getAnswer().split(",", -1);
        binding = true;
        // Fields are only ever added, never removed; a later bind with a smaller count hides the
        // surplus instead.
        while (inputs.size() < inputCount) {
            EditText input = new EditText(getContext());
            input.setSingleLine();
            input.setHint(getContext().getString(R.string.praxis_filling_serial_number, inputs.size() + 1));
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
        for (int i = 0; i < inputs.size(); i++) {
            EditText input = inputs.get(i);
            input.setVisibility(i < inputCount ? VISIBLE : GONE);
            input.setText(i < values.length ? values[i] : "");
        }
        binding = false;
    }

    private void report() {
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < inputs.size(); i++) {
            // The visible fields are the first inputCount ones, so stopping at the first hidden
            // field joins exactly the blanks in use.
            if (inputs.get(i).getVisibility() != VISIBLE) {
                break;
            }
            if (i > 0) {
                value.append(',');
            }
            // Commas typed inside a blank become spaces so the joined string keeps one value per
            // blank; e.g. the blanks "x" and "y,z" give "x,y z".
            value.append(inputs.get(i).getText().toString().replace(",", " ").trim());
        }
        PraxisAnswer answer = new PraxisAnswer();
        answer.setId(key);
        answer.setAnswer(value.toString());
        if (completionInputListener != null) {
            completionInputListener.onCompletionInput(key, answer, praxisPosition, praxisKey);
        }
        if (optionSelectListener != null) {
            List<PraxisAnswer> list = new ArrayList<PraxisAnswer>(1);
            list.add(answer);
            // The option listener gets null as its first argument and a one-item list holding the
            // same answer.
            optionSelectListener.onOptionChanged(null, list, praxisPosition, praxisKey);
        }
    }
}
