package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MemberData {

    /** A cell of the horizontal member picker (HorizontalChoiceMemAdapter): itemType 1 is a section. */
    public static class SelectableMember implements MultiItemEntity {
        public Integer itemType;
        public int mode;

        @Override
        public int getItemType() {
            return itemType == null ? 0 : itemType;
        }
    }
}
