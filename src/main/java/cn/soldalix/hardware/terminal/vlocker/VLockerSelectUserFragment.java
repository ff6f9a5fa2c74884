/*
 * Shows the members of one class and assigns the passed allot to the member the user taps. The
 * start method puts the group id, the group name and the allot into the intent under the keys the
 * three autowired fields name. onActivityCreated asks for the members. A tap rewrites mAllot and
 * submits it. Both replies come back through dispatchResponse: the member reply fills the adapter,
 * and the update reply ends the screen.
 */
package cn.soldalix.hardware.terminal.vlocker;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.TerminalRequestService;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.VLockerBoxAllotsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the members of one class (request 261). Picking a member gives the allot (locker cell) to
 * that member (request 17413); on success the screen closes with an OK result, so the class list
 * and the locker details reload.
 */
@FragmentName("VLockerSelectUserFragment")
public class VLockerSelectUserFragment extends BaseListFragment<GroupRelationInfo> {

    @SimpleAutowire("group_id")
    private String mGroupId;

    @SimpleAutowire("group_name")
    private String mGroupName;

    /**
     * Each tap rewrites this object's user and group fields, so a tap after a failed submit
     * overwrites the earlier choice.
     */
    @SimpleAutowire("data")
    private VLockerBoxAllotsResp.Allot mAllot;

    public static void start(Fragment fragment, String groupId, String groupName, VLockerBoxAllotsResp.Allot allot,
                             int reqCode) {
        Intent intent = BaseFragment.newIntent(fragment.getActivity(), VLockerSelectUserFragment.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("data", allot);
        fragment.startActivityForResult(intent, reqCode);
    }

    @Override
    public void convert(BaseRVHolderWrapper holder, GroupRelationInfo data) {
        super.convert(holder, data);
        holder.setText(R.id.key, StringUtils.emptyIfNull(data.name));
    }

    @Override
    protected void dispatchResponse(Response r) {
        // Replies that arrive after the fragment has left its activity are dropped, because
        // handling them uses the activity and the adapter.
        if (!isAdded()) {
            return;
        }
        BaseResp resp = (BaseResp) r.getData();
        int requestId = r.getRequestInfo().getRequestId();
        // Replies to other requests go to the base class as they are, and the loading dialog is
        // left for it to handle.
        if (requestId != 261 && requestId != 17413) {
            super.dispatchResponse(r);
            return;
        }
        dismissLoadingDialog();
        // Code 1 is the only success. A null body or any other code goes to the shared failure
        // handler, and the list or pending result stays as it was.
        if (resp == null || resp.getCode() != 1) {
            UIAction.handleFailure(this, getActivity(), r, 0);
            return;
        }
        if (requestId == 261) {
            List<GroupRelationInfo> members = ((GroupResp) resp).getRelations();
            // A reply without relations becomes an empty list, so the adapter always gets a list
            // and shows no rows.
            mAdapter.setNewData(members == null ? new ArrayList<GroupRelationInfo>() : members);
        } else {
            // The result carries no extras, so the caller can act on the result code alone.
            returnResult(new Intent());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showLoadingMessage(R.string.loading_data);
        // The handler is made on the main thread before the request goes out.
        ensureHandler();
        new GroupManager(getAppContext()).getMembers(getCurrentUserId(), null, mGroupId, null, false, 0L,
                new WeakRefResponseListener(this));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        GroupRelationInfo member = mAdapter.getItem(position);
        // A tap on a position with no item, or on a screen opened without an allot, does nothing.
        if (member == null || mAllot == null) {
            return;
        }
        mAllot.setUserId(member.userId);
        mAllot.setUname(member.name);
        mAllot.setGname(mGroupName);

        // The update takes a list of allots, and here it holds just the one being reassigned.
        VLockerBoxAllotsResp allotsResp = new VLockerBoxAllotsResp();
        List<VLockerBoxAllotsResp.Allot> allots = new ArrayList<>(1);
        allots.add(mAllot);
        allotsResp.setAllots(allots);

        showLoadingMessage(R.string.submitting_data);
        ensureHandler();
        new TerminalRequestService(getAppContext()).updateBoxAllots(allotsResp, new WeakRefResponseListener(this));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is the group name, or an empty string when none was passed.
        UIAction.setTitle(this, StringUtils.emptyIfNull(mGroupName));
    }
}
