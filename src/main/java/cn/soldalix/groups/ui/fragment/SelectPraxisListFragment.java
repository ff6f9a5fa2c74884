/*
 * Shows the exercises of one chapter in a paged list, lets the user narrow them by two category
 * filters and a resource library, and hands back the ids the user ticked. onCreate reads the
 * arguments, onViewCreated binds the views, and onActivityCreated restores the saved filters;
 * applyCategoryData then calls popBackStackSelf, which requests the first page. dispatchResponse
 * merges each returned page into praxisList and the adapter, and onLoadMore asks for the next page
 * after the last item's id. selectedIds is shared by row taps, the detail-screen result and the
 * adapter's selection callback, and updateSelectCount mirrors it in the title bar. Views must be
 * bound before any filter is applied or a response arrives, because those paths write to the bound
 * views directly.
 */
package cn.soldalix.groups.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.GroupRequest;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.message.PraxisLoader;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DictationItem;
import cn.soldalix.groups.logic.transport.data.PraxisCategory;
import cn.soldalix.groups.logic.transport.data.PraxisListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.PraxisAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.ListScrollHelper;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.utils.AnimatorEndListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择习题列表页面
 */
@FragmentName("SelectPraxisListFragment")
public class SelectPraxisListFragment extends BaseResponseFragment
        implements View.OnClickListener, MGSwipeRefreshListView.OnRefreshListener, PraxisView.ItemActionListener,
        LoaderManager.LoaderCallbacks<ArrayList<DictationItem>>,AdapterView.OnItemClickListener
          , PraxisView.SelectListener, OptionPicker.OnOptionSelectedListener, ListScrollHelper.ScrollListener,
        View.OnTouchListener{


    /**
     * 新增习题
     */
    private ImageButton addButton;

    /**
     * 条数
     */
    private Button selectCountButton;

    /**
     * 全部习题类型或简单难度选项列表
     */
    private ArrayList<CategoryResp.Category> typeCategories,easyCategories;


    /**
     * 页面顶部
     */
    private View searchView;
    /**
     * Created on first use by toggleSearchView, cancelled and set to null in onDestroyView so a
     * new view gets fresh animators bound to its own searchView.
     */
    private ObjectAnimator fadeInAnimator;
    private ObjectAnimator fadeOutAnimator;
    /**
     * 全部习题类型
     */
    private String typeValue;
    /**
     * 简单难度
     */
    private String easyValue;
    /**
     * 全部习题类型
     */
    private TextView typeLabelView;
    /**
     * Value labels for the two filters; applyCategoryData resets them to the unlimited text and
     * saveCategory overwrites them with the picked category name.
     */
    private TextView typeValueView;
    private TextView easyValueView;
    /**
     * One picker reused for both filter kinds; currentType records which kind it is filling so
     * saveCategory knows where the pick belongs.
     */
    private OptionPicker typePopup;

    /**
     * 习题资源库
     */
    private View resourceLibView;
    /**
     * Label and arrow next to the resource library entry; tapping either opens resourcePopup
     * through onClick.
     */
    private TextView resourceLibValueView;
    private View resourceLibArrowView;
    private OptionPicker resourcePopup;
    /**
     * Resource library code "8", "1", "2" or "3", mapped from the picker ids in onOptionSelected
     * and stored as group setting "1047" by updateResourceTitle.
     */
    private String resourceType;


    /**
     * 传递进来的章节id
     */
    private String chapterId;

    /**
     * 传递进来的章节名称
     */
    private String chapterName;

    /**
     *网络请求对象
     */
    private GroupRequest praxisManager;

    /**
     * 布置习题列表
     */
    private PraxisAdapter adapter;

    /**
     * 布置习题集合
     */
    private ArrayList<DictationItem> praxisList;
    /**
     * totalCount and nextId come from the latest list response; totalCount is sent back with the
     * next-page request and nextId decides whether loading more stays enabled.
     */
    private Integer totalCount;
    private Integer nextId;
    /**
     * Kept so that onCreateLoader can reuse it for id 1 and only signal a content change on later
     * calls.
     */
    private PraxisLoader praxisLoader;

    /**
     *选中的习题id集合
     */
    private ArrayList<String> selectedIds;

    /**
     * 是否来自vc入口(from_vc)
     */
    private boolean fromVc;

    /**
     * 是否刷新数据
     */
    private boolean needRefresh = true;

    /**
     * Group taken from the arguments; it keys the stored resource setting and the saved filter,
     * and decides whether the adapter is editable.
     */
    private String groupNumber;

    /**
     * Filter currently in force, as category groups keyed by type; saveCategory edits it in place
     * and persists it.
     */
    private PraxisCategory selectedCon;

    /**
     * 当前正在选择的类型
     */
    private String currentType;

    /**
     * 折叠、展开习题
     */
    private boolean praxisFold;

    /**
     * 是否自己选择习题
     */
    private boolean isMySelf = false;

    /**
     * Refresh is turned off at setup; loading more is switched on only by dispatchResponse after a
     * page arrives.
     */
    private MGSwipeRefreshListView pullList;


    /**
     * Inflates the layout without attaching it; the base fragment adds the returned view to the
     * container.
     */
    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_praxis_list, container, false);
    }

    /**
     * Loader id 1 replaces the list and the adapter data with the locally loaded items in one
     * step.
     */
    @Override
    public void onLoadFinished(Loader<ArrayList<DictationItem>> loader, ArrayList<DictationItem> data) {
        switch (loader.getId()) {
            case 1:
                PraxisAdapter adapter = getPraxisAdapter();
                adapter.setData(data);
                adapter.notifyDataSetChanged();
                praxisList = data;
                break;
        }
    }

    /**
     * Shows the filter header while scrolling anywhere but the bottom and fades it out at the
     * bottom.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
                         boolean isAtBottom) {
        toggleSearchView(!isAtBottom);
    }

    /**
     * Opens the detail screen for a row with request code 40962; onActivityResult toggles the
     * returned id in the selection.
     */
    @Override
    public void onItemClick(DictationItem item, int position) {
        if (item == null) {
            return;
        }
        // Rows without an id, or with an id that turns into an empty string, are ignored because
        // the detail screen needs a non-empty id.
        Object review = item.getId();
        if (review == null) {
            return;
        }
        String id = String.valueOf(review);
        if (StringUtils.isEmpty(id)) {
            return;
        }
        boolean isSelected = selectedIds != null && selectedIds.contains(id);
        Intent intent = NormalActivity.createPraxisDetailIntent(getActivity(), id, isSelected, position);
        intent.putExtra("text", item.getText());
        startActivityForResult(intent, 40962);
    }

    /**
     * 应用筛选条件并刷新列表
     *
     * @param selectedData  筛选数据
     */
    protected void applyCategoryData(PraxisCategory selectedData) {
        // Both filters are cleared first, so any type missing from the new data ends up unfiltered
        // and shows the unlimited label.
        selectedCon = selectedData;
        typeValue = null;
        easyValue = null;
        typeValueView.setText(R.string.praxis_un_limit);
        easyValueView.setText(R.string.praxis_un_limit);
        if (selectedData != null) {
            List<PraxisCategory.CategoryGroup> catGroup = selectedData.getGroups();
            if (catGroup != null && !catGroup.isEmpty()) {
                for (PraxisCategory.CategoryGroup group : catGroup) {
                    String type = group.getType();
                    List<CategoryResp.Category> catList = group.getCategories();

                    if (catList != null && !catList.isEmpty()) {

                        // Joins all category values with commas and all names with "、", then drops
                        // the trailing separator. Example: values "5" and "7" with names A and B
                        // give "5,7" and "A、B". A category with an empty value still adds its
                        // name.
                        StringBuilder value = new StringBuilder();  //value
                        StringBuilder name = new StringBuilder();  //名称
                        for (CategoryResp.Category cat : catList) {

                            if (!StringUtils.isEmpty(cat.getValue())) {
                                value.append(cat.getValue());
                                value.append(",");
                            }
                            name.append(cat.getName());
                            name.append("、");
                        }

                        if (value.length() > 0) {
                            value.deleteCharAt(value.length() - 1);
                        }

                        if (name.length() > 0) {
                            name.deleteCharAt(name.length() - 1);
                        }

                        // Only group types "41" and "43" are used; groups of any other type are
                        // skipped.
                        if ("41".equals(type)) {
                            typeValue = value.toString(); //全部习题类型
                            typeValueView.setText(name.toString());
                        } else if ("43".equals(type)) {
                            easyValue = value.toString();  //简单难度
                            easyValueView.setText(name.toString());
                        }
                    }
                }
            } else {
                // The filter values and label texts are cleared above.
                typeValue = null;
                easyValue = null;
            }
        } else {
            typeValue = null;
            easyValue = null;
        }
        // Marks the list for replacement and reloads the first page, so each filter change shows a
        // fresh list.
        needRefresh = true;
        popBackStackSelf();
    }


    /**
     * Pages by the last loaded item's id, so nothing is requested until at least one item is in
     * the list.
     */
    @Override
    public void onLoadMore(MGSwipeRefreshListView view) {
        if (praxisList == null || praxisList.isEmpty()) {
            return;
        }
        int size = praxisList.size();
        DictationItem item = praxisList.get(size - 1);
        if (item == null) {
            return;
        }
        Object review = item.getId();
        String id = String.valueOf(review);
        loadPraxisPage(id);
    }


    /**
     * Handles picks from both pickers; the reference to the picker tells which one fired.
     */
    @Override
    public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem item) {
        if ((typePopup == picker)) {
            // Id 100 is the cancel row added by showCategoryPopup; it leaves the filters as they
            // are.
            if (item.getId() == 100) {
                return;
            }
            Object tag = item.getTag();
            if (tag instanceof CategoryResp.Category) {

                CategoryResp.Category category = ((CategoryResp.Category) tag);
                if (category == null) {
                    return;
                }
                saveCategory(category);
            }
        }
        else if (resourcePopup == picker) {
            // Maps picker ids 0 to 3 onto resource codes "8", "1", "2" and "3", the same order
            // showResourcePopup used; the cancel row (id 5) maps to nothing and returns early.
            String selectResourceType = null;
            int position = item.getId();
            switch (position) {
                case 0:
                    selectResourceType = "8";
                    break;
                case 1:
                    selectResourceType = "1";
                    break;
                case 2:
                    selectResourceType = "2";
                    break;
                case 3:
                    selectResourceType = "3";
                    break;
            }
            if (selectResourceType == null) {
                return;
            }
            // Persists the new library choice through updateResourceTitle and then reloads the
            // first page with it.
            resourceType = selectResourceType;
            updateResourceTitle();
            popBackStackSelf();
        }
    }


    /**
     * 保存当前修改的类型
     *
     * @param category 类型
     */
    private void saveCategory(CategoryResp.Category category) {
        // Nothing happens unless showCategoryPopup set currentType first.
        if (StringUtils.isEmpty(currentType)) {
            return;
        }

        if ("41".equals(currentType)) {

            typeValue = category.getValue();
            typeValueView.setText(StringUtils.nullToEmpty(category.getName()));

        } else if ("43".equals(currentType)) {

            easyValue = category.getValue();
            easyValueView.setText(StringUtils.nullToEmpty(category.getName()));

        }


        // Adds or edits the group for currentType inside selectedCon. If several groups share that
        // type, the loop keeps the last one.
        if (selectedCon == null) {
            selectedCon = new PraxisCategory();
        }
        List<PraxisCategory.CategoryGroup> catGroup = selectedCon.getGroups();
        PraxisCategory.CategoryGroup group = null;
        if (catGroup == null || catGroup.isEmpty()) {
            catGroup = new ArrayList<>();
        } else {
            for (PraxisCategory.CategoryGroup tGroup : catGroup) {
                if (StringUtils.isEqual(tGroup.getType(), currentType)) {
                    group = tGroup;
                }
            }
        }
        if (group == null) {
            group = new PraxisCategory.CategoryGroup();
            group.setType(currentType);
            // A new group is added to the list and the list is set back on selectedCon, so a
            // filter that had no groups gains its first one here.
            catGroup.add(group);
            selectedCon.setGroups(catGroup);
        }

        // The picker allows one category per type, so the group's categories are replaced by a
        // one-item list.
        List<CategoryResp.Category> catList = new ArrayList<>();
        catList.add(category);
        group.setCategories(catList);

        // Saved under a key built from the group number, with "1073" appended when opened from the
        // vc entry, plus the user id only when isMySelf is set; onActivityCreated reads it back
        // with the same key.
        UserPreferences.savePraxisCategory(getActivity(), getCurrentUserId(),
                fromVc ? groupNumber + "1073" : groupNumber,
                isMySelf ? getCurrentUserId() : "", selectedCon);
        needRefresh = true;
        popBackStackSelf();
    }

    /**
     * 分离出两个类别
     *
     * @param list 分类列表
     */
    private void splitCategories(List<CategoryResp.Category> list) {
        // Empty or null input keeps the previous lists, so a failed or empty answer does not wipe
        // categories already loaded.
        if (list == null || list.isEmpty()) {
            return;
        }
        typeCategories = new ArrayList<>();
        easyCategories = new ArrayList<>();
        for (CategoryResp.Category cat : list) {
            String type = cat.getType();
            // Categories of type "42" feed the "41" picker and those of type "44" feed the "43"
            // picker; showCategoryPopup reads these two lists.
            if ("42".equals(type)) {
                typeCategories.add(cat);
            } else if ("44".equals(type)) {
                easyCategories.add(cat);
            }
        }
    }

    /**
     * Fades the header in or out over 300 ms; the visibility checks stop a finished state from
     * being animated again.
     */
    private void toggleSearchView(boolean show) {
        if (show) {
            // Cancelling a started Android animator also fires its end callback, so a half-done
            // fade-out hides the view first; the visibility check below then sees GONE and the
            // fade-in runs.
            if (fadeOutAnimator != null) {
                fadeOutAnimator.cancel();
            }

            if (searchView.getVisibility() == View.VISIBLE) {
                return;
            }

            // showSearchView sets alpha to 1 and the fade-in then animates from 0, so the header
            // appears from fully transparent.
            showSearchView();

            if (fadeInAnimator == null) {
                fadeInAnimator = ObjectAnimator.ofFloat(searchView, "alpha", 0f, 1f).setDuration(300);
            }
            fadeInAnimator.start();
        } else {
            if (searchView.getVisibility() == View.GONE) {
                return;
            }

            // A fade-out already running is left alone; its end listener hides the view once alpha
            // reaches 0.
            if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
                return;
            }

            if (fadeOutAnimator == null) {
                fadeOutAnimator = ObjectAnimator.ofFloat(searchView, "alpha", 1f, 0f).setDuration(300);
                fadeOutAnimator.addListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hideSearchView();
                    }
                });
            }
            fadeOutAnimator.start();
        }
    }

    /**
     * Rebuilds the picker for the requested type each time, numbering rows from 0 and storing each
     * category as the row tag that onOptionSelected reads back.
     */
    private void showCategoryPopup(String type) {
        currentType = type;

        if (typePopup == null) {
            typePopup = new OptionPicker(getActivity());
            typePopup.setOnOptionSelectedListener(this);
        } else {
            typePopup.clear();
        }

        int i = 0;
        // If the category list for the type has not loaded, the picker is left cleared and not
        // shown.
        if ("41".equals(currentType)) {
            if (typeCategories == null || typeCategories.isEmpty()) {
                return;
            }
            for (CategoryResp.Category item : typeCategories) {
                typePopup.addItem(i++, item.getName(), item);
            }
        }
        if ("43".equals(currentType)) {
            if (easyCategories == null || easyCategories.isEmpty()) {
                return;
            }
            for (CategoryResp.Category item : easyCategories) {
                typePopup.addItem(i++, item.getName(), item);
            }
        }

        // The cancel row uses id 100, which onOptionSelected ignores.
        typePopup.addItemRes(100, R.string.cancel);
        if (!typePopup.isShowing()) {
            typePopup.show();
        }
    }

    /**
     * 获取布置习题的适配器
     *
     * @return 适配器
     */
    private PraxisAdapter getPraxisAdapter() {
        // Built once and reused; it starts with the current selection, and the same instance is
        // passed to the list view in onViewCreated.
        if (adapter == null) {
            adapter = new PraxisAdapter(getActivity(), true, true, false, this, this);
            adapter.setSelectedIds(selectedIds);
            if (!StringUtils.isEmpty(groupNumber)) {
                // The adapter is editable only when the user's member type in this group is "2";
                // with no group number the editable flag is never set.
                String userType = ContentHelper.Members.getUserType(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());
                if ("2".equals(userType)) {
                    adapter.setEditable(true);
                } else {
                    adapter.setEditable(false);
                }
            }
        }
        return adapter;
    }

    /**
     * 获取网络请求管理类
     *
     * @return GroupRequest
     */
    private GroupRequest getPraxisManager() {
        // Holds the application context, not the activity, so the request object does not keep the
        // fragment's activity alive.
        if (praxisManager == null) {
            praxisManager = new GroupRequest(getActivity().getApplicationContext());
        }
        return praxisManager;
    }

    /**
     * 更新选择的题目条数显示
     */
    private void updateSelectCount() {
        // With nothing selected, the "3" library shows the add button in place of the counter;
        // other libraries show the counter with its plain title. With 3 ids selected, the counter
        // shows the formatted title for 3.
        if (selectedIds == null || selectedIds.isEmpty()) {
            //区分 选择题库 和新增题库进行显示
            if ("3".equals(resourceType)) {
                addButton.setVisibility(View.VISIBLE);
                selectCountButton.setVisibility(View.GONE);
            }else {
                addButton.setVisibility(View.GONE);
                selectCountButton.setVisibility(View.VISIBLE);
                selectCountButton.setText(getString(R.string.select_count_title));
            }
        } else {
            addButton.setVisibility(View.GONE);
            selectCountButton.setVisibility(View.VISIBLE);
            selectCountButton.setText(getString(R.string.select_count_title_fmt, selectedIds.size()));
        }
    }

    /**
     * 更新习题资源库现实的名字
     */
    private void updateResourceTitle() {

        // Any other code leaves the label unchanged, but the code is still saved below.
        if ("8".equals(resourceType)) {  //全部

            resourceLibValueView.setText(R.string.all_praxis_resource_title);

        } else if ("1".equals(resourceType)) {  //共享

            resourceLibValueView.setText(R.string.common_praxis_resource_title);

        } else if ("2".equals(resourceType)) {  //校本

            resourceLibValueView.setText(R.string.school_praxis_resource_title);

        } else if ("3".equals(resourceType)) {  //我的

            resourceLibValueView.setText(R.string.my_praxis_resource_title);
        }

        // Writes the code back as group setting "1047", so the next visit starts in the same
        // library.
        UserPreferences.saveGroupSetting(getActivity(), getCurrentUserId(), groupNumber, "1047", resourceType);

    }

    private void showResourcePopup() {
        // The picker is built once with rows 0 to 3 and a cancel row 5; a second tap while it is
        // open does nothing.
        if (resourcePopup != null && resourcePopup.isShowing()) {
            return;
        }

        if (resourcePopup == null) {
            resourcePopup = new OptionPicker(getActivity());
            resourcePopup.setOnOptionSelectedListener(this);
            resourcePopup.addItem(0, getString(R.string.all_praxis_resource_title), "8");
            resourcePopup.addItem(1, getString(R.string.common_praxis_resource_title), "1");
            resourcePopup.addItem(2, getString(R.string.school_praxis_resource_title), "2");
            resourcePopup.addItem(3, getString(R.string.my_praxis_resource_title), "3");
            resourcePopup.addItemText(5, getString(R.string.cancel));
        }
        resourcePopup.show();
    }

    /**
     * The adapter reports a new selection list; it becomes the fragment's list, and the counter is
     * refreshed.
     */
    @Override
    public void onSelectionChanged(ArrayList<String> selectIds) {
        this.selectedIds = selectIds;
        getPraxisAdapter().setSelectedIds(selectedIds);
        updateSelectCount();
    }

    @Override
    public void onDelete(DictationItem data) {
    }

    /**
     * Handles the two requests this fragment sends: 1280 for categories and 4352 for a list page.
     * Responses that come after the fragment is detached are dropped.
     */
    @Override
    protected void dispatchResponse(Response response) {
        super.dispatchResponse(response);
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId){
            case 1280:  // 获取资源分类
                CategoryResp respCategory = (CategoryResp) response.getData();
                // A missing body or a code other than 1 shows the error and leaves the category
                // lists as they are.
                if (respCategory == null || respCategory.getCode() != 1) {
                    UIAction.showResponseError(SelectPraxisListFragment.this, getActivity(), response, 0);
                    return;
                } else {
                    splitCategories(respCategory.getCategories());
                }
                break;
            case 4352:  //获取习题数据
                PraxisListResp resp = (PraxisListResp) response.getData();

                // The pull indicator is stopped before the error check, so it also stops when the
                // request fails.
                pullList.completeRefresh();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    pullList.setCanLoadMore(false);
                    return;
                }
                List<DictationItem> data = resp.getQuestions();

                if (praxisList == null) {
                    praxisList = new ArrayList<>();
                }
                // needRefresh is true for a first-page request, so that response replaces the
                // list; it is then cleared, and later pages are appended.
                if (needRefresh) {
                    praxisList.clear();
                    needRefresh = false;
                }

                // Fewer than 20 items is taken as the last page. Example: 12 items turn loading
                // more off, while 20 items turn it on.
                if (data == null || data.isEmpty() || data.size() < 20) {
                    pullList.setCanLoadMore(false);
                    pullList.setNoMore(null);
                } else {
                    pullList.setCanLoadMore(true);
                }

                if (data != null && !data.isEmpty()) {
                    praxisList.addAll(data);
                }
                totalCount = (resp.getTotal() == null ? 0 : resp.getTotal());
                nextId = resp.getNextId();
                // This test runs after the size test, so its result decides. A null nextId or the
                // no-more flag disables loading more even after a full page, and any other nextId
                // re-enables it even after a short page.
                if (nextId != null && nextId.equals(Constants.AnswerFlags.NO_MORE) || nextId == null) {
                    pullList.setCanLoadMore(false);
                    pullList.setNoMore(null);
                } else {
                    pullList.setCanLoadMore(true);
                }
                // The adapter gets the merged list and the current selection together, so rows
                // drawn from the new data show the right ticks.
                PraxisAdapter headerRemoveAdapter = getPraxisAdapter();
                headerRemoveAdapter.setData(praxisList);
                headerRemoveAdapter.setSelectedIds(selectedIds);
                headerRemoveAdapter.notifyDataSetChanged();
                updateSelectCount();

                break;
        }

    }

    @Override
    public void onRefresh(MGSwipeRefreshListView view) {
        // Pulling to refresh reloads the first page through the same path as a filter change.
        popBackStackSelf();
    }


    /**
     * 加载习题数据
     *
     * @param nextId 下一页记录id
     */
    protected void loadPraxisPage(String nextId) {
        // Requests the page after nextId in the "up" direction and passes the stored totalCount
        // and needRefresh; the user id is sent as the owner only for library "3".
        ensureHandler();
        getPraxisManager().loadPraxisList(fromVc, praxisFold, totalCount, getCurrentUserId(), chapterId, chapterName,
                nextId, "up", "3".equals(resourceType) ?
                        getCurrentUserId() : "", typeValue, easyValue, resourceType, needRefresh, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Replaces the type read from the arguments with the stored setting, and
        // updateResourceTitle writes it back again.
        resourceType = UserPreferences.getGroupSetting(getActivity(), getCurrentUserId(), groupNumber, "1047");
        updateResourceTitle();

        //取出存储的筛选条件
        PraxisCategory con = UserPreferences.getPraxisCategory(getActivity(), getCurrentUserId(), fromVc ? groupNumber + "1073" : groupNumber,
                isMySelf ? getCurrentUserId() : "");
        // Applying the restored filter also starts the first list load, because applyCategoryData
        // ends with popBackStackSelf.
        applyCategoryData(con);

        //读取本地缓存的分类信息,fromVc时保存的key不同
        StringBuilder type = new StringBuilder();
        // Cache key for both category kinds; the vc entry gets its own key so the two caches stay
        // apart.
        type.append("42_44");
        if(fromVc){
            type.append("_1073");
        }
        String req = DataRequest.buildCacheKey(getCurrentUserId(), null, null, type.toString(), null, null, null, null);
        CategoryResp respCategory = Utility.readCachedResponse(getActivity(), getCurrentUserId(), req, CategoryResp.class);
        // The cached oid is sent with the category request only if the cached answer succeeded and
        // both category lists came out non-empty.
        long oId=0;
        if (respCategory != null && respCategory.getCode() == 1) {
            if(respCategory.getOid() != null){
                //本地有数据就存储oid
                oId= respCategory.getOid();
            }
            splitCategories(respCategory.getCategories());
        }
        if(typeCategories == null || typeCategories.isEmpty() || easyCategories == null || easyCategories.isEmpty()){
            //如果获取不到本地数据就强制刷新一次oId=0
            oId=0;
        }
        ensureHandler();
        // The answer arrives in dispatchResponse as request 1280 and replaces the category lists
        // from the cache.
        new DataRequest(getActivity().getApplicationContext()).requestCategories(fromVc,getCurrentUserId(), oId, type.toString(), new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Results other than OK go to the superclass and change nothing here.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 40963:  //筛选条件返回
                if (data == null) {
                    return;
                }
                // The filter screen returns its choice as text, which PraxisCategory.parse turns
                // back into groups before it is applied.
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                PraxisCategory con = PraxisCategory.parse(text);
                applyCategoryData(con);
                break;
            case 40962:  //习题详情返回
                if (data == null) {
                    return;
                }
                // The detail screen returns the question id; it is toggled, so one return selects
                // an unselected item and deselects a selected one.
                String questionId = data.getStringExtra("question_id");
                if (selectedIds == null) {
                    selectedIds = new ArrayList<>();
                }
                if (selectedIds.contains(questionId)) {
                    selectedIds.remove(questionId);
                } else {
                    selectedIds.add(questionId);
                }
                PraxisAdapter adapter = getPraxisAdapter();
                adapter.setSelectedIds(selectedIds);
                adapter.notifyDataSetChanged();
                updateSelectCount();
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // Each filter row has three tap targets (container, value and arrow) that all open the
        // same picker.
        switch (v.getId()) {
            case R.id.search_item:
                startActivityForResult(NormalActivity.createPraxisFilterIntent(getActivity(), groupNumber, isMySelf), 40963);
                break;
            case R.id.title_left_img_btn:
                Activity activity = getActivity();
                activity.onBackPressed();
                break;
            case R.id.select_praxis:
            case R.id.title_right_btn:
                // Returns the selection as "selected_ids_out" only when it holds at least one id;
                // with none, the tap does nothing.
                if (selectedIds != null && !selectedIds.isEmpty()) {
                    Intent intent = new Intent();
                    intent.putExtra("selected_ids_out", selectedIds);
                    returnResult(intent);
                }
                break;
            case R.id.title_right_img_btn:
                // Opens the add screen for the same chapter; nothing here waits for a result from
                // it.
                startActivity(NormalActivity.createAddPraxisIntent(getActivity(), chapterId, chapterName));
                break;
            case R.id.resource_lib_view:  //习题资源库
            case R.id.resource_lib_value:
            case R.id.resource_lib_arrow:
                showResourcePopup();
                break;
            case R.id.praxis_type_view:  //习题类型
            case R.id.praxis_type_value:
            case R.id.praxis_type_arrow:
                showCategoryPopup("41");
                break;
            case R.id.praxis_easy_view:  //习题难度
            case R.id.praxis_easy_value:
            case R.id.praxis_easy_arrow:
                showCategoryPopup("43");
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must not be null here, since every field below is read from it.
        Bundle data = getArguments();
        chapterId = data.getString("chapter_id");
        chapterName = data.getString("chapter_name");

        if (data.containsKey("selected_ids_in")) {
            selectedIds = data.getStringArrayList("selected_ids_in");
        }

        if(data.containsKey("from_vc")){
            fromVc = data.getBoolean("from_vc",false);
        }

        isMySelf = data.getBoolean("IS_MY_SELF");

        // selectedIds is never null after this, so the adapter and the counter always get a list.
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        resourceType = data.getString("type");
        groupNumber = data.getString("group_number");
        if(data.containsKey("praxis_fold")){
            praxisFold = data.getBoolean("praxis_fold",false);

        }

    }

    /**
     * Only id 1 is supported; for any other id the method returns null.
     */
    @Override
    public Loader<ArrayList<DictationItem>> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 1:
                if (praxisLoader == null) {
                    praxisLoader = new PraxisLoader(getActivity(), getCurrentUserId(), chapterId);
                } else {
                    praxisLoader.onContentChanged();
                }
                return praxisLoader;
        }
        return null;
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<DictationItem>> loader) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Destroys loader 1 and dismisses any open picker. Both pickers and both animators are set
        // to null, so a recreated view builds new ones instead of reusing objects bound to the old
        // view.
        LoaderManager lm = getLoaderManager();
        lm.destroyLoader(1);


        if (resourcePopup != null) {
            if (resourcePopup.isShowing()) {
                resourcePopup.dismiss();
            }
            resourcePopup = null;
        }

        if (typePopup != null) {
            if (typePopup.isShowing()) {
                typePopup.dismiss();
            }
            typePopup = null;
        }

        if (fadeInAnimator != null) {
            fadeInAnimator.cancel();
            fadeInAnimator = null;
        }
        if (fadeOutAnimator != null) {
            fadeOutAnimator.cancel();
            fadeOutAnimator = null;
        }
    }

    /**
     * The list may have header rows. A position inside the headers is ignored, and other positions
     * are resolved through the parent so the header offset is applied.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //兼容MGSwipeRefreshListView 增加header情况
        if (parent instanceof ListView) {
            ListView listView = (ListView)parent;
            int headerCount = listView.getHeaderViewsCount();
            if (position - headerCount < 0) {
                return;
            }
        }
        DictationItem item = (DictationItem) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        // Toggles the id: the first tap adds it and a second tap removes it; the counter is
        // updated to match.
        String praxisId = String.valueOf(item.getId());
        if (selectedIds.contains(praxisId)) {
            selectedIds.remove(praxisId);
        } else {
            selectedIds.add(praxisId);
        }
        PraxisAdapter adapter = getPraxisAdapter();
        adapter.setSelectedIds(selectedIds);
        updateSelectCount();
    }

    /**
     * Returns false, so touches pass on to the view's normal handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Binds the title bar, header, list and filter views that the other methods write to; this
     * must run before any response or filter is applied.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitleLeftImageButton(view, R.drawable.ic_back, this);

        // Reads the stored library code before updateSelectCount uses it to choose between the add
        // button and the counter.
        resourceType = UserPreferences.getGroupSetting(getActivity(), getCurrentUserId(), groupNumber, "1047");
        UIAction.setTitle(this, R.string.praxis_tab_title);

        UIAction.setSubTitle(this, StringUtils.nullToEmpty(chapterName));
        selectCountButton = UIAction.setTitleRightButton(view, R.string.select_count_title, this);
        addButton = UIAction.setTitleRightImageButton(view,R.drawable.ic_add,this);
        addButton.setVisibility(View.GONE);

        searchView = view.findViewById(R.id.search_view);
        typeLabelView = (TextView) searchView.findViewById(R.id.praxis_type);
        TextView easyLabelView = (TextView) searchView.findViewById(R.id.praxis_easy);
        typeLabelView.setText(getString(R.string.praxis_un_limit));
        searchView.findViewById(R.id.search_item).setOnClickListener(this);

        // Refresh and load-more both start off; the first list response decides whether load-more
        // is turned on.
        pullList = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        pullList.setCanRefresh(false);
        pullList.setCanLoadMore(false);
        pullList.setOnRefreshListener(this);
        pullList.setCallPullUpWhileScrollTo(10);
        pullList.setEmptyHeaderLayout(true);
        UIAction.setupListView(pullList.getRefreshableView(),getActivity(),null);

        pullList.setAdapter(getPraxisAdapter());

        view.findViewById(R.id.praxis_type_view).setOnClickListener(this);  //全部习题类型
        view.findViewById(R.id.praxis_easy_view).setOnClickListener(this); //简单难度

        view.findViewById(R.id.praxis_type_arrow).setOnClickListener(this);  //全部习题类型
        typeValueView = (TextView) view.findViewById(R.id.praxis_type_value);  //全部习题类型
        typeValueView.setOnClickListener(this);  //全部习题类型

        easyValueView = (TextView) view.findViewById(R.id.praxis_easy_value);  //简单难度
        easyValueView.setOnClickListener(this); //简单难度
        view.findViewById(R.id.praxis_easy_arrow).setOnClickListener(this); //简单难度

        updateSelectCount();

        resourceLibView = view.findViewById(R.id.resource_lib_view);
        resourceLibView.setOnClickListener(this);
        resourceLibValueView = (TextView) view.findViewById(R.id.resource_lib_value);
        resourceLibValueView.setOnClickListener(this);
        resourceLibArrowView = view.findViewById(R.id.resource_lib_arrow);
        resourceLibArrowView.setOnClickListener(this);
        // The library row is hidden, so the resource picker is not reachable from the visible
        // header.
        resourceLibView.setVisibility(View.GONE);

    }

    /**
     * Despite its name, reloads the first page: no nextId, no totalCount, direction "down" and
     * needRefresh set, so the response replaces the list instead of appending.
     */
    protected void popBackStackSelf() {
        needRefresh = true;
        ensureHandler();
        getPraxisManager().loadPraxisList(fromVc, praxisFold, null, getCurrentUserId(), chapterId, chapterName,
                null, "down", "3".equals(resourceType) ?
                        getCurrentUserId() : "", typeValue, easyValue, resourceType, needRefresh, new WeakRefResponseListener(this));

    }

    /**
     * Clears any view animation before hiding, so a pending animation cannot redraw the header
     * after it is hidden.
     */
    protected void hideSearchView() {
        if (searchView != null) {
            searchView.clearAnimation();
            searchView.setVisibility(View.GONE);
        }
    }

    /**
     * Restores full opacity before showing, because a finished fade-out leaves alpha at 0.
     */
    protected void showSearchView() {
        if (searchView != null) {
            searchView.setAlpha(1.0f);
            searchView.setVisibility(View.VISIBLE);
        }
    }

}
