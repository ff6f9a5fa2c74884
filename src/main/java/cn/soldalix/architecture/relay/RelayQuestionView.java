/*
 * A vertical list of a question's options that tracks which ones the user taps. setData hands the
 * options to the inner adapter. Each tap toggles the option in selectOptions, replacing any
 * earlier choice unless multi-select is on. The adapter marks a row selected when its option is in
 * that list, and callers read the choice through getSelectOptions.
 */
package cn.soldalix.architecture.relay;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.ListItemDivider;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class RelayQuestionView extends RecyclerView implements BaseQuickAdapter.OnItemClickListener {

    private RelayQuestionAdapter adapter;
    private boolean multiSelect = false;
    /**
     * Holds the chosen options in tap order; getSelectOptions returns this same list, so callers
     * see later taps and can change it.
     */
    public List<QuestionInfo.Option> selectOptions = new ArrayList<>();

    public RelayQuestionView(Context context) {
        this(context,null);
    }

    public RelayQuestionView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The other two constructors chain here, so initView runs exactly once per view.
     */
    public RelayQuestionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        adapter = new RelayQuestionAdapter();
        setLayoutManager(new LinearLayoutManager(getContext()));
        addItemDecoration(new ListItemDivider(getContext(), LinearLayout.VERTICAL));
        adapter.setOnItemClickListener(this);
        setAdapter(adapter);
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public List<QuestionInfo.Option> getSelectOptions() {
        return selectOptions;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        QuestionInfo.Option option = this.adapter.getItem(position);
        // Matching uses contains and remove, so it follows Option equality. With single choice,
        // tapping B after A leaves [B], and tapping B again leaves [].
        if (selectOptions.contains(option)) {
            selectOptions.remove(option);
        }else {
            if (!multiSelect) {
                selectOptions.clear();
            }
            selectOptions.add(option);
        }
        // Redraws every row so the previously chosen row loses its highlight.
        this.adapter.notifyDataSetChanged();
    }

    public void setData(QuestionInfo.Question question) {
        // The selection is not cleared here, so options chosen before a new setData stay in
        // selectOptions.
        adapter.setNewData(question.getOptions());
    }

    public class RelayQuestionAdapter extends BaseQuickAdapter<QuestionInfo.Option, BaseRVHolderWrapper> {
        public RelayQuestionAdapter() {
            super(R.layout.relay_question_item);
        }

        @Override
        protected void convert(BaseRVHolderWrapper helper, QuestionInfo.Option question) {
            helper.setText(R.id.tv, question.getContent());
            // Selection is drawn through the text view's selected state.
            helper.getView(R.id.tv).setSelected(selectOptions.contains(question));
        }
    }

}
