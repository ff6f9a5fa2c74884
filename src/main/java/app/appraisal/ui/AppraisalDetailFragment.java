/*
 * Lists the child entries of one appraisal category. onCreate reads the category id and name from
 * the arguments, onViewCreated puts the name in the title, and onActivityCreated shows a loading
 * message and sends the child-list request. handleResponse takes only request 335: it fills the
 * list from the response's children and shows the empty view when there are none. Any other
 * request id goes to the base class, and each row shows only the child's name.
 */
package app.appraisal.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The sub-items of one teacher appraisal category, opened from a row of
 * TeacherAppraisalStatisticsFragment: GroupManager.getTeacherAppraisalChildList (request 335)
 * for the category id, one row per child, under the category's name as title.
 * Arguments: "extension_json", "category_id", "name", "group_number".
 */
@FragmentName("AppraisalDetailFragment")
public class AppraisalDetailFragment extends SimpleListFragment<GroupRelationInfo> {

    /**
     * Set once in onCreate and passed unchanged to the request; stays null when the arguments are
     * missing or lack the key.
     */
    private String categoryId;
    private String name;

    /**
     * The extra keys must match the ones onCreate reads; a key spelled differently on either side
     * leaves that field null.
     */
    public static Intent newIntent(Context context, String extensionJson, String categoryId, String name,
                                   String groupNumber) {
        Intent intent = BaseFragment.newIntent(context, AppraisalDetailFragment.class);
        intent.putExtra("extension_json", extensionJson);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("name", name);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The launch intent's extras arrive here as the fragment arguments.
            categoryId = args.getString("category_id");
            name = args.getString("name");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, StringUtils.nullToEmpty(name));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler is set up before the request goes out, and the loading message stays until
        // handleResponse dismisses it for request 335.
        ensureHandler();
        showLoadingMessage(R.string.loading_data);
        GroupManager.newInstance(getAppContext()).getTeacherAppraisalChildList(categoryId,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // A response that arrives after the fragment is detached is dropped whatever its id, and
        // the loading message is not dismissed.
        if (!isAdded()) {
            return;
        }
        // Only request 335 is handled here; every other id goes to super, so the base list keeps
        // its own requests.
        if (response.getRequestInfo().getRequestId() != 335) {
            super.handleResponse(response);
            return;
        }
        dismissLoadingDialog();
        GroupResp resp = (GroupResp) response.getData();
        // A missing body or any code other than 1 counts as a failure, and the list is left as it
        // was.
        if (resp == null || resp.getCode() != 1) {
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }
        // setItems gets the children even when they are null; the check below shows the empty view
        // for both null and an empty list.
        setItems(resp.getChilds());
        if (resp.getChilds() == null || resp.getChilds().isEmpty()) {
            showEmptyView();
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.appraisal_detail_item;
    }

    @Override
    public void convertItem(BaseRVHolderWrapper holder, GroupRelationInfo item) {
        super.convertItem(holder, item);
        // A null name shows as empty text.
        holder.setText(R.id.name, StringUtils.nullToEmpty(item.getName()));
    }
}
