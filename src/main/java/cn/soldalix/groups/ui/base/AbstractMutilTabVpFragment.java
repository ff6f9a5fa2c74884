package cn.soldalix.groups.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.AppealTabsResponse;
import cn.soldalix.groups.logic.transport.data.ReportTemplate;
import cn.soldalix.groups.logic.transport.http.base.Response;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of tabs over pages: under the title bar a top block (a header and the row "ll" that
 * subclasses may fill or hide), a row of tabs (setTabs, one AppealTemplet each) and a pager of
 * fragments (setFragments, in the tabs' order). Tapping a tab or swiping a page selects both and
 * calls onTabSelected. Subclasses set up the title and the other parts in the hooks called from
 * onViewCreated; replies come to handleResponse.
 */
public abstract class AbstractMutilTabVpFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {

    protected TextView titleView;
    protected View topView;
    protected View headerView;
    protected RecyclerView tabsView;
    protected ViewPager viewPager;
    protected BaseQuickAdapter<AppealTabsResponse.AppealTab.AppealTemplet, BaseViewHolder> tabAdapter;
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected int popBackStackSelf() {
        return R.layout.mutil_tab_vp_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (TextView) view.findViewById(R.id.title_text);
        topView = view.findViewById(R.id.top_view);
        headerView = view.findViewById(R.id.header_view);
        tabsView = (RecyclerView) view.findViewById(R.id.tabs_view);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);

        tabAdapter = new BaseQuickAdapter<AppealTabsResponse.AppealTab.AppealTemplet, BaseViewHolder>(R.layout.mutil_tab_item) {
            @Override
            protected void convert(BaseViewHolder helper, AppealTabsResponse.AppealTab.AppealTemplet item) {
                helper.setText(R.id.text, item.name == null ? "" : item.name);
                helper.itemView.setSelected(item.isSelect);
            }
        };
        tabAdapter.setOnItemClickListener(this);
        tabsView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        tabsView.setAdapter(tabAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });

        initTitle();
        setTitle();
        setupTitle();
        initTitleView(titleView);
        updateTitle();
        initHeader();
        setupAdapter(tabAdapter);
        setupViews();
    }

    /** The tabs shown, one per page; the first is selected when none is. */
    public void setTabs(List<AppealTabsResponse.AppealTab.AppealTemplet> tabs) {
        if (tabs != null && !tabs.isEmpty()) {
            boolean any = false;
            for (AppealTabsResponse.AppealTab.AppealTemplet tab : tabs) {
                any |= tab.isSelect;
            }
            if (!any) {
                tabs.get(0).isSelect = true;
            }
        }
        tabAdapter.setNewData(tabs);
    }

    /** Tabs named after report items, one per item, in their order (see setTabs). */
    public void setTabItems(List<ReportTemplate.ReportTemplateGroup.ReportItem> items) {
        List<AppealTabsResponse.AppealTab.AppealTemplet> tabs = new ArrayList<>();
        if (items != null) {
            for (ReportTemplate.ReportTemplateGroup.ReportItem item : items) {
                AppealTabsResponse.AppealTab.AppealTemplet tab = new AppealTabsResponse.AppealTab.AppealTemplet();
                tab.name = item.name;
                tabs.add(tab);
            }
        }
        setTabs(tabs);
    }

    /** The pages, in the tabs' order. */
    public void setFragments(List<Fragment> pages) {
        fragments = pages != null ? pages : new ArrayList<Fragment>();
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        viewPager.setOffscreenPageLimit(Math.max(1, fragments.size() - 1));
        int selected = getSelectedPosition();
        if (selected > 0 && selected < fragments.size()) {
            viewPager.setCurrentItem(selected, false);
        }
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    /** Goes back to the first tab and page. */
    protected void initPage() {
        if (tabAdapter != null && tabAdapter.getData() != null && !tabAdapter.getData().isEmpty()) {
            selectTab(0);
        }
        if (viewPager != null && viewPager.getAdapter() != null) {
            viewPager.setCurrentItem(0, false);
        }
    }

    private int getSelectedPosition() {
        List<AppealTabsResponse.AppealTab.AppealTemplet> tabs = tabAdapter.getData();
        for (int i = 0; tabs != null && i < tabs.size(); i++) {
            if (tabs.get(i).isSelect) {
                return i;
            }
        }
        return 0;
    }

    private void selectTab(int position) {
        List<AppealTabsResponse.AppealTab.AppealTemplet> tabs = tabAdapter.getData();
        if (tabs == null || position < 0 || position >= tabs.size()) {
            return;
        }
        boolean changed = !tabs.get(position).isSelect;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).isSelect = i == position;
        }
        tabAdapter.notifyDataSetChanged();
        tabsView.scrollToPosition(position);
        if (changed) {
            onTabSelected(tabs.get(position));
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        selectTab(position);
        if (viewPager.getAdapter() != null && position < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(position);
        }
    }

    /** The tab (and its page) now selected. */
    protected void onTabSelected(AppealTabsResponse.AppealTab.AppealTemplet tab) {
    }

    protected void initTitle() {
    }

    protected void setTitle() {
    }

    protected void setupTitle() {
    }

    protected void initTitleView(TextView titleTv) {
    }

    protected void updateTitle() {
    }

    protected void initHeader() {
    }

    /** The tab row's adapter, before any tab is set: a subclass may give it fixed tabs. */
    protected void setupAdapter(BaseQuickAdapter adapter) {
    }

    protected void setupViews() {
    }

    /** A reply to one of this screen's requests; by default the base's handling. */
    @Override
    protected void handleResponse(Response response) {
        dismissLoadingDialog();
        super.handleResponse(response);
    }
}
