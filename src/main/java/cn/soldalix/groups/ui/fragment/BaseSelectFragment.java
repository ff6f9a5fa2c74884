package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupRequestSender;
import cn.soldalix.groups.logic.transport.data.GroupInfoResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.SelectManagerGroup;
import cn.soldalix.groups.ui.view.SelectManagerView;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * People picked level by level (the approvers of a message type in a group): one row of
 * selectGroup per item createItems() gives. The persons the group has for the message type
 * (request 3872) go to onDataLoaded, which puts them into the items. OK returns the persons of all
 * items, in item order, as a JSON list under "text". Arguments: "group_number", "message_type",
 * "title".
 */
public abstract class BaseSelectFragment extends BaseFragment {

    protected String groupNumber;
    protected String messageType;
    protected ArrayList<SelectManagerGroup.SelectItem> selectItems;
    protected SelectManagerGroup selectGroup;

    /** The levels, in order. */
    protected abstract ArrayList<SelectManagerGroup.SelectItem> createItems();

    /** The persons of the group for the message type; puts them into selectItems and shows them. */
    protected abstract void onDataLoaded(List<GroupRelationInfo> list);

    @Override
    protected int popBackStackSelf() {
        return R.layout.base_select;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupNumber = args.getString("group_number");
            messageType = args.getString("message_type");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setRightButton(view, R.drawable.ic_ok, this);
        Bundle args = getArguments();
        String title = args == null ? null : args.getString("title");
        if (!StringUtils.isEmpty(title)) {
            UIAction.setTitle(this, title);
        }
        selectGroup = (SelectManagerGroup) view.findViewById(R.id.select_group);
        selectItems = createItems();
        if (selectItems == null) {
            selectItems = new ArrayList<>();
        }
        selectGroup.setData(selectItems);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureHandler();
        showLoadingById(R.string.loading_data, true);
        new GroupRequestSender(getActivity().getApplicationContext()).queryPersons(messageType, groupNumber,
                createResponseListener());
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != 3872) {
            super.dispatchResponse(response);
            return;
        }
        dismissLoadingDialog();
        GroupInfoResp resp = (GroupInfoResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }
        onDataLoaded(resp.persons);
    }

    @Override
    protected void onRightImageClick(View v, int id) {
        ArrayList<GroupRelationInfo> persons = new ArrayList<>();
        for (SelectManagerGroup.SelectItem item : selectItems) {
            for (SelectManagerView.ManagerItem person : item.relations) {
                if (person instanceof GroupRelationInfo) {
                    persons.add((GroupRelationInfo) person);
                }
            }
        }
        Intent data = new Intent();
        data.putExtra("text", JsonUtils.getGson().toJson(persons));
        returnResult(data);
    }
}
