/*
 * Creates the list adapter and sends request 4355 for the message and member named in the
 * arguments as soon as the view exists. dispatchResponse turns each returned question into one
 * formatted line and replaces the list's contents; replies with any other request id are ignored.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupRequest;
import cn.soldalix.groups.logic.transport.data.DictationItem;
import cn.soldalix.groups.logic.transport.data.PraxisListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

/**
 * A member's answers to a practice (NormalActivity.createUserAnswerIntent, from a ranked member's row of
 * PraxisRankFragment: msg_id, the member's user_id and name): each question with the member's answer, the right
 * answer and whether it was right (request 4355).
 */
@FragmentName("UserAnswerFragment")
public class UserAnswerFragment extends BaseFragment {

    private ArrayAdapter<String> adapter;

    @Override
    protected int popBackStackSelf() {
        return R.layout.read_members;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        UIAction.setTitle(this, getString(R.string.user_answer_title_fmt, args.getString("name")));
        // Each line is a plain string placed in the name view of the row layout.
        adapter = new ArrayAdapter<>(getActivity(), R.layout.read_members_item, R.id.name);
        ((ListView) view.findViewById(R.id.list)).setAdapter(adapter);
        ensureHandler();
        new GroupRequest(getAppContext()).requestUserAnswers(args.getString("msg_id"), args.getString("user_id"),
                createResponseListener());
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Other replies are dropped without passing them to the base handler.
        if (response.getRequestInfo().getRequestId() != 4355) {
            return;
        }
        PraxisListResp resp = (PraxisListResp) response.getData();
        // A reply without a question list is reported as an error, the same as a failed code.
        if (resp == null || resp.getCode() != 1 || resp.getQuestions() == null) {
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }
        // The list is cleared first so a repeated reply replaces the lines rather than adding to
        // them.
        adapter.clear();
        for (DictationItem q : resp.getQuestions()) {
            // The number is the count so far plus one, so the first question is 1 and the second
            // 2; a question counts as right only when its result is exactly "1", and any other
            // value, null included, shows as wrong.
            adapter.add(getString(R.string.user_answer_item_fmt, adapter.getCount() + 1, q.getContent(), q.getAnswer(),
                    q.getRightAnswer(), getString("1".equals(q.getCorrectResult()) ? R.string.user_answer_right : R.string.user_answer_wrong)));
        }
        adapter.notifyDataSetChanged();
    }
}
