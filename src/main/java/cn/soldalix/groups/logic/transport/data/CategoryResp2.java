package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Two-level categories of the maintenance worksheet (projects and their items, or days).
 */
public class CategoryResp2 extends BaseResp {
    public List<ParentCategory> data;

    public static class ParentCategory {
        public String code;
        public String name;
        public List<CategoryItem> childenCategorys;
    }

    /**
     * itemType 1 marks a section header built from the parent.
     */
    public static class CategoryItem implements MultiItemEntity {
        public String code;
        public String name;
        public int itemType;

        @Override
        public int getItemType() {
            return itemType;
        }
    }
}
