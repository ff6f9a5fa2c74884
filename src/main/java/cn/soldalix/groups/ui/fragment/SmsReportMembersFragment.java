/*
 * Lists the people in one category of a message's SMS report. createIntent packs msg_id, category
 * and name into a fragment intent, and onCreate reads them back. onViewCreated builds the recycler
 * list, and onActivityCreated asks SessionUtils for the members. dispatchResponse puts the reply's
 * entries into the adapter; an empty reply or a failed request shows the empty view. bindMember is
 * protected, so a subclass can change how a row looks.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SessionUtils;
import cn.soldalix.groups.logic.transport.data.SmsReportEntry;
import cn.soldalix.groups.logic.transport.data.SmsSendReportResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseRecyclerFragment;
import cn.soldalix.groups.ui.base.FragmentIntents;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * The people of one category of a message's SMS report (SchoolSmsReportFragment's member rows):
 * each with its name and what the report says of it (request 1108).
 */
@FragmentName("SmsReportMembersFragment")
public class SmsReportMembersFragment extends BaseRecyclerFragment {

    protected String msgId;
    protected String category;
    protected String name;
    protected BaseQuickAdapter<SmsReportEntry, BaseViewHolder> adapter;

    public static Intent createIntent(Context context, String msgId, String category, String name) {
        return putArgs(FragmentIntents.create(context, SmsReportMembersFragment.class), msgId, category, name);
    }

    /**
     * Uses the same keys that onCreate reads, so a caller building its own intent can fill them
     * here.
     */
    static Intent putArgs(Intent intent, String msgId, String category, String name) {
        return intent.putExtra("msg_id", msgId).putExtra("category", category).putExtra("name", name);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            msgId = args.getString("msg_id");
            category = args.getString("category");
            name = args.getString("name");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The category's name is the title; an empty name falls back to the report title.
        setTitleText(StringUtils.isEmpty(name) ? getString(R.string.sms_send_report) : name);
        // The adapter starts with no data, and dispatchResponse fills it.
        adapter = new BaseQuickAdapter<SmsReportEntry, BaseViewHolder>(R.layout.pref_item_value_right, null) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, SmsReportEntry item) {
                bindMember(helper, item);
            }
        };
        initRecyclerView();
        recyclerView.setAdapter(adapter);
    }

    /** One person: the name, and the report's words on it. */
    protected void bindMember(BaseViewHolder helper, SmsReportEntry item) {
        helper.setText(R.id.key, StringUtils.emptyIfNull(item.getName()));
        helper.setText(R.id.value, StringUtils.emptyIfNull(item.getSummary()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showLoading();
        ensureHandler();
        // The reply arrives in dispatchResponse with request id 1108.
        SessionUtils.getInstance(getAppContext()).loadSmsReportMembers(msgId, category, createResponseListener());
    }

    @Override
    protected void onRequestFailed(Response response) {
        // A failed load shows the empty view in place of rows.
        adapter.setEmptyView(R.layout.list_empty_view, recyclerView);
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Replies to other requests go to the base class.
        if (response.getRequestInfo().getRequestId() != 1108) {
            super.dispatchResponse(response);
            return;
        }
        hideProgress();
        List<SmsReportEntry> members = ((SmsSendReportResp) response.getData()).getReports();
        adapter.setNewData(members);
        // A null or empty list of reports shows the empty view.
        if (members == null || members.isEmpty()) {
            adapter.setEmptyView(R.layout.list_empty_view, recyclerView);
        }
    }
}
