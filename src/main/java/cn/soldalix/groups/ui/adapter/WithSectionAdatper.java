/*
 * Section adapter over SectionWrapper items, with the row and header layouts fixed by the
 * constructor. Header rows go to convertHead and other rows to convert, and both forward to the
 * listener. Without a listener, rows are not bound.
 */
package cn.soldalix.groups.ui.adapter;

import cn.soldalix.groups.logic.transport.data.SectionWrapper;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.entity.SectionEntity;

import java.util.List;

/**
 * 包含section的adapter,使用分组类型处理
 */
public class WithSectionAdatper<T extends SectionEntity> extends BaseSectionQuickAdapter<SectionWrapper<T>,BaseRVHolderWrapper> {

    private SectionConvertListener<T> listener;

    public WithSectionAdatper(int layoutResId, int sectionHeadResId, List<SectionWrapper<T>> data) {
        super(layoutResId, sectionHeadResId, data);
    }

    @Override
    protected void convert(BaseRVHolderWrapper helper, SectionWrapper<T> item) {
        if (listener != null)
            listener.convert(helper, item);
    }

    public void setListener(SectionConvertListener<T> convertListener) {
        this.listener = convertListener;
    }

    @Override
    protected void convertHead(BaseRVHolderWrapper helper, SectionWrapper<T> item) {
        if (listener != null)
            listener.convertHead(helper, item);
    }

    public interface SectionConvertListener<T extends SectionEntity> {
        void convert(BaseRVHolderWrapper helper, SectionWrapper<T> item);
        void convertHead(BaseRVHolderWrapper helper, SectionWrapper<T> item);
    }
}
