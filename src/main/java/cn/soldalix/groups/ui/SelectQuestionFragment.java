/*
 * Lets the user build a list of questions in a ListView. The current questions fill the list, and
 * below them each category requested through DataRequest becomes a footer row. Tapping a category
 * opens the matching question screen for a new question (request code 1). Tapping an existing
 * question opens that screen with the question's JSON (request code 2), and onActivityResult then
 * appends or replaces the returned question. The starting list arrives as JSON under the text key,
 * and the confirm button returns the edited list as JSON under the same key. QuestionAdapter picks
 * a row layout from each question's type and uses ScoreGridAdapter to draw numbered cells for type
 * 5.
 */
package cn.soldalix.groups.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.ui.view.QuestionnaireMediaView;
import cn.soldalix.groups.ui.view.QuestionnaireOptionView;
import cn.soldalix.groups.ui.view.membergrid.FlaggedMemberProvider;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

@FragmentName("SelectQuestionFragment")
public class SelectQuestionFragment extends BaseResponseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView listView;

    private QuestionAdapter adapter;

    /**
     * Current question list, shared with the adapter through setItems. It stays null until it is
     * parsed from the arguments or until the first returned question creates it.
     */
    private ArrayList<QuestionInfo.Question> questions;

    private List<CategoryResp.Category> categories;

    /**
     * Index of the question being edited. onItemClick sets it, and it is reset to -1 once the
     * replacement arrives; -1 means no edit is pending.
     */
    private int selectedIndex = - 1;

    /**
     * The given JSON goes under text, the same key that onCreate reads and popBackStackSelf writes
     * back.
     */
    public static Intent createIntent(Context context, String fromJson) {
        Intent intent = NormalActivity.createFragmentIntent(context, SelectQuestionFragment.class);
        intent.putExtra("text", fromJson);
        return intent;
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater
                                             inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Replies that arrive after detachment are ignored, because bindCategories inflates rows
        // into the list view.
        if (! isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 1280: {
                CategoryResp categoryResp = (CategoryResp) response.getData();
                // A null reply or a code other than 1 is reported and nothing is bound. An empty
                // category list binds nothing either, so no adapter is set on the list.
                if (categoryResp == null || categoryResp.getCode() != 1) {
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                    return;
                }
                categories = categoryResp.getCategories();
                if (categories != null && ! categories.isEmpty()) {
                    bindCategories(categories);
                }
                break;
            }
            default:
                super.dispatchResponse(response);
                break;
        }
    }

    /**
     * Each category becomes a footer row tagged with its Category, which onItemClick reads back
     * when a row below the questions is tapped.
     */
    private void bindCategories(List<CategoryResp.Category> categories) {
        if (Utility.isNotEmpty(categories)) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (CategoryResp.Category category : categories) {
                View v = inflater.inflate(R.layout.pref_item_key_a, listView, false);
                v.setTag(category);
                UIAction.setItemKey(v, category.getName());
                listView.addFooterView(v);
            }
        }

        // The adapter is set only on the first bind, after the footers are added; later calls
        // still add footers but keep the same adapter.
        if (listView.getAdapter() == null) {
            adapter.setCategories(categories);
            adapter.setItems(questions);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Categories are requested once the activity exists, with this fragment as the listener,
        // so the reply reaches dispatchResponse.
        beforeRequest();
        DataRequest r = new DataRequest(getActivity());
        r.requestCategories(getUserId(), 0L, "173", true, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (! isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Both codes carry the edited question as JSON under text; missing, empty or
            // unparsable data leaves the list unchanged.
            case 1:
            case 2: {
                if (data == null) {
                    return;
                }
                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    return;
                }
                QuestionInfo.Question question = QuestionInfo.Question.fromJson(json);
                if (question == null) {
                    return;
                }
                // The first returned question creates the list and hands it to the adapter when
                // none came in the arguments.
                if (questions == null) {
                    questions = new ArrayList<QuestionInfo.Question>();
                    adapter.setItems(questions);
                }
                // Code 1 appends. Code 2 replaces the question at selectedIndex: editing the third
                // row sets selectedIndex to 2 in onItemClick, the result replaces questions[2],
                // and the index is then cleared. A code 2 result with no index recorded is
                // dropped.
                if (requestCode == 1) {
                    questions.add(question);
                } else if (selectedIndex != - 1) {
                    questions.set(selectedIndex, question);
                    selectedIndex = - 1;
                }
                adapter.notifyDataSetChanged();
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void popBackStackSelf() {
        // An empty or null list returns a null text extra rather than an empty JSON array.
        String text = null;
        if (Utility.isNotEmpty(questions)) {
            text = JsonUtils.getGson().toJson(questions);
        }

        Intent intent = new Intent();
        intent.putExtra("text", text);
        finishWithResult(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The confirm button returns the list through finishWithResult; the back button calls
            // goBack and sets no result here.
            case R.id.title_right_img_btn:
                popBackStackSelf();
                break;
            case R.id.title_left_img_btn:
                goBack();
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            String json = b.getString("text");
            if (StringUtils.isNotEmpty(json)) {
                // The cast assumes parseList returns an ArrayList for this JSON.
                questions = (ArrayList<QuestionInfo.Question>) Utility.parseList(json, QuestionInfo.Question.class);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String json = null;
        String type = "";
        String title = null;
        int requestCode = 1;
        // Positions below questions.size() are question rows, and anything at or past it is a
        // category footer; with 3 questions, position 4 is the second footer. When questions is
        // null, every position is a footer.
        if (questions != null && position < questions.size()) {
            selectedIndex = position;
            QuestionInfo.Question question = adapter.getItem(position);
            type = question.getType();
            json = question.toJson();
            title = question.getTitle();
            // Editing an existing question passes its JSON and request code 2, while a new
            // question keeps json null and code 1.
            requestCode = 2;
        } else {
            CategoryResp.Category category = (CategoryResp.Category) view.getTag();
            // Footer rows carry the Category that bindCategories set as their tag, and its value
            // picks the screen.
            type = category.getValue();
            title = category.getName();
        }

        Intent intent;
        // Types 1 and 2 share one screen and pass the type along, and type 11 also gets the title.
        // Any other type shows a toast and starts nothing.
        switch (type) {
            case "1":
                intent = NormalActivity.createChoiceQuestionIntent(getActivity(), "1", json);
                break;
            case "2":
                intent = NormalActivity.createChoiceQuestionIntent(getActivity(), "2", json);
                break;
            case "3":
                intent = NormalActivity.createEssayQuestionIntent(getActivity(), json);
                break;
            case "11":
                intent = NormalActivity.createCompletionQuestionIntent(getActivity(), json, title, 20);
                break;
            case "4":
                intent = NormalActivity.createStarQuestionIntent(getActivity(), json);
                break;
            case "5":
                intent = NormalActivity.createScoreQuestionIntent(getActivity(), json);
                break;
            default:
                showToast(R.string.publish_unsupported_temporary);
                return;
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitle(this, R.string.publish_enter_question);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        view.findViewById(R.id.empty_view);

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        // The adapter is created here but attached to the list only in bindCategories.
        adapter = new QuestionAdapter(getActivity());
    }

    /**
     * Grid provider whose cells are numbered 1 to itemCount, while getItem returns the position
     * itself; with itemCount 5 the cells read 1, 2, 3, 4, 5.
     */
    private static class ScoreGridAdapter extends FlaggedMemberProvider {

        int itemCount;

        public ScoreGridAdapter(int itemCount) {
            this.itemCount = itemCount;
        }

        @Override
        public View createItemView(View initView, LayoutInflater inflater, ViewGroup parent, int position) {
            View view = initView;
            ScoreHolder holder;

            // A new view stores its holder in the tag, and a recycled view reuses that holder, so
            // only the text is updated.
            if (view == null) {
                view = inflater.inflate(R.layout.score_item, parent, false);
                holder = new ScoreHolder();
                holder.scoreText = (TextView) view.findViewById(R.id.score_text);
                view.setTag(holder);
            } else {
                holder = (ScoreHolder) view.getTag();
            }

            holder.scoreText.setText(String.valueOf(position + 1));

            return view;
        }

        @Override
        public int getCount() {
            return itemCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        private class ScoreHolder {

            TextView scoreText;
        }
    }

    /**
     * Rows use three layouts picked from the question type: choice types 1 and 2 also show
     * options, types 3, 4 and 11 show the media view only, and type 5 adds a score grid.
     */
    public static class QuestionAdapter extends BaseListAdapter<QuestionInfo.Question> {

        private List<CategoryResp.Category> categories;

        public QuestionAdapter(Context context) {
            super(context);
        }

        public static class EssayHolder {
            QuestionnaireMediaView mediaView;
        }

        public static class SingleChoiceHolder extends EssayHolder {
            QuestionnaireOptionView optionView;
        }

        public static class GridItemHolder extends EssayHolder {
            MemberGridExtGridView gridView;
        }

        /**
         * Shared by all three layouts, because every holder extends EssayHolder and so has a
         * mediaView.
         */
        private void bindItem(QuestionInfo.Question question, EssayHolder holder, int position) {
            holder.mediaView.setQuestion(question, position);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            QuestionInfo.Question item = getItem(position);
            // The view type is the question type itself, and ListView passes back only a
            // convertView made for the same view type, so the tag cast matches the holder that
            // this case creates.
            switch (String.valueOf(getItemViewType(position))) {
                case "1":
                case "2": {
                    SingleChoiceHolder holder;
                    View view = convertView;
                    if (view == null) {
                        view = getInflater().inflate(R.layout.questionnaire_single_item, parent, false);
                        holder = new SingleChoiceHolder();
                        holder.mediaView = (QuestionnaireMediaView) view.findViewById(R.id.questionnaire_media_view);
                        holder.optionView = (QuestionnaireOptionView) view.findViewById(R.id.options_view);
                        view.setTag(holder);
                    } else {
                        holder = (SingleChoiceHolder) view.getTag();
                    }
                    // The one-based position is passed, so the first question gets 1.
                    bindItem(item, holder, position + 1);
                    holder.optionView.setOptionInfos(item.getOptions());
                    return view;
                }
                case "3":
                case "4":
                case "11": {
                    EssayHolder holder;
                    View view = convertView;
                    if (view == null) {
                        view = getInflater().inflate(R.layout.questionnaire_essay_item, parent, false);
                        holder = new EssayHolder();
                        holder.mediaView = (QuestionnaireMediaView) view.findViewById(R.id.questionnaire_media_view);
                        view.setTag(holder);
                    } else {
                        holder = (EssayHolder) view.getTag();
                    }
                    bindItem(item, holder, position + 1);
                    return view;
                }
                case "5": {
                    GridItemHolder holder;
                    View view = convertView;
                    if (view == null) {
                        holder = new GridItemHolder();
                        view = getInflater().inflate(R.layout.questionnaire_score_item, parent, false);
                        holder.mediaView = (QuestionnaireMediaView) view.findViewById(R.id.questionnaire_media_view);
                        holder.gridView = (MemberGridExtGridView) view.findViewById(R.id.grid);
                        holder.gridView.setInScrollContainer(true);
                        view.setTag(holder);
                    } else {
                        holder = (GridItemHolder) view.getTag();
                    }
                    bindItem(item, holder, position + 1);
                    List<QuestionInfo.Option> options = item.getOptions();
                    // The grid is hidden explicitly because a recycled view may have shown a grid
                    // for an earlier question.
                    if ( options == null || options.isEmpty()) {
                        holder.gridView.setVisibility(View.GONE);
                    } else {
                        holder.gridView.setVisibility(View.VISIBLE);
                        // The grid size comes from the first option's start value, so a start
                        // value of 10 gives cells 1 to 10. A new provider is built on every bind,
                        // so a recycled grid shows the current question's count.
                        int size = options.get(0).getStartValue();
                        ScoreGridAdapter adapter = new ScoreGridAdapter(size);
                        holder.gridView.setMembers(adapter);
                        holder.gridView.refresh();
                    }
                    return view;
                }
            }

            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // The count must exceed the highest question type shown, which is 11.
            return categories == null ? 0 : Math.max(categories.size(), 12);
        }

        public void setCategories(List<CategoryResp.Category> categories) {
            this.categories = categories;
        }

        @Override
        public int getItemViewType(int position) {
            QuestionInfo.Question question = getItem(position);
            // Integer.parseInt throws on a non-numeric type; a type of "11" gives view type 11.
            int type = Integer.parseInt(question.getType());
            return type;
        }
    }

}
