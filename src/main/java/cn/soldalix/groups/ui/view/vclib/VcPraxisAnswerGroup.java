/*
 * Lists answer items in a flow layout with 4 dp spacing, each row passing its data to a
 * VcPraxisAnswerView. setAnswers stores the question type, derives the index the layout manager
 * must keep from the first challenger team, and replaces the adapter data. Button taps and row
 * taps become numeric action codes, passed with the item to the AnswerActionListener.
 */
package cn.soldalix.groups.ui.view.vclib;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.PraxisResponse;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.view.NestedRecyclerView;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.SpacingItemDecoration;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.Collection;
import java.util.List;

public class VcPraxisAnswerGroup extends NestedRecyclerView implements
        BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    private PraxisAnswerAdapter answerAdapter;

    /**
     * Read when each row binds, so a change shows only after rows rebind, for example through
     * refreshAnswers.
     */
    private boolean showResult;

    AnswerActionListener listener;

    private VcGroupAnswerLayoutManager layoutManager;

    private String praxisType;

    public VcPraxisAnswerGroup(Context context) {
        this(context, null);
    }

    public VcPraxisAnswerGroup(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VcPraxisAnswerGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        layoutManager = new VcGroupAnswerLayoutManager();
        setLayoutManager(layoutManager);
        final int decoration = KeyboardUtils.dpToPx(getContext(), 4.0F);
        addItemDecoration(new SpacingItemDecoration(decoration));

        answerAdapter = new PraxisAnswerAdapter();
        answerAdapter.setOnItemChildClickListener(this);
        answerAdapter.setOnItemClickListener(this);
        setAdapter(answerAdapter);
    }

    public void refreshAnswers(){
        answerAdapter.notifyDataSetChanged();
    }

    public void setAnswers(List<PraxisResponse.PraxisAnswerItem> answers, String praxisType) {
        this.praxisType = praxisType;
        if (null == answerAdapter) {
            return;
        }
        if (Utility.isNotEmpty((Collection<?>) answers)) {
            for (PraxisResponse.PraxisAnswerItem answer : answers) {
                // The first team whose challengerTeam equals CHALLENGER sets the highlight index
                // to its member count plus one (3 members give 4), or 1 when members is null. If
                // no answer matches, the index from an earlier call stays.
                if (answer.isTeam() && Constants.ChallengeTeam.CHALLENGER.equals(answer.challengerTeam)) {
                    List<PraxisResponse.PraxisAnswerItem> children = answer.getMembers();
                    int position = 1;
                    if (null != children) {
                        position = children.size() + 1;
                    }
                    layoutManager.setHighlightIndex(position);
                    break;
                }
            }
        }
        answerAdapter.setNewData(answers);
    }

    public void setShowResult(boolean showResult) {
        this.showResult = showResult;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (listener == null) {
            return;
        }
        int id = view.getId();
        PraxisResponse.PraxisAnswerItem item = answerAdapter.getItem(position);
        boolean isTeam = item.isTeam();
        // The open button gives 3 for a team and 2 otherwise, the evaluate button 1 and 0; any
        // other child id reaches the listener as -1.
        int action = -1;
        if (R.id.open_btn == id) {
            action = isTeam ? 3 : 2;
        } else if (R.id.evaluate_btn == id) {
            action = isTeam ? 1 : 0;
        }
        listener.onAnswerAction(action, item);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        PraxisResponse.PraxisAnswerItem item = answerAdapter.getItem(position);
        boolean isTeam = item.isTeam();
        // Row taps report code 4 for non-team items only; taps on team rows are dropped.
        if (!isTeam && listener != null) {
            listener.onAnswerAction(4, item);
        }
    }

    public void setEventListener(AnswerActionListener listener) {
        this.listener = listener;
    }

    public class PraxisAnswerAdapter extends BaseQuickAdapter<PraxisResponse.PraxisAnswerItem, BaseRVHolderWrapper> {

        public PraxisAnswerAdapter() {
            super(R.layout.item_vc_lib_praxis_answer);
        }

        @Override
        protected void convert(BaseRVHolderWrapper helper, PraxisResponse.PraxisAnswerItem item) {
            VcPraxisAnswerView praxisAnswerView = helper.getView(R.id.answer_view);
            praxisAnswerView.setAnswerData(item, showResult, praxisType);
            // Both buttons are registered on every bind so their clicks reach onItemChildClick.
            helper.addOnClickListener(R.id.open_btn);
            helper.addOnClickListener(R.id.evaluate_btn);
        }
    }

    public interface AnswerActionListener {
        void onAnswerAction(int action, PraxisResponse.PraxisAnswerItem item);
    }
}
