/*
 * Collects one score per group member for a single message and submits them as one grade request.
 * onCreate reads the message id, group number and fromVc flag from the arguments.
 * onActivityCreated restores the saved grade type, shows cached categories and members, and then
 * starts the network loads. handleResponse routes each reply by request id: member lists grow
 * items, category lists set the default option, score-type metadata sets gradeType and
 * selectedCategory, and a submit reply closes the page. Grade type decides how a row is edited:
 * "1" through a category picker, "2" through a star dialog, and "0" not at all.
 */
package app.homework.grade;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ext.api.request.ClassRequest;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.GroupSettings;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.ScoreDataLoader;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.GradeSubmitReq;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.fragment.BaseListFragment3;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ConditionChecker;
import cn.soldalix.groups.utils.SoftHideKeyBoardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.ScoreCalculator;
import app.homework.grade.adapter.GradeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the picker listener to receive per-member category choices, and ConditionChecker so
 * check can decide whether a leave-confirm dialog is shown.
 */
@FragmentName("PublishHomeWorkGradeFragment")
public class PublishHomeWorkGradeFragment extends BaseListFragment3
        implements OptionPicker.OnOptionSelectedListener, ConditionChecker {

    /**
     * Comes from the arguments and is parsed with Long.parseLong when a request is built, so it
     * has to be numeric; an empty value makes onCreate press back.
     */
    protected String msgId;
    /**
     * Passed to sendGrades and used by loadScoreList to look up the group id.
     */
    protected String groupNumber;
    /**
     * Built only from the score-type metadata in handleResponse; its id becomes the request-level
     * category id. While it is null, submitting, check and loadGradeOptions all return early.
     */
    protected CategoryResp.Category selectedCategory;
    /**
     * Grade options used for type "1"; the first entry also becomes defaultCategory.
     */
    protected List<CategoryResp.Category> categories;
    /**
     * The row last tapped, which the picker and the rating dialog both write into.
     */
    protected GradeSubmitReq.GradeItem selectedItem;
    /**
     * One entry per member, built by mergeGroupRelations and handed to the adapter, so edits here
     * show after notifyDataSetChanged.
     */
    protected List<GradeSubmitReq.GradeItem> items;
    /**
     * Leave-confirm dialog created by check; onDestroyView dismisses it.
     */
    protected LoadingDialog submitDialog;
    /**
     * Built once by showRatingDialog and reused; onDestroyView dismisses it and sets it to null.
     */
    private Dialog ratingDialog;
    private RatingBar ratingBar;
    protected OptionPicker picker;
    /**
     * Compared with "0", "1" and "2": "1" uses category options, "2" uses stars, "0" ignores row
     * taps; both "0" and "2" get a default score of "100".
     */
    private String gradeType;
    /**
     * Value id from the score-type metadata; it is sent as parentId for grade options and parsed
     * into selectedCategory's id.
     */
    private String scoreTypeId;
    protected GradeAdapter adapter;
    /**
     * First category received; in type "1" its id, name and value are copied into every item.
     */
    private CategoryResp.Category defaultCategory;
    /**
     * When true, a successful submit broadcasts and finishes with a result instead of calling
     * finishPage, and sendGrades receives its negation.
     */
    protected boolean fromVc;
    /**
     * Reused by showConfirmDialog so repeated submits do not stack dialogs.
     */
    protected LoadingDialog confirmDialog;

    /**
     * Lazy so onViewCreated, setGradeType and mergeGroupRelations all share one instance,
     * whichever of them runs first.
     */
    private GradeAdapter getGradeAdapter() {
        if (null == adapter) {
            adapter = new GradeAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * Only type "1" uses categories. This reads a cached category response, without any network
     * call, and applies it only when its code is 1. Fresh options come from loadGradeOptions.
     */
    private void loadCategories() {
        if (StringUtils.isEmpty(this.gradeType) || !this.gradeType.equals("1")) {
            return;
        }

        Context context = getActivity();
        String requestInfo = DataRequest.buildCacheKey(getUserId(), null, null, "34", null, null, null, getRequestType());
        CategoryResp response = Utility.loadCachedResponse(context, this.getUserId(), requestInfo,
                CategoryResp.class);
        if (response != null && response.getCode() == 1) {
            this.setCategories(response.getCategories());
        }
    }

    /**
     * 检测各项值并进行提交
     */
    private void checkAndSubmit() {
        // No members means nothing to check or submit.
        if (this.items == null || this.items.isEmpty()) {
            return;
        }

        // Example: scores "100", null, null give a count of 2, so the user is asked about two
        // unscored members instead of the page submitting.
        int emptyScoreCount = 0; // 没有评分项目的数量
        for (GradeSubmitReq.GradeItem item : this.items) {
            if (item.getScore() == null) {
                ++emptyScoreCount;
            }
        }

        // 每个学生都有了评分
        if (emptyScoreCount == 0) {
            this.submitGrades();
            return;
        }

        // 提示有学生没有评分
        this.showConfirmDialog(emptyScoreCount);
    }

    /**
     * 提交评分
     */
    private void submitGrades() {
        // Guards are repeated because the confirm dialog's OK button calls this directly.
        if (this.items == null || this.items.isEmpty()) {
            return;
        }

        if (selectedCategory == null) {
            return;
        }

        // Each member is copied into a fresh item carrying only the user id and the score, so
        // names and category fields on the list items are not sent. An unscored member is sent as
        // "0".
        List<GradeSubmitReq.GradeItem> items = new ArrayList<GradeSubmitReq.GradeItem>();
        for (GradeSubmitReq.GradeItem item : this.items) {
            GradeSubmitReq.GradeItem gradeItem = new GradeSubmitReq.GradeItem();
            gradeItem.setUserId(item.getUserId());
            // The cast gives the null a type so the call resolves to a Long parameter. Per-item
            // category is empty here; the request-level category id carries it.
            gradeItem.setCategoryId((Long) null);
            gradeItem.setScore(null != item.getScore() ? item.getScore() : "0");
            items.add(gradeItem);
        }

        GradeSubmitReq t = new GradeSubmitReq();
        // Throws NumberFormatException if msgId is not numeric.
        t.setMsgId(Long.parseLong(this.msgId));
        t.setCategoryId(selectedCategory.getId());

        this.setSubmitItems(t, items);

        prepareRequest();
        showProgressDialog(R.string.submitting_data, false);
        // The reply comes back through handleResponse, where success leaves the page and failure
        // shows the error.
        this.sendSubmitRequest(t);
    }

    /**
     * 获取群组详情
     */
    public void loadGroupDetail() {
        // Uses the cached group response keyed by user and msgId. Unlike the network path, no code
        // check is made before merging.
        Context context = getActivity();
        String requestInfo = ClassRequest.buildCacheKey(getUserId(), msgId);
        GroupResp response = Utility.loadCachedResponse(context, this.getUserId(), requestInfo,
                GroupResp.class);
        if (response != null) {
            this.mergeGroupRelations(response.getRelationInfos());
        }
    }

    /**
     * 展示评分对话框
     */
    public void showRatingDialog() {
        // The dialog is built and wired only once; both buttons go to onClick.
        if (ratingDialog == null) {
            ratingDialog = new Dialog(getActivity(), R.style.dialog);
            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.evaluate_course,
                    null);
            ratingBar = (RatingBar) dialogView.findViewById(R.id.rating_bar);
            ratingBar.setNumStars(5);
            ratingBar.setStepSize(1.0f);

            dialogView.findViewById(R.id.cancel).setOnClickListener(this);
            dialogView.findViewById(R.id.ok).setOnClickListener(this);
            ratingDialog.setContentView(dialogView);
        }
        // Resets to zero on every show so the previous row's stars do not carry over.
        ratingBar.setRating(0);
        ratingDialog.show();
    }

    /**
     * 存在已填写的评分时弹出提示框
     */
    @Override
    public boolean check() {
        // Returns true only when it has just shown the leave-confirm dialog. Because
        // applyGradeType fills "0"-type items with "100", this fires whenever type "0" members and
        // selectedCategory are present.
        if (this.items == null || this.items.isEmpty()) {
            return false;
        }

        if (selectedCategory == null) {
            return false;
        }

        if ("0".equals(this.getGradeType())) {
            for (GradeSubmitReq.GradeItem item : this.items) {
                if (item.getScore() != null) {
                    submitDialog = UIAction.createLeaveConfirmDialog(getActivity(), this);
                    submitDialog.show();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 发送评分请求
     */
    protected void sendSubmitRequest(GradeSubmitReq t) {
        // The listener routes the reply to handleResponse.
        MessageService.getInstance(this.getActivity()).sendGrades(this.getUserId(), groupNumber, !this.fromVc,
                t, new WeakRefResponseListener(this));
    }

    /**
     * 设置提交的评分项
     */
    protected void setSubmitItems(GradeSubmitReq t, List<GradeSubmitReq.GradeItem> items) {
        // Protected hook; the default puts the list on the request unchanged.
        t.setItems(items);
    }

    /**
     * 选项选择的监听实现
     */
    @Override
    public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem item) {
        // Ignores callbacks from any other picker instance.
        if (picker == this.picker) {
            if (selectedItem == null) {
                return;
            }

            CategoryResp.Category category = (CategoryResp.Category) item.getData();
            if (category == null) {
                return;
            }

            // Only the category fields and gradeValue change; the type-1 submit path sends
            // gradeValue as the score, so score stays untouched.
            selectedItem.setCategoryId(category.getId());
            selectedItem.setCategoryName(category.getName());
            selectedItem.setGradeValue(category.getValue());

            GradeAdapter adapter = getGradeAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置适配器的数据
     */
    protected void mergeGroupRelations(List<GroupRelationInfo> groupRelations) {
        // An empty list is not treated as "no members": it leaves the current items alone.
        if (groupRelations == null || groupRelations.isEmpty()) {
            return;
        }

        // First load builds the whole list, including each member's extension, and then applies
        // the default scores.
        if (this.items == null || this.items.isEmpty()) {
            this.items = new ArrayList<GradeSubmitReq.GradeItem>();
            for (GroupRelationInfo g : groupRelations) {
                GradeSubmitReq.GradeItem item = new GradeSubmitReq.GradeItem();
                item.setUserId(g.getUserIdAsLong());
                item.setName(g.getName());
                item.setExtension(g.getExtension());
                this.items.add(item);
            }
            // The score type may have come before the members: the new list takes its default scores.
            this.applyGradeType(this.gradeType);
        } else {
            // Later loads only append members whose user id is not already present. Existing rows
            // keep their edits. The nested scan costs members × items comparisons.
            for (GroupRelationInfo groupRelation : groupRelations) {
                boolean exist = false;
                long userId = groupRelation.getUserIdAsLong();
                for (GradeSubmitReq.GradeItem item : this.items) {
                    if (userId == item.getUserId()) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    // Appended rows get no extension and keep a null score until applyGradeType
                    // runs again.
                    GradeSubmitReq.GradeItem item = new GradeSubmitReq.GradeItem();
                    item.setUserId(groupRelation.getUserIdAsLong());
                    item.setName(groupRelation.getName());
                    this.items.add(item);
                }
            }
        }

        GradeAdapter adapter = this.getGradeAdapter();
        // Default scores come from applyGradeType alone.
        adapter.setItems(this.items);
        adapter.notifyDataSetChanged();
    }

    /**
     * 处理请求返回的数据
     */
    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached, when getActivity would be null.
        if (!isAdded()) {
            return;
        }
        // Unlisted ids fall to the base class.
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 283:
            case 2054:
            case 2064:
                // Three request ids carry a member list. Only code 1 with a non-empty list is
                // merged, and failures stay silent.
                GroupResp r2 = (GroupResp) response.getData();
                if (r2 != null && r2.getCode() == 1) {
                    List<GroupRelationInfo> items = r2.getRelationInfos();
                    if (items != null && !items.isEmpty()) {
                        this.mergeGroupRelations(items);
                    }
                }
                break;

            case 1280:
                CategoryResp r3 = (CategoryResp) response.getData();
                if (r3 != null && r3.getCode() == 1) {
                    this.setCategories(r3.getCategories());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;

            case 1049:
            case 1061:
                // The progress dialog is hidden before the outcome is checked, so it also closes
                // on failure.
                hideProgressDialog();
                MessageListResp mResponse = (MessageListResp) response.getData();
                if (mResponse != null && mResponse.getCode() == 1) {
                    // For fromVc a local broadcast is sent before finishing with an empty result
                    // intent.
                    if (fromVc) {
                        LocalBroadcastManager.getInstance(getActivity()).
                                sendBroadcast(new Intent("com.cmcc.smartschool.action.PRAXIS_SUBMIT_SUCCESS"));
                        //在这里结束界面
                        finishWithResult(new Intent());
                    } else {
                        finishPage();
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;

            case 6659:
                CategoryResp r4 = (CategoryResp) response.getData();
                // Failed metadata replies are ignored without any message.
                if (r4 != null && r4.getCode() == 1) {
                    // 获取评分类型key
                    List<MetaData> metaDatas = r4.getMetaDatas();

                    if (Utility.isNotEmpty(metaDatas)) {
                        for (MetaData data : metaDatas) {
                            // Every entry whose key matches is applied, so with duplicates the
                            // last one wins. Its value becomes the grade type and is persisted.
                            // Its value id becomes scoreTypeId and selectedCategory's id, and
                            // parseLong throws if that id is not numeric.
                            String key = getScoreTypeKey();
                            if (key.equals(data.getKey())) {
                                // 获取评分类型
                                this.scoreTypeId = data.getValueId();
                                this.setGradeType(data.getValue());
                                saveGroupName(data.getValue());

                                // A fresh category object replaces any earlier one; its remark
                                // records the grade type. Type "1" then needs its options, which
                                // are fetched from here because onActivityCreated ran before
                                // selectedCategory existed.
                                this.selectedCategory = new CategoryResp.Category();
                                this.selectedCategory.setId(Long.parseLong(scoreTypeId));
                                this.selectedCategory.setRemark(this.gradeType);
                                if ("1".equals(this.gradeType)) {
                                    this.loadGradeOptions();
                                }
                            }
                        }
                    }
                }
                break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * 设置服务器传回的评分等级选项
     */
    public void setCategories(List<CategoryResp.Category> categories) {
        // A null or empty list leaves the previous defaultCategory in place.
        this.categories = categories;
        if (Utility.isNotEmpty(this.categories)) {
            this.defaultCategory = this.categories.get(0);
        }
        this.applyGradeType(this.gradeType);
    }

    /**
     * 按评分类型设置默认分值
     */
    public void applyGradeType(String gradeType) {
        // Without a known type there is no default to apply.
        if (StringUtils.isEmpty(gradeType)) {
            return;
        }

        // Type "1" waits until categories arrive, since its default comes from the first one.
        if (gradeType.equals("1") && this.defaultCategory == null) {
            return;
        }

        // Overwrites any score already entered. Example: type "2" with three members sets each
        // score to "100". Type "1" copies the default category's id, name and value, and uses that
        // value as the score. Any other type leaves items unchanged through continue.
        if (Utility.isNotEmpty(this.items)) {
            for (GradeSubmitReq.GradeItem item : this.items) {
                String value = null;
                switch (gradeType) {
                    case "1":
                        value = this.defaultCategory.getValue();
                        item.setGradeValue(value);
                        item.setCategoryId(this.defaultCategory.getId());
                        item.setCategoryName(this.defaultCategory.getName());
                        break;
                    case "2":
                    case "0":
                        value = "100";
                        break;
                    default:
                        continue;
                }
                item.setScore(value);
            }
            // Uses the field directly; every path that reaches here with items present has already
            // created the adapter through getGradeAdapter.
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Persists the given value through GroupSettings.saveGradeType; initGradeType reads it back on
     * the next start.
     */
    protected void saveGroupName(String name) {
        GroupSettings.saveGradeType(getActivity(), name);
    }

    /**
     * An empty value is ignored, so a missing saved type does not clear one already known.
     */
    public void setGradeType(String gradeType) {
        if (StringUtils.isEmpty(gradeType)) {
            return;
        }
        // The adapter is told before defaults are applied so rows render for the new type when
        // notified.
        this.gradeType = gradeType;

        GradeAdapter gradeAdapter = getGradeAdapter();
        gradeAdapter.setGradeType(gradeType);

        this.applyGradeType(gradeType);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The grade type is restored first because loadCategories and applyGradeType depend on it.
        // Cached data fills the list before any network reply.
        super.onActivityCreated(savedInstanceState);
        //获取评分模式
        this.initGradeType();
        //获取评分选项
        this.loadCategories();
        //获取群详细信息
        this.loadGroupDetail();
        prepareRequest();
        //获取群组
        this.loadGroupRelations();
        this.loadGradeOptions();
        this.loadScoreList();
    }

    @Override
    public void onClick(View v) {
        // Submit from the title-bar button; nothing is sent without members or selectedCategory.
        int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            if (this.items == null || this.items.isEmpty()) {
                return;
            }

            if (selectedCategory == null) {
                return;
            }

            // Score-based types go through the unscored check. Other types, "1" included, submit
            // the chosen categories directly.
            if ("0".equals(this.getGradeType()) || "2".equals(this.getGradeType())) {
                this.checkAndSubmit();
            } else {
                // Each member sends its chosen category id and that category's value as the score.
                List<GradeSubmitReq.GradeItem> items = new ArrayList<GradeSubmitReq.GradeItem>();
                for (GradeSubmitReq.GradeItem item : this.items) {
                    GradeSubmitReq.GradeItem gradeItem = new GradeSubmitReq.GradeItem();
                    gradeItem.setUserId(item.getUserId());
                    gradeItem.setCategoryId(item.getCategoryId());
                    gradeItem.setScore(item.getGradeValue());
                    items.add(gradeItem);
                }

                GradeSubmitReq t = new GradeSubmitReq();
                t.setMsgId(Long.parseLong(this.msgId));
                t.setCategoryId(selectedCategory.getId());

                this.setSubmitItems(t, items);

                prepareRequest();
                showProgressDialog(R.string.submitting_data, false);
                this.sendSubmitRequest(t);
            }
            return;
        } else if (R.id.ok == id) {
            // Converts the whole-star rating, out of the 5 stars set in showRatingDialog, into a
            // score stored as text on the tapped row.
            int rating = (int) ratingBar.getRating();
            int score = ScoreCalculator.fromStars(ratingBar.getNumStars(), rating);
            selectedItem.setScore(String.valueOf(score));
            adapter.notifyDataSetChanged();
        } else if (R.id.cancel != id) {
            super.onClick(v);
            return;
        }
        ratingDialog.dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present; a null bundle throws here.
        Bundle bundle = getArguments();
        msgId = bundle.getString("msg_id");
        groupNumber = bundle.getString("group_number");
        fromVc = bundle.getBoolean("from_vc", false);
        // The message id is required for every request, so the page is left when it is missing.
        if (StringUtils.isEmpty(msgId)) {
            getActivity().onBackPressed();
        }
        SoftHideKeyBoardUtils.attach(getActivity());
    }

    @Override
    public void onDestroyView() {
        // Dismissing and dropping each dialog and the picker keeps them from outliving the view.
        // The lazy builders then create new ones against the current activity.
        super.onDestroyView();
        final LoadingDialog dialog = confirmDialog;
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            confirmDialog = null;
        }
        if (submitDialog != null) {
            if (submitDialog.isShowing()) {
                submitDialog.dismiss();
            }
            submitDialog = null;
        }
        if (ratingDialog != null) {
            if (ratingDialog.isShowing()) {
                ratingDialog.dismiss();
            }
            ratingDialog = null;
        }
        if (picker != null) {
            if (picker.isShowing()) {
                picker.dismiss();
            }
            picker = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Type "0" rows are read-only.
        if ("0".equals(this.getGradeType())) {
            return; //用户不可点击
        }
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            // The position includes header rows. Example: with one header, position 0 gives p = -1
            // and the tap is ignored. getItemAtPosition below takes the raw position because the
            // list accounts for headers itself.
            int p = position - listView.getHeaderViewsCount();
            if (p < 0) {
                return;
            }
        }

        selectedItem = (GradeSubmitReq.GradeItem) parent.getItemAtPosition(position);
        if (selectedItem == null) {
            return;
        }

        // Type "1" offers every category except the row's current one. Example: options A, B, C
        // with B chosen shows A and C, and a single option already chosen shows nothing. Any type
        // other than "0" and "1", including "2", opens the star dialog.
        if ("1".equals(this.getGradeType())) {
            if (this.categories == null || this.categories.isEmpty()) {
                return;
            }

            if (picker != null) {
                picker.dismiss();
            }
            ArrayList<OptionPicker.OptionItem> optionItems = new ArrayList<OptionPicker.OptionItem>();
            for (CategoryResp.Category c : this.categories) {
                Long currentCategoryId = selectedItem.getCategoryId();
                if (currentCategoryId != null && currentCategoryId.equals(c.getId())) {
                    continue;
                }
                optionItems.add(OptionPicker.createItem(picker, 0, c.getName(), c));
            }

            if (optionItems.isEmpty()) {
                return;
            }

            // Created once and reused; the title is refreshed on every tap because the row
            // changes.
            if (picker == null) {
                picker = new OptionPicker(getActivity());
                picker.setCancelable(true);
                picker.setTitle(selectedItem.getName());
                picker.setOnOptionSelectedListener(this);
            }
            picker.setTitle(selectedItem.getName());
            picker.setItems(optionItems);
            picker.show();
        } else {
            //评星
            this.showRatingDialog();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title button submits through onClick. The adapter is attached here, possibly before
        // any items exist.
        UIAction.setTitleRightImageButton(view, R.drawable.ic_ok, this);
        listView.setAdapter(this.getGradeAdapter());
    }

    /**
     * 界面结构相关方法
     */

    @Override
    protected int getEmptyStringRes() {
        return R.string.attendance_empty_value;
    }

    @Override
    protected int getTitleRes() {
        return R.string.publish_home_work_grade;
    }

    /**
     * 请求ID
     */
    public String getRequestType() {
        // Request type string shared by the category cache key, the category request and the score
        // list load.
        return "1002";
    }

    /**
     * 获取评分等级
     */
    public void loadGradeOptions() {
        // Needs scoreTypeId, which is set together with selectedCategory, to use as the parent of
        // the requested options.
        if (selectedCategory == null) {
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        //等级
        map.put("type", "34");
        //作为pid类型
        map.put("parentId", "" + scoreTypeId);
        // isDefault  是否要获取默认的  0,不要
        map.put("isDefault", "0");
        DataRequest dataRequest = new DataRequest(getActivity().getApplicationContext());
        dataRequest.requestCategories(map, getUserId(), 0L, "34", getRequestType(), true,
                new WeakRefResponseListener(this));
    }

    /**
     * 获取评分列表
     */
    public void loadScoreList() {
        // The score list is keyed by group id, resolved from the group number.
        String groupId = GroupManager.queryGroupIdByNumber(getActivity(), groupNumber, getUserId());
        ScoreDataLoader loader = new ScoreDataLoader(getActivity());
        loader.load(groupId, getRequestType(), "1", this);
    }

    /**
     * 获取评分模式key
     */
    public String getScoreTypeKey() {
        // Metadata key that handleResponse matches to find the score type.
        return "m_homework_score_type";
    }

    protected void showConfirmDialog(int emptyScoreCount) {
        // The message is rebuilt on every call because the unscored count can change between taps.
        String message = getString(R.string.grade_confirm_tip, emptyScoreCount);

        if (confirmDialog == null) {
            confirmDialog = UIAction.createDialog(getActivity());
        }

        confirmDialog.setTitle(R.string.tip);
        confirmDialog.setMessage(message);
        confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
        // Cancel has no listener. OK submits at once, and submitGrades sends every unscored member
        // as "0".
        confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog(R.string.submitting_data, true);
                        submitGrades();
                    }
                });
        confirmDialog.show();
    }

    protected String getGradeType() {
        return gradeType;
    }

    /**
     * 拉取群信息
     */
    public void loadGroupRelations() {
        // Requests the member list for the message; the reply is merged into items by
        // handleResponse.
        ClassRequest cReq = new ClassRequest(getActivity().getApplicationContext());
        cReq.requestRelations(getUserId(), msgId, new WeakRefResponseListener(this));
    }

    /**
     * Restores the grade type saved by saveGroupName; an empty value leaves gradeType unset until
     * the metadata reply arrives.
     */
    public void initGradeType() {
        this.setGradeType(GroupSettings.getGradeType(getActivity()));
    }
}
