package cn.soldalix.groups.ui.userselect.util;

import java.util.ArrayList;

/**
 * What a user-select screen shows: the group it picks from, its title, which sources it offers
 * (search, organisation, groups, others) and which member fields it may edit (seat, student
 * number). Built with {@link Builder}; {@link cn.soldalix.groups.ui.userselect.intent.UserSelectIntents}
 * turns it into an intent.
 */
public class UserSelectOption {

    public String groupNumber;
    public String groupType;
    public String groupName;
    /** The group's id (ContactListView's roleKey). */
    public String groupId;
    public String title;
    public String subTitle;
    public boolean search;
    public boolean org;
    public boolean group;
    public boolean other = true;
    /** The seat table; the flag says whether seats may be edited. */
    public boolean seat;
    public boolean seatEditable;
    /** Student numbers; the flag says whether they may be edited. */
    public boolean studentNo;
    public boolean studentNoEditable;
    /** Whether the ids below come preselected. */
    public boolean preselect;
    public ArrayList<String> selectedIds = new ArrayList<String>();

    public static class Builder {
        private final UserSelectOption option = new UserSelectOption();

        public static Builder create() {
            return new Builder();
        }

        public Builder setup(String groupNumber, String groupType, String groupName, String groupId,
                             String title, String subTitle) {
            option.groupNumber = groupNumber;
            option.groupType = groupType;
            option.groupName = groupName;
            option.groupId = groupId;
            option.title = title;
            option.subTitle = subTitle;
            return this;
        }

        public Builder enableSearch() {
            option.search = true;
            return this;
        }

        public Builder enableOrg() {
            option.org = true;
            return this;
        }

        public Builder enableGroup() {
            option.group = true;
            return this;
        }

        public Builder enableOther(boolean enabled) {
            option.other = enabled;
            return this;
        }

        public Builder enableSeat(boolean editable) {
            option.seat = true;
            option.seatEditable = editable;
            return this;
        }

        public Builder enableStudentNo(boolean editable) {
            option.studentNo = true;
            option.studentNoEditable = editable;
            return this;
        }

        public Builder setSelected(boolean preselect, ArrayList<String> ids) {
            option.preselect = preselect;
            option.selectedIds = ids != null ? ids : new ArrayList<String>();
            return this;
        }

        public UserSelectOption build() {
            return option;
        }
    }
}
