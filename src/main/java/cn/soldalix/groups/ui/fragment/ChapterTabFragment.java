package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.CategoryAdapter;
import cn.soldalix.groups.ui.base.BaseLayoutFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * The chapters (categories) of a textbook version or subject in a group, one level as a list (layout
 * pref_sub_list_view: list, empty_view). Arguments: group_number, group_id, group_name,
 * message_type, version_id, subject_id, parent_id, parent_name, category_type, select_mode. With a
 * version or a subject the chapters load when the page starts (loadData, which by default asks
 * loadCategories); the kept list shows first, the fresh one (request 1280) when it arrives. A tap
 * picks the chapter: its JSON under "text" goes to attachFilterExtras, which by default returns it.
 */
@FragmentName("ChapterTabFragment")
public class ChapterTabFragment extends BaseLayoutFragment implements AdapterView.OnItemClickListener {

    protected String groupNumber;
    protected String groupId;
    protected String groupName;
    protected String messageType;
    protected String versionId;
    protected String subjectId;
    protected String parentId;
    protected String parentName;
    protected String categoryType;
    protected boolean selectMode;

    protected ListView listView;
    private View emptyView;
    private CategoryAdapter adapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.pref_sub_list_view;
    }

    /** Whether the chapters are asked with their sub-tabs (sections). */
    protected boolean hasSubTabs() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        groupNumber = args.getString("group_number");
        groupId = args.getString("group_id");
        groupName = args.getString("group_name");
        messageType = args.getString("message_type");
        versionId = args.getString("version_id");
        subjectId = args.getString("subject_id");
        parentId = args.getString("parent_id");
        parentName = args.getString("parent_name");
        categoryType = args.getString("category_type");
        selectMode = args.getBoolean("select_mode", false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        listView = (ListView) view.findViewById(R.id.list);
        emptyView = view.findViewById(R.id.empty_view);
        View join = view.findViewById(R.id.join);
        if (join != null) {
            join.setVisibility(View.GONE);
        }
        listView.setAdapter(getAdapter());
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!StringUtils.isEmpty(versionId) || !StringUtils.isEmpty(subjectId)) {
            loadData(versionId, subjectId);
        }
    }

    protected CategoryAdapter getAdapter() {
        if (adapter == null) {
            adapter = new CategoryAdapter(getActivity());
        }
        return adapter;
    }

    /** Loads the chapters of the server's version for the kept version (or subject): as loadCategories. */
    protected void loadData(String serverVersion, String localVersion) {
        loadCategories(serverVersion, localVersion);
    }

    /**
     * The chapters of id (a version) and classify (the kept version or subject) in the group: the
     * kept list first, then the server's (none without an id).
     */
    protected void loadCategories(String id, String classify) {
        String userId = getCurrentUserId();
        CategoryResp cached = Utility.getCachedData(getActivity().getApplicationContext(), userId,
                DataRequest.getCategoryCacheKey(userId, null, classify, categoryType, groupNumber, null, null, null),
                CategoryResp.class);
        if (cached != null && cached.getCode() == 1) {
            showCategories(cached.getCategories());
        }
        if (StringUtils.isEmpty(id)) {
            return;
        }
        showLoading();
        new DataRequest(getActivity().getApplicationContext()).getChapterList(userId, id, 0L, classify,
                hasSubTabs(), groupNumber, true, categoryType, false, new WeakRefResponseListener(this));
    }

    protected void showLoading() {
        ensureHandler();
        showProgress();
    }

    /** Shows the chapters (none: the empty view). */
    public void showCategories(List<CategoryResp.Category> categories) {
        if (adapter == null && getActivity() == null) {
            return;
        }
        getAdapter().setData(categories);
        getAdapter().notifyDataSetChanged();
        if (emptyView != null) {
            emptyView.setVisibility(categories == null || categories.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    public void setCategories(List<CategoryResp.Category> categories) {
        showCategories(categories);
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != 1280) {
            super.dispatchResponse(response);
            return;
        }
        hideProgress();
        CategoryResp resp = (CategoryResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }
        showCategories(resp.getCategories());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (category == null || category.getId() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("text", category.toJson());
        attachFilterExtras(intent);
    }

    /** Returns the pick (intent) as the page's result; subclasses add what they filtered by. */
    public void attachFilterExtras(@Nullable Intent intent) {
        finishWithResult(intent);
    }
}
