/*
 * Multi-type adapter with type 1 for section rows and type 0 for content rows. A layout id of 0
 * selects a default layout. convert sends type 1 rows to convertSection and every other type to
 * convertContent. Without a listener, rows are left unbound.
 */
package cn.soldalix.groups.ui.adapter;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * 包含通用的sectionItem和contentItem的adapter,使用正常样式处理
 */
public class RVSectionAndContentAdapter<T extends MultiItemEntity> extends BaseMultiItemQuickAdapter<T, BaseRVHolderWrapper> {

    private ConvertListener<T> listener;

    public RVSectionAndContentAdapter(int contentLayoutId, int sectionLayoutId, List<T> data) {
        super(data);
        // Passing 0 for either layout id uses the built-in section or content layout.
        addItemType(1, sectionLayoutId == 0 ? R.layout.list_section_item : sectionLayoutId);
        addItemType(0, contentLayoutId == 0 ? R.layout.pref_item_a : contentLayoutId);
    }

    /**
     * Lets subclasses register extra view types, such as types 4 and 5 in the member grid adapter.
     */
    public void addItemTypeLayout(int type, int layoutId) {
        addItemType(type, layoutId);
    }

    @Override
    protected void convert(BaseRVHolderWrapper helper, T item) {
        final int itemViewType = helper.getItemViewType();
        if (itemViewType != 1) {
            if (listener != null)
                listener.convertContent(helper, item);
        } else {
            if (listener != null)
                listener.convertSection(helper, item);
        }
    }

    public void setListener(ConvertListener<T> convertListener) {
        this.listener = convertListener;
    }

    /**
     * A null or empty list is ignored, so the adapter keeps its current data.
     */
    public void setItems(List<T> items) {
        if (Utility.isNotEmpty(items)) {
            setNewData(items);
        }
    }

    public interface ConvertListener<T> {
        void convertSection(BaseRVHolderWrapper helper, T item);

        void convertContent(BaseRVHolderWrapper helper, T item);
    }
}
