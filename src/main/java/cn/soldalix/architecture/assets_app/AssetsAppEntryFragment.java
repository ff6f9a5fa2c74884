/*
 * Lists asset application categories and opens the publish form that matches the tapped one.
 * Loading takes two requests in order. onActivityCreated asks for the categories (request 1280),
 * and handleResponse keeps them in the categories field and then asks for the group's depot
 * managers (request 365). Only that second answer decides whether categories "1" and "5" are
 * dropped before the list is shown. A tap maps the category value to a form, and when that form
 * returns, a refresh action is broadcast and this screen closes itself.
 */
package cn.soldalix.architecture.assets_app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.AppSession;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.Iterator;
import java.util.List;

@FragmentName("AssetsAppEntryFragment")
public class AssetsAppEntryFragment extends BaseListFragment<CategoryResp.Category> {

    /**
     * Set from the request 1280 answer and read when the request 365 answer arrives; it is trimmed
     * in place and then given to the adapter as its data.
     */
    private List<CategoryResp.Category> categories;

    // categories "1" and "5" are only offered to depot managers
    private void removeUnsupportedTypes(List<CategoryResp.Category> categories) {
        // An iterator is used so entries can be removed while walking the list; removing through
        // the list inside a for-each loop would throw ConcurrentModificationException.
        Iterator<CategoryResp.Category> it = categories.iterator();
        while (it.hasNext()) {
            CategoryResp.Category category = it.next();
            String value = category.getValue();
            if ("1".equals(value) || "5".equals(value)) {
                it.remove();
            }

        }
    }

    @Override
    public void convert(BaseRVHolderWrapper holder, CategoryResp.Category item) {
        super.convert(holder, item);
        holder.setText(R.id.key, item.getName());
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // The adapter is filled only while handling request 365, which is sent once request 1280
        // has given the categories.
        if (requestId == 1280) {
            CategoryResp resp = (CategoryResp) response.getData();
            // A null answer or a code other than 1 stops here, so request 365 is never sent and
            // the list stays empty.
            if (resp != null && resp.getCode() == 1) {
                categories = resp.getCategories();
                new GroupManager(getAppContext()).queryDepotManages(getCurrentUserId(), AppSession.getGroupNumber(), getResponseListener());
            }
        } else if (requestId == 365) {
            GroupResp resp = (GroupResp) response.getData();
            List<GroupRelationInfo> gris = resp.depotManages;
            // When no depot managers come back, the admin flag is not checked, so "1" and "5" are
            // always removed on this path.
            if (Utility.isEmpty(gris)) {
                removeUnsupportedTypes(categories);
                if (Utility.isNotEmpty(categories)) {
                    listAdapter.setNewData(categories);
                }
                return;
            }
            // The user keeps every category when their id matches a returned manager's userId or,
            // failing that, when AppSession reports an admin. For example, a user who is absent
            // from the list and is not an admin sees only "2", "3" and "4".
            boolean isDepotManager = false;
            for (GroupRelationInfo info : gris) {
                if (getCurrentUserId().equals(info.getUserId())) {
                    isDepotManager = true;
                    break;
                }
            }
            if (!isDepotManager) {
                if (AppSession.isAdmin()) {
                    isDepotManager = true;
                }
            }
            if (!isDepotManager) {
                removeUnsupportedTypes(categories);
            }
            // An empty list is not passed to the adapter, so the rows stay as they were.
            if (Utility.isNotEmpty(categories)) {
                listAdapter.setNewData(categories);
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showLoadingDialog();
        DataRequest request = new DataRequest(getAppContext());
        // The categories first; handleResponse then asks for the depot managers and combines both.
        request.queryCategories(getCurrentUserId(), 0L, "252", getResponseListener());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        CategoryResp.Category category = (CategoryResp.Category) adapter.getItem(position);
        if (category == null) {
            return;
        }
        Intent intent = null;
        // Two steps: the value picks a key, then the key picks the form. The mapping is "1"→0
        // PublishAssetsStorageFragment, "2"→1 PublishAssetsReturnFragment, "3"→3
        // PublishAssetsUseFragment, "4"→2 PublishAssetsBorrowFragment and "5"→4
        // PublishScrappedFragment. Any other value leaves key at -1, so intent stays null and
        // nothing opens.
        int key = -1;
        String value = category.getValue();
        switch (value) {
            case "1":
                key = 0;
                break;
            case "2":
                key = 1;
                break;

            case "3":
                key = 3;
                break;
            case "4":
                key = 2;
                break;
            case "5":
                key = 4;
                break;
        }

        switch (key) {
            case 0:
                intent = PublishAssetsStorageFragment.createIntent(getActivity(),
                        category.getName());
                break;
            case 1:
                intent = PublishAssetsReturnFragment.createIntent(getActivity(),
                        category.getName());
                break;
            case 2:
                intent = PublishAssetsBorrowFragment.newIntent(getActivity(), category.getName());
                break;
            case 3:
                intent = PublishAssetsUseFragment.createIntent(getActivity(), category.getName());
                break;
            case 4:
                intent = PublishScrappedFragment.newIntent(getActivity(), category.getName());
                break;
        }
        if (intent != null) {
            startActivityForResultWithCallback(intent, 49152,
                    new BaseResponseFragment.ActivityResultCallback() {
                        @Override
                        public void onResult(int resultCode, int doWhat, Intent data) {
                            MGReceiver.sendAction("action_refrsh", 0);
                            closeSelf();
                        }
                    });
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.assets_title);
    }
}
