package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Assets grouped by category, as the scrap picker lists them.
 */
public class AssetsListResp extends BaseResp {
    public List<AssetCategory> modelNames;

    public static class AssetCategory {
        public String categoryName;
        public List<AssetItem> inventorys;

        /**
         * One asset. itemType 1 marks a section header built from its category; count is the
         * number the user entered.
         */
        public static class AssetItem implements MultiItemEntity {
            public Long id;
            public Long categoryId;
            public String asseName;
            public String asseParentName;
            public String modelName;
            public String serialNumber;
            public int count;
            public int currentNumber;
            public int totalNumber;
            public int itemType;

            @Override
            public int getItemType() {
                return itemType;
            }
        }
    }
}
