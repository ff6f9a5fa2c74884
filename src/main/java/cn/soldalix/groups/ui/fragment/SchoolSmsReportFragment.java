/*
 * Shows the delivery report for one SMS message as a list of groups that can be expanded. The
 * message id arrives as an argument; onActivityCreated shows loading and asks for the report, and
 * the reply with id 1107 is either flattened into list rows or turned into an empty state.
 * setReportData builds three kinds of row: one root group that holds entries without subgroups, a
 * section header for each entry with subgroups, and a group row for each subgroup with its members
 * as children. MyAdapter draws each row by its view type and expands or collapses groups on tap.
 * Tapping a member with a category opens a per-category member list for the same message.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SessionUtils;
import cn.soldalix.groups.logic.transport.data.SmsReportEntry;
import cn.soldalix.groups.logic.transport.data.SmsReportGroup;
import cn.soldalix.groups.logic.transport.data.SmsReportGroupItem;
import cn.soldalix.groups.logic.transport.data.SmsReportMemberItem;
import cn.soldalix.groups.logic.transport.data.SmsReportSectionItem;
import cn.soldalix.groups.logic.transport.data.SmsSendReportResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@FragmentName("SchoolSmsReportFragment")
public class SchoolSmsReportFragment extends cn.soldalix.groups.ui.base.BaseRecyclerFragment implements BaseQuickAdapter.OnItemClickListener {

    /**
     * Read from the arguments in onCreate, and used both for the report request and for the
     * screens opened from member rows.
     */
    private String msgId;
    private MyAdapter adapter;

    public static Intent createIntent(Context context, String msgId) {
        Intent intent = cn.soldalix.groups.ui.base.FragmentIntents.create(context, SchoolSmsReportFragment.class);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            msgId = arguments.getString("msg_id");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(getString(R.string.sms_send_report));

        // Created with no data; rows arrive later through setNewData when the report reply is
        // handled.
        adapter = new MyAdapter(null);
        adapter.setOnItemClickListener(this);
        initRecyclerView();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showLoading();
        SessionUtils.getInstance(getAppContext()).loadSmsSendReport(msgId, this);
    }

    /**
     * Any failed request leaves the screen showing the empty view instead of the loading state.
     */
    @Override
    protected void onRequestFailed(Response response) {
        showEmptyState();
    }

    @Override
    protected void dispatchResponse(Response response) {
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        switch (requestId) {
            case 1107:
                hideProgress();
                SmsSendReportResp parser = (SmsSendReportResp) response.getData();
                // A code of 1 means success. Any other code shows the empty view together with the
                // server's message.
                if (1 == parser.getCode()) {
                    setReportData(parser.getReports());
                } else {
                    showEmptyState();
                    showMessage(parser.getMsg());
                }
                break;
            default:
                super.dispatchResponse(response);
        }
    }

    /**
     * Sets the layout used for the empty view again on each call. The guard skips this if the
     * adapter has not been created yet.
     */
    public void setEmptyView() {
        if (adapter != null) {
            adapter.setEmptyView(R.layout.list_empty_view, recyclerView);
        }
    }

    protected void showEmptyState() {
        setEmptyView();
        // Needs the adapter to exist, because getEmptyView is read right after the empty layout is
        // set.
        ViewUtil.show(adapter.getEmptyView().findViewById(R.id.empty_view));
    }

    private void setReportData(List<SmsReportEntry> data) {

        // A null or empty report list shows the empty view and adds no rows.
        if (Utility.isEmpty((Collection<?>) data)) {
            showEmptyState();
            return;
        }

        final List<MultiItemEntity> list = new ArrayList<>();
        // The root group is always added first, even when no entry lacks subgroups. In that case
        // it has no children, and the adapter hides its arrow and turns off its click.
        SmsReportGroupItem rootGroup = new SmsReportGroupItem();
        rootGroup.setName(getResources().getString(R.string.search_in_group_base_info_group_title));
        list.add(rootGroup);

        for (SmsReportEntry baseInfo : data) {

            List<SmsReportGroup> subList = baseInfo.getGroups();
            if (Utility.isEmpty((Collection<?>) subList)) { // 没有下级分组

                // This member is added as a child of the root group, not as a top-level row, so it
                // only appears when the root group is expanded.
                SmsReportMemberItem user = new SmsReportMemberItem();
                user.setCategory(baseInfo.getCategory());
                user.setName(baseInfo.getName());

                user.setSummary(baseInfo.getSummary());

                rootGroup.addSubItem(user);

            } else {

                // The section header is a flat row with no children. It is added before that
                // entry's subgroup rows so it appears above them.
                SmsReportSectionItem classGroup = new SmsReportSectionItem();
                classGroup.setName(baseInfo.getName());
                classGroup.setSummary(baseInfo.getSummary());
                list.add(classGroup);

                for (SmsReportGroup sgBaseInfo : subList) {

                    // Example: entry B with subgroups G1 (members m1, m2) and G2 (no members) adds
                    // the rows section B, G1 and G2. Only G1 gets children, so only G1 shows an
                    // arrow.
                    SmsReportGroupItem memberGroup = new SmsReportGroupItem();
                    memberGroup.setCategory(sgBaseInfo.getCategory());
                    memberGroup.setName(sgBaseInfo.getName());
                    memberGroup.setSummary(sgBaseInfo.getSummary());

                    List<SmsReportEntry> users = sgBaseInfo.getEntries();
                    if (Utility.isNotEmpty((Collection<?>) users)) {
                        for (SmsReportEntry member : users) {
                            SmsReportMemberItem user = new SmsReportMemberItem();
                            user.setName(member.getName());
                            user.setCategory(member.getCategory());
                            user.setSummary(member.getSummary());
                            memberGroup.addSubItem(user);
                        }
                    }

                    list.add(memberGroup);
                }
            }
        }

        adapter.setNewData(list);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Object o = adapter.getItem(position);
        // Section and group rows are ignored here. A member with an empty category opens nothing.
        if (o instanceof SmsReportMemberItem) {
            SmsReportMemberItem un = (SmsReportMemberItem) o;
            if (StringUtils.isNotEmpty(un.getCategory())) {
                // The category "other" opens a different screen from every other category. Both
                // screens get the same message id, category and name.
                Intent intent = "other".equals(un.getCategory()) ?
                        SmsReportOtherMembersFragment.createIntent(getActivity(), msgId, un.getCategory(), un.getName())
                        : SmsReportMembersFragment.createIntent(getActivity(), msgId, un.getCategory(), un.getName());
                startActivity(intent);
            }
        }
    }

    /**
     * convert casts each row by its view type, so each item class must report the matching type: 0
     * for a group, 1 for a member and 2 for a section.
     */
    public static class MyAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

        MyAdapter(List<MultiItemEntity> data) {
            super(data);
            addItemType(0, R.layout.list_item_b);
            addItemType(1, R.layout.pref_item_value_right);
            addItemType(2, R.layout.list_section_item_with_text);
        }

        @Override
        protected void convert(@NonNull final BaseViewHolder helper, MultiItemEntity item) {

            final int type = helper.getItemViewType();
            if (0 == type) {
                final SmsReportGroupItem groupItem = (SmsReportGroupItem) item;
                helper.setText(R.id.key, groupItem.getName());
                helper.setText(R.id.value, groupItem.getSummary());

                ImageView img = (ImageView) helper.getView(R.id.arrow);

                if (groupItem.isExpanded()) {
                    img.setImageResource(R.drawable.ic_down_arrow);
                } else {
                    img.setImageResource(R.drawable.ic_right_arrow);
                }

                View wrapper = helper.getView(R.id.group);
                // Rows are reused, so a group with no children must clear any click listener and
                // arrow left over from an earlier binding.
                if (Utility.isEmpty((Collection<?>) groupItem.getSubItems())) {
                    img.setVisibility(View.GONE);
                    wrapper.setOnClickListener(null);
                } else {
                    img.setVisibility(View.VISIBLE);
                    wrapper.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean expand = groupItem.isExpanded();
                            // The position is read when the tap happens, because expanding or
                            // collapsing other groups moves rows after binding.
                            int position = helper.getAdapterPosition();
                            if (expand) {
                                collapse(position);
                            } else {
                                expand(position);
                            }
                        }
                    });
                }
            } else if (1 == type) {
                SmsReportMemberItem user = (SmsReportMemberItem) item;
                helper.setText(R.id.key, user.getName());
                helper.setText(R.id.value, user.getSummary());

            } else if (2 == type) {
                SmsReportSectionItem group = (SmsReportSectionItem) item;
                String summary = group.getSummary();
                if (StringUtils.isNotEmpty(summary)) {
                    // Example: name Grade One with summary 12 becomes "Grade One(12)". An empty
                    // summary shows the name alone.
                    helper.setText(R.id.section_title, group.getName() + "(" + summary + ")");
                } else {
                    helper.setText(R.id.section_title, group.getName());
                }
            }
        }
    }
}
