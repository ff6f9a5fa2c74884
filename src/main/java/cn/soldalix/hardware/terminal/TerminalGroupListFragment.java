package cn.soldalix.hardware.terminal;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.data.SectionWrapper;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseRecyclerViewFragment;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of a group's terminals (or of what they record), in sections: a header row names each
 * section, and subclasses load the rows (loadData, once the screen is up) and bind each item
 * (convertItem). The query (group, type, title) comes as the screen's parameter.
 */
public abstract class TerminalGroupListFragment extends BaseRecyclerViewFragment {

    @SimpleAutowire("parameter")
    protected ParameterEntity queryParams;

    protected List<SectionWrapper> sectionItems = new ArrayList<SectionWrapper>();
    protected BaseSectionQuickAdapter<SectionWrapper, BaseRVHolderWrapper> adapter;

    /**
     * Requests the rows; the answer comes back through dispatchResponse.
     */
    protected abstract void loadData();

    public abstract void convertItem(BaseRVHolderWrapper holder, SectionWrapper item);

    protected void convertHeader(BaseRVHolderWrapper holder, SectionWrapper item) {
        holder.setText(R.id.section_title, StringUtils.nullToEmpty(item.header));
    }

    public BaseSectionQuickAdapter<SectionWrapper, BaseRVHolderWrapper> getAdapter() {
        return adapter;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (queryParams == null) {
            queryParams = new ParameterEntity();
        }
        if (StringUtils.isNotEmpty(queryParams.mTitle)) {
            UIAction.setTitle(this, queryParams.mTitle);
        }
        adapter = new BaseSectionQuickAdapter<SectionWrapper, BaseRVHolderWrapper>(R.layout.terminal_group_item,
                R.layout.terminal_group_section, sectionItems) {
            @Override
            protected void convertHead(BaseRVHolderWrapper helper, SectionWrapper item) {
                convertHeader(helper, item);
            }

            @Override
            protected void convert(BaseRVHolderWrapper helper, SectionWrapper item) {
                convertItem(helper, item);
            }
        };
        initLinearLayoutManager();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }
}
