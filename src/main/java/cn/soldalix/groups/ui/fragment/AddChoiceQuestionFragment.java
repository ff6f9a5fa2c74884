/*
 * Edits one questionnaire question whose answer comes from choices or numbers. It starts from the
 * JSON in the "text" argument and returns the edited question as JSON under "text". onCreate reads
 * the type (default "1") and the question. onViewCreated builds inside the QuestionMediaView
 * either one EditText per option plus an add button (types "1" and "2") or number fields for the
 * other types, and onActivityCreated binds the media view. The title's right button runs
 * submitResult, which takes the question from the media view, rebuilds its options from the
 * fields, checks them and returns the result.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.QuestionMediaView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * Adds or edits a question of a questionnaire that has choices: a single ("1") or multiple ("2")
 * choice question with its options (at least two), a statistics question ("4": a range of numbers,
 * its start, end and unit kept in its one option) or a score question ("5": its highest score, the
 * start value of its one option). The question starts from the JSON under "text" and comes back the
 * same way.
 */
@FragmentName("AddChoiceQuestionFragment")
public class AddChoiceQuestionFragment extends BaseResponseFragment implements View.OnClickListener {

    /** The fewest options of a choice question. */
    private static final int MIN_OPTIONS = 2;

    private QuestionMediaView mediaView;
    private LinearLayout optionsLayout;
    /**
     * For type "4" this holds the range start, otherwise the highest score; either way it is
     * stored as the option's start value.
     */
    private EditText maxValueEdit;
    /**
     * Created only for type "4" and read only in that branch; it stays null for the other types.
     */
    private EditText endValueEdit;
    private EditText unitEdit;
    /**
     * Null for a new question, when "text" is blank.
     */
    private QuestionInfo.Question question;
    private String type;

    private boolean isChoice() {
        return "1".equals(type) || "2".equals(type);
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The essay-question layout is reused; the fields for options and numbers are added to it
        // in code.
        return inflater.inflate(R.layout.add_essay_question, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getString("type");
            String text = args.getString("text");
            if (!StringUtils.isBlank(text)) {
                question = QuestionInfo.Question.fromJson(text);
            }
        }
        // A missing or blank type falls back to "1".
        if (StringUtils.isBlank(type)) {
            type = "1";
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        mediaView = (QuestionMediaView) view.findViewById(R.id.medias_view);
        // One vertical container holds every option or number line, so submitResult reads its
        // children in order. For choice types, every child is an EditText.
        optionsLayout = new LinearLayout(getActivity());
        optionsLayout.setOrientation(LinearLayout.VERTICAL);
        mediaView.addView(optionsLayout);
        List<QuestionInfo.Option> options = question == null ? null : question.getOptions();
        if (isChoice()) {
            // Existing options are shown first (a null option as an empty line), then empty lines
            // are added up to MIN_OPTIONS: a question with one option gets one more line, and one
            // with three gets none.
            int count = 0;
            if (options != null) {
                for (QuestionInfo.Option option : options) {
                    addOptionLine(option == null ? null : option.getContent());
                    count++;
                }
            }
            for (; count < MIN_OPTIONS; count++) {
                addOptionLine(null);
            }
            Button addButton = new Button(getActivity());
            addButton.setText(R.string.questionnaire_add_option);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addOptionLine(null).requestFocus();
                }
            });
            mediaView.addView(addButton);
        } else {
            // Non-choice types keep their values in the first option only; with no options, the
            // fields start empty.
            QuestionInfo.Option first = options != null && !options.isEmpty() ? options.get(0) : null;
            maxValueEdit = addNumberLine("4".equals(type) ? R.string.questionnaire_start_value
                    : R.string.questionnaire_max_value, first == null ? null : first.getStartValue());
            if ("4".equals(type)) {
                endValueEdit = addNumberLine(R.string.questionnaire_end_value, first == null ? null : first.getEndValue());
                unitEdit = new EditText(getActivity());
                unitEdit.setSingleLine(true);
                unitEdit.setHint(R.string.questionnaire_unit);
                unitEdit.setText(first == null ? "" : StringUtils.nullToEmpty(first.getUnit()));
                optionsLayout.addView(unitEdit);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mediaView.bind(this, question);
    }

    private EditText addNumberLine(int hintRes, Integer value) {
        EditText line = new EditText(getActivity());
        line.setInputType(InputType.TYPE_CLASS_NUMBER);
        line.setHint(hintRes);
        // A null value leaves the field empty so that its hint shows.
        if (value != null) {
            line.setText(String.valueOf(value));
        }
        optionsLayout.addView(line);
        return line;
    }

    /**
     * Returns -1 for empty, non-numeric or out-of-int-range text. Callers treat negatives as
     * invalid: "" gives -1, which fails both start < 0 and max < 1.
     */
    private static int numberOf(EditText edit) {
        try {
            return Integer.parseInt(edit.getText().toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private EditText addOptionLine(String content) {
        EditText line = new EditText(getActivity());
        line.setSingleLine(true);
        line.setHint(R.string.questionnaire_option_hint);
        line.setText(StringUtils.nullToEmpty(content));
        optionsLayout.addView(line);
        return line;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            submitResult();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests 257 and 258 that end with RESULT_OK go to the media view; every other result
        // goes to the base.
        if (resultCode == Activity.RESULT_OK && (requestCode == 257 || requestCode == 258)) {
            mediaView.onActivityResult(requestCode, resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void submitResult() {
        QuestionInfo.Question result = mediaView.getQuestion();
        // A null question from the media view stops the submit, and no message is shown here.
        if (result == null) {
            return;
        }
        ArrayList<QuestionInfo.Option> options = new ArrayList<>();
        if (isChoice()) {
            for (int i = 0; i < optionsLayout.getChildCount(); i++) {
                // The cast holds because, for choice types, optionsLayout contains only the option
                // EditTexts.
                String content = ((EditText) optionsLayout.getChildAt(i)).getText().toString().trim();
                // Blank lines are dropped before counting. Three lines with one blank leave two
                // options, which is enough; two lines with one blank leave one, and the submit
                // stops.
                if (!content.isEmpty()) {
                    options.add(new QuestionInfo.Option(content));
                }
            }
            if (options.size() < MIN_OPTIONS) {
                showShortToastRes(R.string.questionnaire_options_too_few);
                return;
            }
        } else if ("4".equals(type)) {
            int start = numberOf(maxValueEdit);
            int end = numberOf(endValueEdit);
            // Start must be at least 0 and end strictly greater: 1 to 10 passes, 5 to 5 fails, and
            // an empty start (-1) fails.
            if (start < 0 || end <= start) {
                showShortToastRes(R.string.questionnaire_range_invalid);
                return;
            }
            // Empty content, because the range lives in the start, end and unit.
            QuestionInfo.Option option = new QuestionInfo.Option("");
            option.setStartValue(start);
            option.setEndValue(end);
            option.setUnit(unitEdit.getText().toString().trim());
            options.add(option);
        } else {
            int max = numberOf(maxValueEdit);
            // The highest score must be at least 1; an empty field gives -1 and shows the "please
            // input" message.
            if (max < 1) {
                showShortToast(getString(R.string.please_input_fmt, getString(R.string.questionnaire_max_value)));
                return;
            }
            QuestionInfo.Option option = new QuestionInfo.Option("");
            option.setStartValue(max);
            options.add(option);
        }
        // Type and options replace whatever the media view's question held, so options removed on
        // screen are gone from the result.
        result.setType(type);
        result.setOptions(options);
        Intent intent = new Intent();
        intent.putExtra("text", result.toJson());
        returnResult(intent);
        KeyboardUtils.hideKeyboard(getActivity(), getView());
    }
}
