/*
 * Edits a relay's type and the option list of its question, then returns both to the caller.
 * onCreate starts from the json_string and type arguments or, when no JSON is given, from a
 * question with two default options. onViewCreated builds the type checkboxes as a list header and
 * an add-option row as a footer, and shows the options as editable rows. Text typed in a row goes
 * straight into its Option through AnswerTextWatcher. The confirm image drops empty options and
 * returns the question JSON and a type code as the result.
 */
package cn.soldalix.architecture.relay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@FragmentName("SelectRelayTypeFragment")
public class SelectRelayTypeFragment extends SimpleListFragment<QuestionInfo.Option> implements CompoundButton.OnCheckedChangeListener {
    private CheckBox synthesizeTypeCheckBox;
    private CheckBox selectTypeCheckBox;
    private CheckBox optionSelectTypeCheckBox;
    private View headerView;
    /**
     * Question whose options the rows show and edit; it is serialized as the result.
     */
    private QuestionInfo.Question question;
    /**
     * Option list that the confirm step filters before question is serialized.
     */
    List<QuestionInfo.Option> options;
    /**
     * Type code from the arguments, default 1; only 1, 2 and 3 pre-check a box.
     */
    private int type;

    public static final Intent newIntent(Context context) {
        return BaseFragment.newIntent(context,SelectRelayTypeFragment.class);
    }

    /**
     * 初始化默认Option数据
     */
    public void initDefaultOptions() {
        // Used when no JSON was passed: a question with two options taken from the join and
        // un_join strings.
        question = new QuestionInfo.Question();
        options = new ArrayList<>();
        question.setOptions(options);
        options.add(new QuestionInfo.Option(getString(R.string.join)));
        options.add(new QuestionInfo.Option(getString(R.string.un_join)));
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_edit;
    }

    @Override
    public void convertItem(BaseRVHolderWrapper helper, QuestionInfo.Option option) {
        super.convertItem(helper, option);
        EditText view = (EditText) helper.getView(R.id.edit);
        view.setHint(R.string.hint_optional);
        view.setTextColor(getContext().getResources().getColor(R.color.second_text_color));
        // The watcher is kept in the EditText tag, so a recycled row gets the same watcher pointed
        // at its new option instead of a second listener. Typed text is written straight into the
        // Option objects. It is pointed at the new option before the text is set, so setting the
        // text does not write into the row's previous option.
        AnswerTextWatcher watcher = (AnswerTextWatcher) view.getTag();
        if (watcher == null) {
            watcher = new AnswerTextWatcher();
            view.addTextChangedListener(watcher);
            view.setTag(watcher);
        }
        watcher.setOption(option);
        view.setText(StringUtils.nullToEmpty(option.getContent()));
    }

    @Override
    protected void onRightImageClick(View v, int index) {
        super.onRightImageClick(v, index);
        Intent intent = new Intent();
        // 去除空内容
        Iterator<QuestionInfo.Option> iterator = options.iterator();
        while (iterator.hasNext()) {
            QuestionInfo.Option next = iterator.next();
            if (StringUtils.isEmpty(next.getContent())) {
                iterator.remove();
            }
        }
        // Serialized after the empty options are removed, so blank rows are left out of the
        // result.
        intent.putExtra("json_string", question.toJson());
        int type;
        // Type code: 1 for the first box, and 3 or 2 for the second box depending on the option
        // box. It is -1 if neither is checked, which PublishRelayFragment shows with its default
        // label.
        if (synthesizeTypeCheckBox.isChecked()) {
            type = 1;
        } else if (selectTypeCheckBox.isChecked()) {
            if (optionSelectTypeCheckBox.isChecked()) {
                type = 3;
            } else {
                type = 2;
            }
        } else {
            type = -1;
        }
        intent.putExtra("type", type);
        returnResult(intent);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps the first two boxes exclusive: checking one unchecks the other. Unchecking one
        // leaves both clear, which yields type -1 on confirm.
        switch (buttonView.getId()) {
            case R.id.synthesize_type:
                if (isChecked) {
                    selectTypeCheckBox.setChecked(false);
                }
                break;
            case R.id.select_type:
                if (isChecked) {
                    synthesizeTypeCheckBox.setChecked(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        String jsonString = arguments.getString("json_string");
        // A missing type argument becomes 1, the same default PublishRelayFragment uses.
        type = arguments.getInt("type", 1);
        if (StringUtils.isNotEmpty(jsonString)) {
            question = QuestionInfo.Question.fromJson(jsonString);
            options = question.getOptions();
        } else {
            // With no JSON the default options are used, while type still comes from the
            // arguments.
            initDefaultOptions();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerView = addHeader(R.layout.select_relay_type_header);
        synthesizeTypeCheckBox = headerView.findViewById(R.id.synthesize_type);
        selectTypeCheckBox = headerView.findViewById(R.id.select_type);
        optionSelectTypeCheckBox = headerView.findViewById(R.id.option_select_type);
        // Listeners are attached before the boxes are pre-checked, so pre-checking for type 2 or 3
        // also runs the exclusivity rule.
        synthesizeTypeCheckBox.setOnCheckedChangeListener(this);
        selectTypeCheckBox.setOnCheckedChangeListener(this);
        switch (type) {
            case 1:
                synthesizeTypeCheckBox.setChecked(true);
                break;
            case 2:
                selectTypeCheckBox.setChecked(true);
                optionSelectTypeCheckBox.setChecked(false);
                break;
            case 3:
                selectTypeCheckBox.setChecked(true);
                optionSelectTypeCheckBox.setChecked(true);
                break;
        }
        View footerView = addFooter(R.layout.pref_item);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds a blank row; its text reaches the new Option through the row's watcher.
                adapter.addData(new QuestionInfo.Option());
            }
        });
        TextView textTxtView = footerView.findViewById(R.id.key);
        textTxtView.setText(R.string.new_option);
        UIAction.setTitleRightImage(view, R.drawable.ic_ok, this);
        // Shows the options of question, which onCreate filled before the view was built.
        getAdapter().setNewData(question.getOptions());
        setTitle(R.string.relay_type);
    }

    /**
     * Writes every text change of one row into the row's current Option; while no option is set,
     * changes are ignored.
     */
    public static class AnswerTextWatcher implements TextWatcher {
        QuestionInfo.Option option;

        public void setOption(QuestionInfo.Option option) {
            this.option = option;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (option != null) {
                option.setContent(s.toString());
            }
        }
    }
}
