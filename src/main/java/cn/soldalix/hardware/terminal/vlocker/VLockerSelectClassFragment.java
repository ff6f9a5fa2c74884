/*
 * Lists the classes of one school so that a locker cell can be assigned to one of them. Cached
 * class data is shown first when present with code 1; then the same data is requested from the
 * server, and a successful reply replaces the list. Tapping a class sets the school id on the cell
 * and hands it to VLockerSelectUserFragment with request code 294. When that screen returns OK,
 * this one returns an empty result as well, so the details screen, which started it with 294,
 * reloads the box.
 */
package cn.soldalix.hardware.terminal.vlocker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.VLockerBoxAllotsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ResourceUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

@FragmentName("VLockerSelectClassFragment")
public class VLockerSelectClassFragment extends BaseListFragment<GroupInfo> {

    /**
     * Parsed with Long.valueOf on every class tap, so it must hold a decimal number.
     */
    @SimpleAutowire("school_id")
    private String mSchoolId;

    /**
     * The cell being assigned. It is read in onViewCreated, so start must have supplied it.
     */
    @SimpleAutowire("data")
    private VLockerBoxAllotsResp.Allot mAllot;

    /**
     * Extra keys match the autowired fields. Passing the allot through putExtra needs it to be
     * Serializable or Parcelable.
     */
    public static void start(Fragment fragment, String schoolId, VLockerBoxAllotsResp.Allot allot, int reqCode) {
        Intent intent = BaseFragment.newIntent(fragment.getActivity(), VLockerSelectClassFragment.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("data", allot);
        fragment.startActivityForResult(intent, reqCode);
    }

    private void showGroups(GroupResp resp) {
        mAdapter.setNewData(resp.getClasses());
    }

    @Override
    public void convert(BaseRVHolderWrapper holder, GroupInfo data) {
        super.convert(holder, data);
        holder.setText(R.id.key, data.getName());
    }

    @Override
    protected void dispatchResponse(Response r) {
        // Replies that arrive after the fragment is detached are dropped.
        if(!isAdded()) {
            return;
        }
        Object o = r.getData();
        int requestId = r.getRequestInfo().getRequestId();

        BaseResp resp = (BaseResp) o;
        if (resp == null || resp.getCode() != 1) {
            dismissLoadingDialog();
            UIAction.handleFailure(this, getActivity(), r, 0);
            return;
        }

        switch (requestId) {
            // Request id 314 carries a GroupResp, and its classes replace the list.
            case 314:
                dismissLoadingDialog();
                showGroups((GroupResp) o);
                return;
            default:
                break;
        }

        super.dispatchResponse(r);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cache key uses the same user, "school_basic_info" type and school as the request
        // below, so the cached and the fresh data describe the same school.
        String userId = getCurrentUserId();
        String key = GroupManager.buildGroupFileKey(userId, "school_basic_info", null, mSchoolId);
        GroupResp resp = Utility.readCache(getContext(), userId, key, GroupResp.class);
        if (resp != null && resp.getCode() == 1) {
            showGroups(resp);
        }
        new GroupManager(getAppContext()).getSchoolBasicInfo(userId, "school_basic_info", mSchoolId, true, new WeakRefResponseListener(this));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // 294 is the user picker finishing with OK; an empty result is passed up to the screen
            // that opened this one.
            case 294:
                returnResult(new Intent());
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        GroupInfo groupInfo = mAdapter.getData().get(position);
        // The school id is written onto the shared allot before it is handed on, so the next
        // screen receives it.
        mAllot.setSchoolId(Long.valueOf(mSchoolId));
        VLockerSelectUserFragment.start(this, groupInfo.getGroupId(), groupInfo.getName(), mAllot, 294);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Toasts the number of the cell being assigned.
        showShortToast(ResourceUtils.formatString(R.string.smart_terminal_vlock_box_number, mAllot.getBoxnum()));

        // A section header with the class-selection title is added above the list.
        View who = LayoutInflater.from(getActivity()).inflate(R.layout.list_section_item, recyclerView, false);
        ((TextView) who.findViewById(R.id.section_title)).setText(R.string.select_class_title);
        mAdapter.addHeaderView(who);
    }
}
