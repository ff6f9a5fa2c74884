/*
 * Shows a checklist of cycle settings passed in as JSON and returns the user's choices to the
 * caller. onCreate keeps the "text" argument, onActivityCreated parses it and hands the items to
 * CycleItemAdapter, and onItemClick changes the items' states in place. The title-bar OK button
 * turns the selected ids and names, plus the whole item list, into the result intent. Items of
 * type "2" are drawn as section headers and are never changed by toggling; a type "1" item works
 * as a select-all entry that excludes the other items.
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
import cn.soldalix.groups.logic.transport.data.CycleSettingResp;
import cn.soldalix.groups.logic.transport.data.CycleSettings;
import cn.soldalix.groups.logic.transport.data.CycleSettings.CycleSettingItem;
import cn.soldalix.groups.ui.adapter.BaseItemAdapter;
import cn.soldalix.groups.ui.view.GroupMemberItemViews;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.ui.comm_view.CheckableDelegate;

import java.util.ArrayList;
import java.util.List;

@FragmentName("ReadInfoCycleSettingFragment")
public class ReadInfoCycleSettingFragment extends BaseListFragment3 implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Created lazily by getAdapter, so setItems and onViewCreated share the same instance
     * whichever runs first.
     */
    private CycleItemAdapter adapter;
    /**
     * The same list the adapter shows. Toggles change these objects, and the OK handler serialises
     * this list, so the states shown and the states returned match.
     */
    private List<CycleSettingItem> items;
    /**
     * Raw JSON from the "text" argument; if it is empty or missing, the screen closes itself.
     */
    private String settingsText;

    /**
     * Stays unset when parsing fails or yields no items; the OK button then returns without a
     * result.
     */
    private void setItems(List<CycleSettingItem> items) {
        CycleItemAdapter adapter = getAdapter();
        adapter.setData(items);
        adapter.notifyDataSetChanged();
        this.items = items;
    }

    private CycleItemAdapter getAdapter() {
        if (adapter == null) {
            adapter = new CycleItemAdapter(getActivity());
        }
        return adapter;
    }

    //点击单个条目
    protected void toggleItem(CycleSettingItem item) {
        // A null state counts as NO, so the first tap selects the item. YES flips to NO, and any
        // other value becomes YES.
        String answer = item.getState() == null ? String.valueOf(Constants.AnswerFlags.NO) : item.getState();
        answer = String.valueOf(Constants.AnswerFlags.YES).equals(answer) ? String.valueOf(Constants.AnswerFlags.NO) : String.valueOf(Constants.AnswerFlags.YES);
        item.setState(answer);

        // After a single item changes, every type "1" entry is set to NO and headers are skipped,
        // so select-all and single choices are never selected together.
        for (CycleSettingItem cycleItem : items) {
            String id = cycleItem.getType();
            if ("2".equals(id)) {
                continue;
            }
            //选择单个item,全选item回到未选中状态
            if ("1".equals(id)) {
                cycleItem.setState(String.valueOf(Constants.AnswerFlags.NO));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no settings text there is nothing to show, so the screen closes.
        if (StringUtils.isEmpty(settingsText)) {
            closeSelf();
            return;
        }

        CycleSettingResp r = CycleSettingResp.fromJson(settingsText);
        // A parse failure or an empty list leaves the list empty and the screen open.
        if (r == null || r.getSettings() == null) {
            return;
        }

        List<CycleSettingItem> items = r.getSettings().getItems();
        if (items == null || items.isEmpty()) {
            return;
        }

        setItems(items);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Only the OK button in the title bar builds a result; other clicks go to the parent.
        if (id == R.id.title_right_img_btn) {
            if (items == null || items.isEmpty()) {
                return;
            }

            final List<String> ids = new ArrayList<String>();
            final StringBuilder contents = new StringBuilder();
            for (CycleSettingItem item : items) {
                if (item.getState() != null
                        && Constants.AnswerFlags.YES.equals(item.getState())) {
                    // A selected item with a null id is skipped completely, so its name is not
                    // added either.
                    if (item.getId() == null) {
                        continue;
                    }
                    String itemId = String.valueOf(item.getId());

                    ids.add(itemId);

                    String title = item.getName();
                    if (!StringUtils.isEmpty(title)) {
                        // Each name is followed by the punctuation resource string, and the last
                        // character is cut off below.
                        contents.append(title).append(getString(R.string.punctuation_format_string));
                    }
                }
            }


            // Ids are joined with commas and the trailing comma is removed. For example, ids "1"
            // and "3" give "1,3," and then "1,3"; with nothing selected the extra is an empty
            // string.
            final StringBuilder sb = new StringBuilder();
            if (!ids.isEmpty()) {
                for (String id1 : ids) {
                    sb.append(id1).append(",");
                }
                String s = sb.toString();
                if (!StringUtils.isEmpty(s) && sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
            }

            final Intent intent = new Intent();
            intent.putExtra("push_set_week_id", sb.toString());
            // The names extra is added only when at least one name was collected, under the key
            // exactly as written.
            if (!StringUtils.isEmpty(contents.toString()) && contents.length() > 0) {
                contents.deleteCharAt(contents.length() - 1);
                intent.putExtra("push_set_week_name ", contents.toString());
            }

            // The full list, states included, is wrapped back into response JSON under "text", the
            // same key this screen reads its input from.
            final CycleSettingResp r = new CycleSettingResp();
            final CycleSettings cycleSettings = new CycleSettings();
            cycleSettings.setItems(items);
            r.setSettings(cycleSettings);

            intent.putExtra("text", r.toJson());
            returnResult(intent);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args.containsKey("text")) {
            settingsText = args.getString("text");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on ListView header views are ignored by comparing the position with the header
        // count.
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            int headerCount = listView.getHeaderViewsCount();
            int pos = position;
            if (pos - headerCount < 0) {
                return;
            }
        }

        CycleSettingItem item = (CycleSettingItem) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        String itemId = item.getType();
        //若是全选条目, 选中它并取消其它条目
        if ("1".equals(itemId)) {
            toggleAll();
        } else {
            toggleItem(item);
        }
        //更新列表
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitleRes(this, R.string.seclect_read_seeting_period);
        UIAction.setTitleRightImageButton(view, R.drawable.ic_ok, this);
        // Uses the list view provided by the base class; clicks come back to onItemClick here.
        final ListView listView = this.listView;
        listView.setOnItemClickListener(this);
        listView.setAdapter(getAdapter());
    }

    protected void toggleAll() {
        // Not a toggle: every non-header item is set, type "1" to YES and all others to NO.
        for (CycleSettingItem item : items) {
            String id = item.getType();
            if ("2".equals(id)) {
                continue;
            }
            String answer = String.valueOf("1".equals(id) ? Constants.AnswerFlags.YES : Constants.AnswerFlags.NO);
            //全选条目选中, 其它条目取消选中
            item.setState(answer);
        }
    }

    /**
     * 周期设置列表页面的适配器
     */
    private class CycleItemAdapter extends BaseItemAdapter {

        private LayoutInflater inflater;

        public CycleItemAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            setSelectable(false);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent,
                            int viewType) {
            // View type 0 is a section header that shows only the name; view type 1 is a checkbox
            // row.
            switch (viewType) {
                case 0: {
                    TextView text = null;
                    GroupMemberItemViews.SectionHolder holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                        holder = new GroupMemberItemViews.SectionHolder();
                        holder.bind(convertView);

                        convertView.setTag(holder);
                    } else {
                        holder = (GroupMemberItemViews.SectionHolder) convertView.getTag();
                    }
                    text = holder.text;
                    CycleSettingItem item = (CycleSettingItem) getItem(position);
                    text.setText(StringUtils.nullToEmpty(item.getName()));
                    break;
                }
                case 1: {
                    GroupMemberItemViews.CheckItemHolder c;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.select_list_item, parent, false);
                        c = new GroupMemberItemViews.CheckItemHolder();
                        c.group = convertView.findViewById(R.id.group);
                        c.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                        c.text = (TextView) convertView.findViewById(R.id.text);

                        ((CheckableDelegate.CheckableHost) c.group).setCheckableChild(c.checkBox);
                        convertView.setTag(c);
                    } else {
                        c = (GroupMemberItemViews.CheckItemHolder) convertView.getTag();
                    }

                    CycleSettingItem item = (CycleSettingItem) getItem(position);
                    if (item == null) {
                        break;
                    }

                    // The checkbox is set on every bind, because a recycled view would otherwise
                    // keep the previous item's check. Only a state equal to YES shows as checked.
                    if (item.getState() == null || !Constants.AnswerFlags.YES.equals(item.getState())) {
                        c.checkBox.setChecked(false);
                    } else {
                        c.checkBox.setChecked(true);
                    }
                    c.text.setText(StringUtils.nullToEmpty(item.getName()));
                    break;
                }
            }
            return convertView;
        }


        @Override
        public int getItemViewType(int position) {
            // Type "2" maps to header view type 0; any other type, null included, maps to checkbox
            // type 1.
            CycleSettingItem item = (CycleSettingItem) getItem(position);
            String id = item.getType();
            if ("2".equals(id)) {
                return 0;
            }
            return 1;
        }
    }
}
