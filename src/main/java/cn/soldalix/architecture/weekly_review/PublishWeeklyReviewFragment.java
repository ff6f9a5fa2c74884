/*
 * Lets a user write weekly reviews for each student in the current group, then submit them all in
 * one message as either published or private. Flow: onActivityCreated requests the review data;
 * handleResponse routes it by request id. A 1340 response fills the student list and counters. A
 * 1338 response picks a period, and applyCategory then requests that period's data. Tapping a
 * student opens InputEvaluationFragment, and its JSON result is kept in studentReviews. The OK
 * menu turns those edits into a Rating JSON and sends it through MessageService as message type
 * "1308".
 */
package cn.soldalix.architecture.weekly_review;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.architecture.comm.CardTypeUtil;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.AppSession;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.WeeklyReviewResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布（班级/家庭）周评
 */
@FragmentName("PublishWeeklyReviewFragment")
public class PublishWeeklyReviewFragment extends BaseListFragment<WeeklyReviewResp.StudentReview> implements OptionPicker.OnOptionSelectedListener {

    /**
     * Edited reviews keyed by studentId, holding only students whose editor returned a result.
     * Editing the same student again replaces the earlier entry, so each student is submitted
     * once. It is cleared when the user switches to another period.
     */
    protected Map<Long, WeeklyReviewResp.StudentReview> studentReviews = new HashMap<>(10);
    private OptionPicker actionMenu;
    /**
     * List row most recently tapped; the editor's result callback writes the new review text back
     * into this object.
     */
    protected WeeklyReviewResp.StudentReview selectedItem;
    protected String categoryId;
    /**
     * startTime/endTime are copied into the submitted Rating, while startDate/endDate are passed
     * to the editor intent; all four are set together in applyCategory.
     */
    protected String startTime;
    protected String endTime;
    protected String startDate;
    protected String endDate;
    /**
     * Decides whether teacherReview/teacherSelected or parentReview/parentSelected fields are read
     * and updated, and which counter grows.
     */
    protected boolean isTeacherMode;

    private LoadingDialog dialog;
    protected TextView periodView;
    protected TextView countView;
    /**
     * Last loaded rating; its counters are incremented locally as students get reviewed, and its
     * isPrivate flag controls whether the save option is offered.
     */
    private WeeklyReviewResp.Rating rating;
    private List<WeeklyReviewResp.StudentReview> profiles;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The load is asynchronous, so isTeacherMode is set below before any response or click can
        // read it.
        loadRatings();
        isTeacherMode = CardTypeUtil.isTeacher(ContentHelper.Members.getUserType(getActivity(),
                AppSession.getCurrentGroupId(), getCurrentUserId(), getCurrentUserId()));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.weekly_review_publish_title);
        initPeriodItem();
        initListView();
        View v = inflateLayout(R.layout.list_section_item);
        // Starts at zero students and zero reviews until a 1340 response fills in real counts.
        countView = UIAction.addTextView(v, getString(R.string.weekly_review_num_hint, 0, 0, 0));

        UIAction.addIconButton(view, R.drawable.ic_ok, this);
    }

    protected void initPeriodItem() {
        View v = inflateLayout(R.layout.pref_item_a);
        // The period row uses id R.id.item with this fragment as click listener, which is how
        // onClick recognises it and opens the period switch dialog.
        periodView = UIAction.addTextItem(v, R.id.item, R.string.smart_terminal_vscreen_periods, this, false);
    }

    @Override
    public void converter(BaseRVHolderWrapper holderWrapper, WeeklyReviewResp.StudentReview item) {
        super.converter(holderWrapper, item);
        holderWrapper.setText(R.id.key, item.name);
        // 宝贝评语
        String remark = getString(R.string.weekly_review_remark_hint,
                getString(StringUtils.isEmpty(item.teacherReview) ? R.string.grow_evaluate_state_wait : R.string.teacher_appraisal_appraisaled),
                getString(StringUtils.isEmpty(item.parentReview) ? R.string.grow_evaluate_state_wait : R.string.teacher_appraisal_appraisaled));
        // The row shows two states, teacher then parent, each "waiting" while that review text is
        // empty and "appraised" otherwise.
        holderWrapper.setText(R.id.value, remark);
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Review data arrived: stop if the rating or its profile list is missing or empty,
            // leaving the list and counts as they were.
            case 1340: {
                dismissLoadingDialog();
                rating = ((WeeklyReviewResp) response.getData()).rating;
                if (rating == null) {
                    return;
                }
                profiles = rating.profiles;
                if (Utility.isEmpty(profiles)) {
                    return;
                }
                // The subclass hook sees the rating before the counters are normalised below.
                onRatingLoaded(rating);
                rating.teacherRatingCount = NumberUtils.toCount(rating.teacherRatingCount);
                rating.parentRatingCount = NumberUtils.toCount(rating.parentRatingCount);
                // Example: 30 profiles, 12 teacher reviews and 5 parent reviews format the hint
                // with 30, 12, 5.
                countView.setText(getString(R.string.weekly_review_num_hint, profiles.size(), rating.teacherRatingCount, rating.parentRatingCount));
                adapter.setNewData(profiles);
                break;
            }
            // Reply to the message sent by submitReview; the screen closes once it arrives.
            case 1026: {
                dismissLoadingDialog();
                closeSelf();
                break;
            }
            // Period list reply: the middle period is chosen and its data requested.
            case 1338: {
                dismissLoadingDialog();
                selectMiddleCategory((CategoryResp.Category) response.getData());
                break;
            }
            default: {
                super.handleResponse(response);
            }
        }
    }

    /**
     * Empty hook a subclass can override to inspect the loaded rating.
     */
    protected void onRatingLoaded(WeeklyReviewResp.Rating rating) {

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        selectedItem = (WeeklyReviewResp.StudentReview) adapter.getItem(position);
        // A previously edited version of this student is sent to the editor as JSON so earlier
        // input is restored; otherwise null is passed.
        WeeklyReviewResp.StudentReview saved = studentReviews.get(selectedItem.studentId);
        String savedReview = null;
        if (saved != null) {
            savedReview = JsonUtils.getGson().toJson(saved);
        }
        Intent i = InputEvaluationFragment.createIntent(getActivity(), selectedItem.studentId, selectedItem.name,
                periodView.getText().toString(), startDate, endDate, savedReview, categoryId);
        // The existing teacher and parent review texts ride along under the extra keys
        // "category_type" and "area_name".
        i.putExtra("category_type", selectedItem.teacherReview);
        i.putExtra("area_name", selectedItem.parentReview);
        // Empty hook a subclass can override to add extras before the editor starts.
        onBeforeEvaluate(i);
        startActivityForResultWithCallback(i, 0x6000, new BaseResponseFragment.ActivityResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                String json = Utility.getIntentText(data);
                // An empty result means the editor returned nothing, so the stored reviews and
                // counts stay unchanged.
                if (StringUtils.isEmpty(json)) {
                    return;
                }
                WeeklyReviewResp.StudentReview review = JsonUtils.getGson().fromJson(json, WeeklyReviewResp.StudentReview.class);
                studentReviews.put(review.studentId, review);
                // Must be read before the review text is overwritten below; otherwise every edit
                // would look like a first review.
                boolean wasReviewed = !StringUtils.isEmpty(isTeacherMode ? selectedItem.teacherReview : selectedItem.parentReview);
                if (isTeacherMode) {
                    selectedItem.teacherReview = review.teacherReview;
                } else {
                    selectedItem.parentReview = review.parentReview;
                }
                PublishWeeklyReviewFragment.this.adapter.notifyDataSetChanged();
                // Only a student's first review raises a counter. Example in teacher mode: an
                // empty teacherReview edited for the first time moves the count from 12 to 13, and
                // editing it again leaves 13.
                if (!wasReviewed && isTeacherMode) {
                    rating.teacherRatingCount++;
                } else if (!wasReviewed) {
                    rating.parentRatingCount++;
                }
                countView.setText(getString(R.string.weekly_review_num_hint, profiles.size(), NumberUtils.toCount(rating.teacherRatingCount), NumberUtils.toCount(rating.parentRatingCount)));
            }
        });
    }

    protected void onBeforeEvaluate(Intent i) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The period row asks for confirmation before switching; every other click, including the
        // OK icon added in onViewCreated, goes to the base class.
        if (id == R.id.item) {
            showSwitchDataDialog();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void showMoreMenu(View anchor, int resId) {
        super.showMoreMenu(anchor, resId);
        // 未输入任何信息之前不允许提交
        if (Utility.isEmpty(studentReviews)) {
            showShortToastResAlt(R.string.weekly_review_empty_hint);
            return;
        }
        // The picker is built only once, so the save entry depends on the rating that was loaded
        // the first time the menu opened.
        if (actionMenu == null) {
            actionMenu = OptionPicker.create(getActivity());
            actionMenu.addItem(2, R.string.publish_resource_menu);
            actionMenu.setListener(this);
            // Save, which sends a private message, is offered only when the loaded rating has
            // isPrivate "1"; publish is always offered.
            if (rating != null && "1".equals(rating.isPrivate)) {
                // 保存
                actionMenu.addItem(1, R.string.save);
            }
        }
        actionMenu.show();
    }

    @Override
    public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem item) {
        // 1:保存  2:发布
        int privateType = item.getId() == 1 ? 1 : 0;
        // Option id 1 (save) maps to private type 1; any other id, namely publish (2), maps to 0.
        submitReview(privateType);
    }

    protected void submitReview(int privateType) {
        showLoadingMessage(R.string.please_wait);
        Message msg = new Message();
        Utility.initMessage(msg);
        msg.setIsPrivate(String.valueOf(privateType));  // 1 私有 or 0 公共
        msg.setGroupId(AppSession.getCurrentGroupId());
        msg.setType("1308"); // 周评消息类型
        // showMoreMenu blocks submitting with no edits, so the message normally carries the built
        // rating JSON.
        if (Utility.isNotEmpty(studentReviews)) {
            WeeklyReviewResp.Rating rating = buildSubmitRating();
            String data = JsonUtils.getGson().toJson(rating);
            msg.setMsgJson(data);
        }
        MessageService.getInstance(getActivity().getApplicationContext())
                .sendMessage(msg, getCurrentUserId(), false, createResponseListener());
    }

    /**
     * Builds a fresh Rating instead of sending stored objects, keeping only the fields the message
     * needs plus the chosen options.
     */
    private WeeklyReviewResp.Rating buildSubmitRating() {
        WeeklyReviewResp.Rating rating = new WeeklyReviewResp.Rating();
        rating.startDate = startTime;
        rating.endDate = endTime;
        List<WeeklyReviewResp.StudentReview> profiles = rating.profiles = new ArrayList<>();
        for (WeeklyReviewResp.StudentReview sr : studentReviews.values()) {
            WeeklyReviewResp.StudentReview p = new WeeklyReviewResp.StudentReview();
            profiles.add(p);
            p.id = sr.id;
            p.studentId = sr.studentId;
            // The parent text wins whenever it is non-empty; otherwise the teacher text is sent.
            p.review = StringUtils.isEmpty(sr.parentReview) ? sr.teacherReview : sr.parentReview;
            p.isModified = "1";
            p.name = sr.name;
            List<WeeklyReviewResp.ReviewOption> datas = p.datas = new ArrayList<>();
            List<WeeklyReviewResp.ReviewItem> items = sr.items;
            // Options are nested as item, then child action, then option. Items with a null id,
            // and actions without children or options, add nothing.
            for (WeeklyReviewResp.ReviewItem item : items) {
                if (item.id == null) {
                    continue;
                }
                List<WeeklyReviewResp.ReviewItem> children = item.children;
                if (Utility.isEmpty(children)) {
                    continue;
                }
                for (WeeklyReviewResp.ReviewItem action : children) {
                    List<WeeklyReviewResp.ReviewOption> options = action.options;
                    if (Utility.isEmpty(options)) {
                        continue;
                    }
                    for (WeeklyReviewResp.ReviewOption subOption : options) {
                        // Only the first option selected for the current mode is taken per action.
                        // Example: if options B and C are both marked, only (action.id, B.id) is
                        // added.
                        if (NumberUtils.isSelected(isTeacherMode ? subOption.teacherSelected : subOption.parentSelected)) {
                            addSelection(datas, action, subOption);
                            break;
                        }
                    }
                }
            }
        }
        return rating;
    }

    /**
     * Each entry pairs the action's id as itemCategoryId with the chosen option's id as
     * optionCategoryId.
     */
    private void addSelection(List<WeeklyReviewResp.ReviewOption> datas, WeeklyReviewResp.ReviewItem action, WeeklyReviewResp.ReviewOption subOption) {
        WeeklyReviewResp.ReviewOption option = new WeeklyReviewResp.ReviewOption();
        option.itemCategoryId = action.id;
        option.optionCategoryId = subOption.id;
        datas.add(option);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the picker so its popup does not outlive the view it was shown over.
        if (actionMenu != null) {
            actionMenu.dismiss();
        }
    }

    protected void loadRatings() {
        showLoadingMessage(R.string.please_wait);
        // The result comes back through handleResponse, which turns off the loading message shown
        // above.
        final DataRequest request = new DataRequest(getActivity());
        request.request(createResponseListener());
    }

    private void selectMiddleCategory(CategoryResp.Category category) {

        List<CategoryResp.Category> categories = category.getDatas();
        if (Utility.isEmpty(categories)) {
            showEmptyView();
            return;
        }
        // The integer size is halved before flooring, so 5 periods give index 2 and 4 periods also
        // give index 2.
        applyCategory(categories.get((int) Math.floor(categories.size() / 2)));
    }

    protected void applyCategory(CategoryResp.Category item) {
        // The data request is sent first; the period fields below are set right away, so later
        // clicks use the new period.
        final DataRequest request = new DataRequest(getAppContext());
        request.request(null, AppSession.getCurrentGroupId(), item.startDate, item.endDate, createResponseListener());
        this.startTime = item.startTime;
        this.endTime = item.endTime;
        this.startDate = item.startDate;
        this.endDate = item.endDate;
        periodView.setText(getString(R.string.scap_asse_type, DateUtils.formatDate(DateUtils.parseDate(item.startDate)),
                DateUtils.formatDate(DateUtils.parseDate(item.endDate))));
    }

    private void showSwitchDataDialog() {
        // The dialog and its listeners are built once and reused on later clicks.
        if (dialog == null) {
            dialog = UIAction.createDialog(getActivity());
            dialog.setMessage(R.string.weekly_review_swith_data_hint);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = SelectReviewTimeFragment.createIntent(getActivity());
                    startActivityForResultWithCallback(i, 0x9002, new BaseResponseFragment.ActivityResultCallback() {
                        @Override
                        public void onResult(int requestCode, int resultCode, Intent data) {
                            String json = Utility.getIntentText(data);
                            if (StringUtils.isEmpty(json)) {
                                return;
                            }
                            CategoryResp.Category category = JsonUtils.getGson().fromJson(json, CategoryResp.Category.class);
                            if (category == null) {
                                return;
                            }
                            // Picking the period already shown changes nothing, so edits made in
                            // it are kept.
                            if (startTime != null && startTime.equals(category.startTime)) {
                                return;
                            }
                            // A different period drops all unsent edits before its data loads.
                            studentReviews.clear();
                            applyCategory(category);
                        }
                    });
                }
            });
        }
        dialog.show();
    }
}
