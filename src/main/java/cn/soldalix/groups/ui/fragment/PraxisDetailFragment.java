/*
 * Shows the analysis of one practice item and lets the caller flip its selection. onCreate reads
 * the question id, selection flag, position and fallback JSON text from the arguments, and
 * onViewCreated finds the views and inflates three ViewStubs. onActivityCreated then depends on
 * both of those steps. It prefers the stored answer record for this question and user over the
 * text argument, parses the JSON into a DictationItem and binds it to the PraxisView in analysis
 * mode. It shows or hides the right-answer, match, sort, image and answer sections according to
 * the item's type string. The title's right button returns the question id with the negated
 * selection flag.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.DictationItem;
import cn.soldalix.groups.logic.transport.data.PraxisAnswer;
import cn.soldalix.groups.ui.adapter.PraxisSortAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.PraxisSingleImageView;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.ui.view.praxismatch.PraxisMatchView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@FragmentName("PraxisDetailFragment")
public class PraxisDetailFragment extends BaseResponseFragment implements View.OnClickListener {

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState) {
        // Passing container with attachToRoot false gives the layout its parameters but leaves
        // attaching the view to the caller.
        return inflater.inflate(R.layout.praxis_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Context context = getActivity();
        // The lookup is keyed by both the question id and the current user, so each user sees only
        // their own stored answer.
        ContentHelper.AnswerRecord praxisAnswer = ContentHelper.AnswerRecord.query(context, questionId, getCurrentUserId());
        // The fragment closes only when there is neither a stored record nor a text argument to
        // fall back on.
        if (praxisAnswer == null) {
            if (StringUtils.isEmpty(text)) {
                closeSelf();
                return;
            }
        }
        // A record whose JSON is empty still falls back to the text argument; if that is empty
        // too, the method returns with nothing bound but leaves the fragment open.
        String answerText = null;
        if (praxisAnswer != null) {
            answerText = praxisAnswer.getJson();
        }

        if (StringUtils.isEmpty(answerText)) {
            if (StringUtils.isEmpty(text)) {
                return;
            }
            answerText = text;
        }
        // If parsing fails, the method returns before any view is bound, and praxis stays null,
        // which makes the select button do nothing.
        praxis = DictationItem.fromJson(answerText);
        if (praxis == null) {
            return;
        }

        String praxisType = praxis.getType();

        praxisView.setAnalysis(true);
        // The position comes from the arguments and is -1 when none was given.
        praxisView.bindPraxis(position, praxis, false, false, false, null, null, null, -1);

        // The whole right-answer block is hidden only when there is no right answer and the type
        // is none of "13", "16" or "17". For example, type "16" with an empty right answer still
        // enters the else branch so that the match view can show.
        if (StringUtils.isEmpty(praxis.getRightAnswer()) && !"13".equals(praxisType) && !"16".equals(praxisType) && !"17".equals(praxisType)) {
            rightAnswerView.setVisibility(View.GONE);
        } else {
            // This sets VISIBLE explicitly only for an empty right answer or one of the three
            // types; a non-empty right answer for any other type keeps whatever visibility the
            // block already has.
            if (StringUtils.isEmpty(praxis.getRightAnswer()) || "13".equals(praxisType) || "16".equals(praxisType) || "17".equals(praxisType)) {
                rightAnswerView.setVisibility(View.VISIBLE);
            }

            if (StringUtils.isEmpty(praxis.getRightAnswer())) {
                rightAnswer.setVisibility(View.GONE);
            } else {
                rightAnswer.setVisibility(View.VISIBLE);
                Utility.loadHtml(rightAnswer, praxis.getRightAnswer(), Constants.PRAXIS_CLASS_PATH);
            }
            // Each optional view is null-checked because its ViewStub may be absent from the
            // layout.
            if ("16".equals(praxisType)) {
                if (matchView != null) {
                    if (praxis != null) {
                        matchView.setAnalysis(true);
                        matchView.setVisibility(View.VISIBLE);
                        matchView.bind(praxis, String.valueOf(praxis.getId()));
                    } else {
                        matchView.setVisibility(View.GONE);
                    }
                }
            } else if (matchView != null) {
                matchView.setVisibility(View.GONE);
            }

            if ("17".equals(praxisType)) {
                if (textSortView != null) {
                    // Sorting works in place on the item's own option list, so the adapter and the
                    // item share the reordered list.
                    List<PraxisAnswer> options = praxis.getOptions();
                    if (options != null && !options.isEmpty()) {
                        textSortView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        Collections.sort(options, new OptionComparator());
                        // The adapter is created only once per fragment instance and reused on
                        // later binds.
                        if (textSortAdapter == null) {
                            textSortAdapter = new PraxisSortAdapter(options);
                        }
                        textSortView.setAdapter(textSortAdapter);
                    }
                }
            } else if (textSortView != null) {
                textSortView.setVisibility(View.GONE);
            }

            if ("13".equals(praxisType)) {
                if (singleImageView != null) {
                    // For type "13", the image view is shown only when the item carries an image
                    // URL.
                    if (!StringUtils.isEmpty(praxis.getImageUrl())) {
                        singleImageView.setVisibility(View.VISIBLE);
                        singleImageView.bind(praxis, null, true, true);
                    } else {
                        singleImageView.setVisibility(View.GONE);
                    }
                }
            } else {
                if (singleImageView != null) {
                    singleImageView.setVisibility(View.GONE);
                }
            }
        }

        // The answer section shows the item's answer HTML and is hidden when that answer is empty.
        if (StringUtils.isEmpty(praxis.getAnswer())) {
            answerView.setVisibility(View.GONE);
        } else {
            answerView.setVisibility(View.VISIBLE);
            Utility.loadHtml(answerWebView, praxis.getAnswer(), Constants.PRAXIS_CLASS_PATH);
        }

        // Type "12" gets a different label above the answer than every other type.
        if ("12".equals(praxisType)) {
            answerTip.setText(R.string.praxis_right_answer_text);
        } else {
            answerTip.setText(R.string.praxis_right_answer);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn) {
            if (praxis == null) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("question_id", String.valueOf(praxis.getId()));
            // The result carries the negated flag, so the caller receives the state the user is
            // asking for rather than the current one.
            intent.putExtra("is_selected", !selected);
            returnResult(intent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle.
        questionId = args.getString("question_id");
        selected = args.getBoolean("is_selected", false);
        position = args.getInt("position", -1);
        text = args.getString("text");
        if (StringUtils.isEmpty(questionId)) {
            closeSelf();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (praxisView != null) {
            // The PraxisView is released when the view hierarchy goes away, and the field keeps
            // pointing at it until the next onViewCreated.
            praxisView.release();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.praxis_answer_title);
        UIAction.setTitleLeftImageButton(view, R.drawable.ic_back, this);
        // The select/unselect button is added only when a position was supplied; its label
        // reflects the current selection.
        if (position != -1) {
            UIAction.setTitleRightButton(view, !selected ? R.string.praxis_select : R.string.praxis_un_select, this);
        }
        praxisView = (PraxisView) view.findViewById(R.id.praxis_view);
        UIAction.setBackgroundResource(praxisView, R.drawable.bg_pref_item_divider_none);

        rightAnswerView = view.findViewById(R.id.right_answer_view);
        answerView = view.findViewById(R.id.answer_view);
        rightAnswer = (MGWebView) view.findViewById(R.id.right_answer);
        answerWebView = (MGWebView) view.findViewById(R.id.answer_web_view);
        answerTip = (TextView) view.findViewById(R.id.answer_tip);
        singleImageStub = (ViewStub) view.findViewById(R.id.single_image_stub);
        // The null checks ensure each stub is inflated at most once, because a ViewStub can be
        // inflated only once.
        if (singleImageView == null && singleImageStub != null) {
            singleImageView = (PraxisSingleImageView) singleImageStub.inflate();
        }
        matchViewStub = (ViewStub) view.findViewById(R.id.match_view_stub);
        if (matchView == null && matchViewStub != null) {
            // The match stub inflates a wrapper layout, so the PraxisMatchView is looked up inside
            // it rather than cast directly.
            View matchParent = matchViewStub.inflate();
            matchView = (PraxisMatchView) matchParent.findViewById(R.id.match_view);
        }
        textSortViewStub = (ViewStub) view.findViewById(R.id.text_sort_view_stub);
        if (textSortView == null && textSortViewStub != null) {
            View sortParent = textSortViewStub.inflate();
            textSortView = (RecyclerView) sortParent.findViewById(R.id.text_sort_view);
        }
    }

    private String questionId;

    /**
     * This is -1 when no position argument was given, which suppresses the select button.
     */
    private int position;

    private String text;

    /**
     * Holds the selection state the caller passed in; it is never changed locally, only negated
     * into the result.
     */
    private boolean selected;

    private PraxisSortAdapter textSortAdapter;

    private PraxisView praxisView;

    private View rightAnswerView;
    private View answerView;
    private MGWebView rightAnswer;
    private MGWebView answerWebView;
    private TextView answerTip;

    private PraxisSingleImageView singleImageView;
    private RecyclerView textSortView;
    private PraxisMatchView matchView;

    private ViewStub singleImageStub;
    private ViewStub textSortViewStub;
    private ViewStub matchViewStub;

    /**
     * The parsed item, or null until onActivityCreated parses it successfully.
     */
    private DictationItem praxis;

    /**
     * Orders sort options by their order value. A pair in which either value is null compares as
     * equal, and because Collections.sort is stable, such items keep their relative list
     * positions. Example: orders 3, 1, 2 become 1, 2, 3.
     */
    private class OptionComparator implements Comparator<PraxisAnswer> {
        @Override
        public int compare(PraxisAnswer lhs, PraxisAnswer rhs) {
            return lhs.getOrder() == null || rhs.getOrder() == null ? 0 : lhs.getOrder().compareTo(rhs.getOrder());
        }
    }
}
