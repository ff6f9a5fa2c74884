/*
 * Shows a checkable list of read settings for one group and category, and saves the checked ids.
 * onCreate reads the group and category from the arguments. onActivityCreated shows any cached
 * reply first and then requests fresh data, and dispatchResponse shows a loaded list or returns a
 * result after a save. Rows of type "2" are section headers. A type "1" row excludes the others:
 * clicking it unchecks every other row, and clicking any other row clears it. The right title
 * button sends the checked ids.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.SettingsManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.ReadSettingResp;
import cn.soldalix.groups.logic.transport.data.ReadSettingResp.ReadSettingItem;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseItemAdapter;
import cn.soldalix.groups.ui.view.GroupMemberItemViews;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CheckableDelegate;

import java.util.ArrayList;
import java.util.List;

@FragmentName("ReadInfoSettingFragment")
public class ReadInfoSettingFragment extends BaseListFragment3 implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Created lazily by getAdapter, which both the list setup and showItems go through, so they
     * share one instance.
     */
    private ReadInfoAdapter adapter;
    private String categoryId;
    private String groupNumber;
    /**
     * The list that the selection helpers change and onClick reads; null until showItems runs.
     */
    private List<ReadSettingItem> items;

    private class ReadInfoAdapter extends BaseItemAdapter {
        private LayoutInflater inflater;

        public ReadInfoAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            // Automatic notify is off, so showItems and onItemClick call notifyDataSetChanged
            // themselves after changing data.
            setNotifyOnChange(false);
        }

        @Override
        public int getItemViewType(int position) {
            Object o = getItem(position);
            String type = ((ReadSettingItem) o).getType();
            if ("2".equals(type)) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, int viewType) {
            View view = null;
            ReadSettingItem object = null;
            switch (viewType) {
                case 1: {
                    // The holder is built once per inflated row and kept in the view's tag, so
                    // recycled rows skip the view lookups.
                    if (convertView == null) {
                        view = inflater.inflate(R.layout.select_list_item, parent, false);
                        GroupMemberItemViews.CheckItemHolder itemHolder = new GroupMemberItemViews.CheckItemHolder();
                        itemHolder.group = view.findViewById(R.id.group);
                        itemHolder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                        itemHolder.text = (TextView) view.findViewById(R.id.text);
                        ((CheckableDelegate.CheckableHost) itemHolder.group).setCheckableChild(itemHolder.checkBox);
                        view.setTag(itemHolder);
                    } else {
                        view = convertView;
                    }

                    GroupMemberItemViews.CheckItemHolder itemHolder = (GroupMemberItemViews.CheckItemHolder) view.getTag();
                    object = (ReadSettingItem) getItem(position);
                    if (object == null) {
                        return view;
                    }
                    // The check state is set from the item's flag on every bind, because a
                    // recycled row still shows the previous item's state.
                    if (object.getFlag() != null && Constants.AnswerFlags.YES.equals(object.getFlag())) {
                        itemHolder.checkBox.setChecked(true);
                    } else {
                        itemHolder.checkBox.setChecked(false);
                    }
                    itemHolder.text.setText(StringUtils.emptyIfNull(object.getName()));
                }
                break;
                case 0: {
                    if (convertView == null) {
                        view = inflater.inflate(R.layout.list_section_item, parent, false);
                        GroupMemberItemViews.SectionHolder sectionHolder = new GroupMemberItemViews.SectionHolder();
                        sectionHolder.bindView(view);
                        view.setTag(sectionHolder);

                    } else {
                        view = convertView;
                    }
                    GroupMemberItemViews.SectionHolder sectionHolder = (GroupMemberItemViews.SectionHolder) view.getTag();
                    object = (ReadSettingItem) getItem(position);
                    sectionHolder.title.setText(StringUtils.emptyIfNull(object.getName()));
                }
                break;
                // Any other view type just reuses convertView unchanged.
                default: {
                    view = convertView;
                }
            }
            return view;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            // Nothing is sent before the items have loaded.
            if (items == null || items.isEmpty()) {
                return;
            }
            List<String> list = new ArrayList<>();
            for (ReadSettingItem item : items) {
                if (item.getFlag() != null && Constants.AnswerFlags.YES.equals(item.getFlag())) {
                    if (item.getId() != null) {
                        list.add(item.getId() + "");
                    }
                }
            }
            // Checked ids are joined with commas and the trailing comma is removed, so ids 4 and 9
            // give "4,9"; with nothing checked the request carries "0".
            StringBuilder builder = new StringBuilder();

            if (!list.isEmpty()) {
                for (String diskValue : list) {
                    builder.append(diskValue).append(",");
                }
                builder.deleteCharAt(builder.length() - 1);
            }
            ReadSettingResp.ReadSettingRequest readSettingRequest = new ReadSettingResp.ReadSettingRequest();
            readSettingRequest.setGroupNumber(groupNumber);
            // categoryId comes from the arguments and must be numeric to be parsed here.
            readSettingRequest.setCategoryId(Long.valueOf(Long.parseLong(categoryId)));
            readSettingRequest.setSelectedIds(builder.length() > 0 ? builder.toString() : "0");

            ReadSettingResp resp = new ReadSettingResp();
            resp.setRequest(readSettingRequest);
            ensureHandler();
            // The loading dialog is closed in the 7683 branch of dispatchResponse.
            showLoadingById(R.string.submitting_data, false);
            new SettingsManager(getActivity().getApplicationContext())
                    .saveReadSetting(getCurrentUserId(), resp, new WeakRefResponseListener(this));
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.read_seeting_period);
        UIAction.setRightButton(view, R.drawable.ic_ok, this);
        listView.setOnItemClickListener(this);

        listView.setAdapter(getAdapter());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        categoryId = bundle.getString("category_id");
        bundle.getString("category_name");
        groupNumber = bundle.getString("group_number");
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        int rId = response.getRequestInfo().getRequestId();

        switch (rId) {
            // 7684 carries the loaded list. Code 1 shows it; any other result breaks out to
            // handleFailure below.
            case 7684: {
                ReadSettingResp data = (ReadSettingResp) response.getData();
                if (data != null) {
                    if (data.getCode() == 1) {
                        showItems(data);
                        return;
                    }
                }
            }
            break;
            // 7683 follows a save. The loading dialog closes in both outcomes; code 1 returns an
            // empty result intent to the caller, and other codes report failure.
            case 7683: {
                dismissLoadingDialog();
                BaseResp data = (ReadSettingResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    Intent intent = new Intent();
                    returnResult(intent);
                    return;
                }
            }
            break;
            default:
                super.dispatchResponse(response);
                return;
        }
        UIAction.handleFailure(this, getActivity(), response, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String userId = getCurrentUserId();
        // The cache is keyed by user, group and category, so a cached list appears at once while
        // the network request runs; the fresh reply then replaces it through showItems.
        String key = SettingsManager.getCacheKey(userId, "read_course_week", null, groupNumber, categoryId);
        ReadSettingResp data = Utility.loadCache(getActivity(), userId, key, ReadSettingResp.class);
        if (data != null && data.getCode() == 1) {
            showItems(data);
        }

        ensureHandler();
        new SettingsManager(getActivity().getApplicationContext())
                .loadReadSetting(userId, groupNumber, categoryId, "read_course_week", true, new WeakRefResponseListener(this));
    }

    /**
     * Runs when a type "1" row is clicked: type "1" rows become YES and every other non-section
     * row becomes NO, while sections are skipped.
     */
    private void resetItemSelection() {
        for (ReadSettingItem item : items) {
            String type = item.getType();
            if ("2".equals(type)) {
                continue;
            }
            if ("1".equals(type)) {
                item.setFlag(Constants.AnswerFlags.YES);
            } else {
                item.setFlag(Constants.AnswerFlags.NO);
            }
        }
    }

    /**
     * Flips the clicked row, then sets every type "1" row to NO, so choosing a specific row always
     * clears the exclusive option.
     */
    private void toggleItemSelection(ReadSettingItem item) {
        Integer strFlag = item.getFlag();
        if ((strFlag != null) && (Constants.AnswerFlags.YES.equals(strFlag))) {
            item.setFlag(Constants.AnswerFlags.NO);
        } else {
            item.setFlag(Constants.AnswerFlags.YES);
        }
        for (ReadSettingItem i : items) {
            String type = i.getType();
            if ("2".equals(type)) {
                continue;
            }
            if ("1".equals(type)) {
                i.setFlag(Constants.AnswerFlags.NO);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Positions below the header count belong to header views, not to items.
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }

        ReadSettingItem item = (ReadSettingItem) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        // A type "1" row always goes through the reset rather than a toggle, so clicking it again
        // keeps it checked.
        if ("1".equals(item.getType())) {
            resetItemSelection();
        } else {
            toggleItemSelection(item);
        }

        getAdapter().notifyDataSetChanged();
    }

    /**
     * Gives the reply's list to the adapter and stores it in items, which the click handlers
     * change before the adapter redraws.
     */
    private void showItems(ReadSettingResp items) {

        ReadInfoAdapter adapter = getAdapter();
        adapter.setItems(items.getItems());
        adapter.notifyDataSetChanged();
        this.items = items.getItems();

    }

    private ReadInfoAdapter getAdapter() {
        if (adapter == null) {
            adapter = new ReadInfoAdapter(getActivity());
        }
        return adapter;
    }
}
