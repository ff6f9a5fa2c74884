/*
 * Builds one selectable approval level for each entry of the "datas" argument and fills each level
 * with the relations that the base class loads. Item ids are 1-based positions, which matches the
 * level field that onDataLoaded uses to place each relation.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.view.SelectManagerGroup;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@FragmentName("AppSelectApprovalFragment")
public class AppSelectApprovalFragment extends BaseSelectFragment {

	public String[] dataItems;
	public int[] maxCounts;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		dataItems = bundle.getStringArray("datas");
		// maxCounts needs at least as many entries as dataItems, because createItems reads both
		// arrays with the same index.
		maxCounts = bundle.getIntArray("max_counts");
	}

	@Override
	protected ArrayList<SelectManagerGroup.SelectItem> createItems() {
		ArrayList<SelectManagerGroup.SelectItem> result = new ArrayList<>(dataItems.length);
		for (int i = 0; i < dataItems.length; i++) {
			SelectManagerGroup.SelectItem item = new SelectManagerGroup.SelectItem(i + 1, dataItems[i]);
			item.setMaxCount(maxCounts[i]);
			result.add(item);
		}
		return result;
	}

	@Override
	protected void onDataLoaded(List<GroupRelationInfo> list) {
		if (Utility.isNotEmpty((Collection<?>) list)) {
			for (GroupRelationInfo info : list) {
				Integer level = info.level;
				if (level != null) {
					// A level of n goes to the nth item, e.g. level 2 lands in selectItems index
					// 1. Relations without a level are skipped, and setData runs even when the
					// list is empty.
					selectItems.get(level - 1).relations.add(info);
				}
			}
		}
		selectGroup.setData(selectItems);
	}

}
