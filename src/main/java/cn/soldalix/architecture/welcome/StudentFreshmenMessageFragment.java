/*
 * Lists freshman notices for a publish id with each one's read state, and reloads the list when a
 * matching local broadcast arrives. onActivityCreated requests the list and registers the
 * receiver; handleResponse replaces the adapter data, bindItem draws the name and read text, and
 * tapping an item opens its detail screen. The receiver is unregistered in onDestroyView, so each
 * new view registers a fresh one.
 */
package cn.soldalix.architecture.welcome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.FreshmenManager;
import cn.soldalix.groups.logic.transport.data.dd.freshmen.FreshmenNoticeResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentArgs;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

/**
 * 新生通知
 */
@FragmentName("StudentFreshmenMessageFragment")
public class StudentFreshmenMessageFragment extends BaseListFragment<FreshmenNoticeResp.Item> {

    @SimpleAutowire("publishId")
    private String mPublishId;

    /**
     * Null while no receiver is registered; the null checks keep a second register or unregister
     * call from doing anything.
     */
    private RefreshReceiver refreshReceiver;

    @Override
    protected void handleResponse(Response response) {
        // Only request id 155650 is the notice list load; any other id goes to the base class.
        if (response.getRequestInfo().getRequestId() != 155650) {
            super.handleResponse(response);
            return;
        }
        FreshmenNoticeResp resp = (FreshmenNoticeResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            showResponseError(response);
            return;
        }

        // The reply replaces the whole list, so a refresh shows the new items rather than
        // appending them.
        mAdapter.setNewData(resp.getItems());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadFreshmenList();
        registerRefreshReceiver();
    }

    private void loadFreshmenList() {
        FreshmenManager asyncExecutorService = new FreshmenManager(getAppContext());
        // The reply comes back to handleResponse through the response listener, for the initial
        // load and for each broadcast refresh.
        asyncExecutorService.requestFreshmenList(mPublishId, getUserId(), getResponseListener());
    }

    private void registerRefreshReceiver() {
        if (refreshReceiver == null) {
            IntentFilter filter = new IntentFilter();
            // Registered through LocalBroadcastManager, so only broadcasts sent the same way
            // inside this app process reach it.
            filter.addAction("com.cmcc.smartschool.refresh_freshmen_list");
            refreshReceiver = new RefreshReceiver();
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, filter);
        }
    }

    private void unregisterRefreshReceiver() {
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterRefreshReceiver();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        FreshmenNoticeResp.Item item = (FreshmenNoticeResp.Item) adapter.getItem(position);
        if (item == null) {
            return;
        }
        // The tapped item goes to the detail screen as JSON together with mPublishId.
        startActivity(FreshmenInfoFragment.newIntent(getActivity(), Utility.toJson(item), mPublishId));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(R.string.student_freshmen_title);
    }

    public static Intent newIntent(Context context, String studentId) {
        Intent intent = BaseFragment.createIntent(context, StudentFreshmenMessageFragment.class);
        FragmentArgs.putArgs(intent, StudentFreshmenMessageFragment.class, studentId);
        return intent;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, FreshmenNoticeResp.Item item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.getName()));
        String receiveStatus = item.getReadStatus();
        // Shows read when readStatus equals the string form of Constants.ReceiveStatus.YES; null
        // or any other value shows unread.
        holder.setText(R.id.value, String.valueOf(Constants.ReceiveStatus.YES).equals(receiveStatus) ? R.string.freshmen_read : R.string.freshmen_un_read);

    }

    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that arrives while the fragment is not added is ignored, so no reload
            // starts for it.
            if (!isAdded()) {
                return;
            }

            if ("com.cmcc.smartschool.refresh_freshmen_list".equals(intent.getAction())) {
                loadFreshmenList();
            }
        }
    }

}
