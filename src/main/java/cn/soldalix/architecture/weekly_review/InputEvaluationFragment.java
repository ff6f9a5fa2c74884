/*
 * Edits one student's weekly review as either the teacher's or the parent's text, and hands the
 * review back as JSON. onCreate rebuilds the review from a saved JSON or starts a new one, and
 * stamps it with the student id and name. It decides the mode from the current user's type in the
 * current group. When the review has no items yet, it requests them, and handleResponse stores the
 * first profile's items. onViewCreated loads the field for the mode into the input. The right
 * button writes the trimmed input back to that field, marks the review modified and returns it
 * under "text".
 */
package cn.soldalix.architecture.weekly_review;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CardTypeUtil;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.AppSession;
import cn.soldalix.groups.logic.transport.data.WeeklyReviewResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 一个学生这一期的周评：老师写老师评语，家长写家长评语（身份按当前群组判断，与发布页面相同）。
 * 已评过的（"text" 里的 StudentReview JSON）接着改；确定后把这个学生的 StudentReview 以 JSON 放在
 * "text" 里返回。
 */
@FragmentName("InputEvaluationFragment")
public class InputEvaluationFragment extends BaseFragment {

    /**
     * This stays null when the argument is missing or not a Long, and then no items request is
     * made.
     */
    private Long studentId;
    private String studentName;
    /**
     * This flag picks both which text fills the input and which field the confirmed text is
     * written to.
     */
    private boolean teacherMode;
    /**
     * The other role's text is carried through untouched, so returning the review keeps both
     * texts.
     */
    private WeeklyReviewResp.StudentReview review;
    private EditText inputView;

    /**
     * @param savedReview 这个学生已保存的评语（StudentReview 的 JSON），没有为 null
     */
    public static Intent createIntent(Context context, Long studentId, String name, String period, String startDate,
                                      String endDate, String savedReview, String categoryId) {
        return NormalActivity.createIntent(context, InputEvaluationFragment.class)
                .putExtra("student_id", studentId)
                .putExtra("name", name)
                .putExtra("period", period)
                .putExtra("start_date", startDate)
                .putExtra("end_date", endDate)
                .putExtra("text", savedReview)
                .putExtra("category_id", categoryId);
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.input_evaluation;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty Bundle stands in for missing arguments, so every lookup below yields null
        // instead of failing.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        // createIntent stores the boxed Long, so args.get returns a Long; any other stored type is
        // treated as no student.
        Object id = args.get("student_id");
        studentId = id instanceof Long ? (Long) id : null;
        studentName = args.getString("name");
        String saved = args.getString("text");
        // A saved review wins; a new StudentReview is created only when "text" is empty or parses
        // to null.
        review = StringUtils.isEmpty(saved) ? null : JsonUtils.getGson().fromJson(saved, WeeklyReviewResp.StudentReview.class);
        if (review == null) {
            review = new WeeklyReviewResp.StudentReview();
            // The row's current texts (the caller puts them under these keys).
            review.teacherReview = args.getString("category_type");
            review.parentReview = args.getString("area_name");
        }
        // These are overwritten even on a saved review, so the returned JSON always names the
        // student of this screen.
        review.studentId = studentId;
        review.name = studentName;
        teacherMode = CardTypeUtil.isTeacher(ContentHelper.Members.getUserType(getActivity(),
                AppSession.getCurrentGroupId(), getCurrentUserId(), getCurrentUserId()));
        // Items already present in a saved review are kept and not fetched again.
        if (review.items == null && studentId != null) {
            // the student's review items of the period (request 1340 of one user), sent back with the review
            ensureHandler();
            new DataRequest(getAppContext()).request(String.valueOf(studentId), AppSession.getCurrentGroupId(),
                    args.getString("start_date"), args.getString("end_date"), createResponseListener());
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 1340) {
            super.handleResponse(response);
            return;
        }
        WeeklyReviewResp resp = (WeeklyReviewResp) response.getData();
        // Only the first profile's items are taken. A null response, or no rating or profiles,
        // leaves review.items unchanged.
        if (resp != null && resp.rating != null && resp.rating.profiles != null && !resp.rating.profiles.isEmpty()) {
            review.items = resp.rating.profiles.get(0).items;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.weekly_review_input_title);
        UIAction.setRightTextButton(view, R.string.ok, this);
        // The same empty-Bundle fallback as in onCreate keeps a missing period from failing the
        // format call.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        ((TextView) view.findViewById(R.id.evaluation_subject)).setText(getString(R.string.weekly_review_subject_fmt,
                StringUtils.emptyIfNull(studentName), StringUtils.emptyIfNull(args.getString("period"))));
        inputView = (EditText) view.findViewById(R.id.evaluation_input);
        // For example, in teacher mode a saved teacherReview "Good week" appears in the input; the
        // parent text is not shown.
        inputView.setText(StringUtils.emptyIfNull(teacherMode ? review.teacherReview : review.parentReview));
    }

    @Override
    protected void onRightButtonClick(View v, int id) {
        // Trimming makes whitespace-only input count as empty.
        String text = inputView.getText().toString().trim();
        if (StringUtils.isEmpty(text)) {
            // On empty input the hint goes into the title and nothing is returned, so the screen
            // stays open.
            setTitle(R.string.weekly_review_input_hint);
            return;
        }
        if (teacherMode) {
            review.teacherReview = text;
        } else {
            review.parentReview = text;
        }
        // The flag is set to "1" on every confirmed save, even when the text equals the saved one.
        review.isModified = "1";
        Intent data = new Intent();
        data.putExtra("text", JsonUtils.getGson().toJson(review));
        returnResult(data);
    }
}
