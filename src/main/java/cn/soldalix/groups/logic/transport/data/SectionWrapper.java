package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * A row of a sectioned list: either a header (isHeader, header) or an item (t).
 */
public class SectionWrapper<T> extends SectionEntity<T> {

    public SectionWrapper(T t) {
        super(t);
    }

    public SectionWrapper(boolean isHeader, String header) {
        super(isHeader, header);
    }
}
