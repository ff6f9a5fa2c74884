/*
 * List entry for the result adapter that wraps either an OptionItem row or a header title,
 * depending on which constructor is called.
 */
package cn.soldalix.architecture.publishentry;

import cn.soldalix.groups.logic.transport.data.OptionItem;

import com.chad.library.adapter.base.entity.SectionEntity;

public class PublishEnterResultListFragment$ResultSection extends SectionEntity<OptionItem> {
    public PublishEnterResultListFragment$ResultSection(OptionItem item) {
        super(item);
    }

    public PublishEnterResultListFragment$ResultSection(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public int count;
}
