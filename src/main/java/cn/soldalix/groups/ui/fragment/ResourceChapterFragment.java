/*
 * Chapter tab that picks where its list data comes from, using the "resource_model" and
 * "group_type" arguments. In both special branches, loadData first shows any cached CategoryResp
 * and then sends a refresh request, whose reply reaches the fragment through a
 * WeakRefResponseListener. Cases that match neither branch fall back to
 * ChapterTabFragment.loadData. Item clicks skip header rows and categories without an id.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 资源章节信息
 */
@FragmentName("ResourceChapterFragment")
public class ResourceChapterFragment extends ChapterTabFragment {

    /** 资源模式 */
    protected String resourceModel;

    private ChapterClickHandler clickHandler;

    /** 小组类型 */
    private String groupType;

    public ResourceChapterFragment() {
    }

    @Override
    protected void loadData(String serverVersion, String localVersion) {
        String userId = getCurrentUserId();
        // Resource model "1" reads cached categories for category type "28", keyed with
        // localVersion. A cached reply with an empty list shows nothing, and when nothing is
        // cached showCategories gets null.
        if ("1".equals(resourceModel)) {
            CategoryResp resp = Utility.getCachedData(getActivity().getApplicationContext(), userId,
                    DataRequest.getCategoryCacheKey(userId, null, localVersion, "28", groupNumber, null, null, null),
                    CategoryResp.class);
            if (resp != null) {
                List<CategoryResp.Category> list = resp.getCategories();
                if (list != null && !list.isEmpty()) {
                    showCategories(list);
                }
            } else {
                showCategories((List<CategoryResp.Category>) null);
            }

            // The refresh request is sent whether or not the cache was found.
            ensureHandler();
            DataRequest request = new DataRequest(getActivity());
            request.getCategoryList(userId, 0L, "28", localVersion, groupNumber, true, true, new WeakRefResponseListener(ResourceChapterFragment.this));
        } else {
            // Group type "20" needs a non-empty parentId; without one, nothing is shown or
            // requested.
            if ("20".equals(groupType)) {
                if (StringUtils.isEmpty(parentId)) {
                    return;
                }
                String request = DataRequest.getCategoryCacheKey(userId, null, null, null, groupNumber, null, null, null);
				CategoryResp resp = Utility.getCachedData(getActivity(), getCurrentUserId(),
						request,
						CategoryResp.class);
                // Here a cached reply is used only when its code is 1, unlike the resource-model
                // branch.
                if (resp != null && resp.getCode() == 1) {
                    showCategories(resp.getCategories());
                } else {
                    showCategories((List<CategoryResp.Category>) null);
                }
                ensureHandler();
                DataRequest sender = new DataRequest(getActivity());
                sender.getChapterList(getCurrentUserId(), serverVersion, 0L, serverVersion, true, groupNumber, true, "", false,
                        new WeakRefResponseListener(ResourceChapterFragment.this));
            } else {
                super.loadData(serverVersion, localVersion);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The arguments are read before super.onCreate, so these fields are set before the base
        // class's own onCreate runs.
        Bundle args = getArguments();
        resourceModel = args.getString("resource_model");
        groupType = args.getString("group_type");

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows give a negative index and are ignored.
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            int hc = listView.getHeaderViewsCount();
            int index = position - hc;
            if (index < 0) {
                return;
            }
        }
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (category == null || category.getId() == null) {
            return;
        }

        if (clickHandler != null) {
            clickHandler.onChapterClick(category, groupNumber, groupId, groupName, messageType);
            throw null;
        }
    }

}
