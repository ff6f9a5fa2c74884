/*
 * Builds the sectioned list for choosing document approvers from a JSON list of persons. Each
 * approval order from 1 up to the larger of 3 and the highest order present gets a header, the
 * persons with that order, and an add-or-delete item. An empty or unparsable list yields three
 * empty sections.
 */
package cn.soldalix.architecture.approval;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.adapter.RVSectionAndContentAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("SelectDocumenApprovalPerFragment")
public class SelectDocumentApprovalPerFragment extends AbsSelectApprovalPerFragment {

    private List<GroupRelationInfo> sectionPersons;

    @Override
    protected void setupAdapter(RVSectionAndContentAdapter<GroupRelationInfo> adapter) {
        adapter.addItemTypeLayout(3, R.layout.group_member_header_item);
    }

    @Override
    protected List<GroupRelationInfo> parsePersons(String text) {
        List<GroupRelationInfo> relations = Utility.parseList(text, GroupRelationInfo.class);
        sectionPersons = new ArrayList<>();
        if (Utility.isEmpty(relations)) {
            addSection(sectionPersons, null, 1);
            addSection(sectionPersons, null, 2);
            addSection(sectionPersons, null, 3);
            return sectionPersons;
        }
        // max starts at 1 and is raised to at least 3, e.g. orders [1, 5] give sections 1 to 5; a
        // person whose order is below 1 matches no section and is left out.
        int max = 1;
        for (GroupRelationInfo relation : relations) {
            int newMax = relation.approveOrder;
            if (newMax > max) {
                max = newMax;
            }
        }
        if (max < 3) {
            max = 3;
        }
        for (int i = 0; i < max; ) {
            // i is incremented first, so the sections are numbered 1 to max.
            ++i;
            // section
            GroupRelationInfo section = new GroupRelationInfo();
            section.itemType = 1;
            section.approveOrder = i;
            sectionPersons.add(section);
            for (GroupRelationInfo relation : relations) {
                if (i == relation.approveOrder) {
                    sectionPersons.add(relation);
                }
            }
            // plus
            GroupRelationInfo plus = new GroupRelationInfo();
            plus.name = getString(R.string.approval_item_add_or_del);
            // Item type 3 uses the header layout registered in setupAdapter, while itemType 1
            // marks the section header.
            plus.itemType = 3;
            plus.approveOrder = i;
            sectionPersons.add(plus);
        }
        return sectionPersons;
    }

    @Override
    protected boolean isSectionHeaderEnabled() {
        return true;
    }
}
