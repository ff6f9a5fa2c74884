/*
 * Shows a two-tab pager with a VisitObjectFragment tab and a VisitRecordFragment tab, both built
 * from this fragment's own arguments. onCreate picks up an optional title. onViewCreated finds the
 * tab strip and pager, sets the title and back button, and loads the tab titles; it then calls
 * popBackStackSelf, which styles the strip and calls setupPager. Swiping between pages hides the
 * soft keyboard.
 */
package cn.soldalix.groups.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.architecture.crm.VisitRecordFragment;
import cn.soldalix.architecture.crm.VisitObjectFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.CountPagerAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.PagerSlidingTabStrip;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.FragmentBuilder;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.KeyboardUtils;

import java.util.ArrayList;

@FragmentName("SelectVisitObjectTabFragment")
public class SelectVisitObjectTabFragment extends BaseResponseFragment implements
        View.OnClickListener {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private CountPagerAdapter pagerAdapter;
    /**
     * Loaded in onViewCreated before popBackStackSelf runs, because the tab width is divided by
     * its length.
     */
    private String[] tabTitles;
    /**
     * Stays null unless the arguments contain "title"; in that case onViewCreated falls back to
     * the string resource.
     */
    private String title;

    /**
     * Both tabs get the same argument Bundle, so they see the same group values; the order of
     * mData must match the order of tabTitles.
     */
    private void setupPager(Bundle data) {
        ArrayList<Fragment> mData = new ArrayList<Fragment>();

        VisitObjectFragment objectTab = (VisitObjectFragment) FragmentBuilder.build(
                VisitObjectFragment.class, data);
        VisitRecordFragment recordTab = (VisitRecordFragment) FragmentBuilder.build(
                VisitRecordFragment.class, data);

        mData.add(objectTab);
        mData.add(recordTab);

        pagerAdapter = new CountPagerAdapter(getChildFragmentManager(), mData,
                tabTitles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        // The strip is bound only after the pager has its adapter, so it can read the page titles
        // from it.
        tabStrip.setViewPager(viewPager);

    }

    /**
     * Styles the tab strip and then builds the pager; it needs tabStrip, viewPager and tabTitles
     * to be set already, as onViewCreated does.
     */
    private void popBackStackSelf() {
        // 添加对应的tab
        tabStrip.setAllCaps(false);
        tabStrip.setShouldExpand(false);
        tabStrip.setDrawLine(false);

        Resources resources = this.getResources();
        tabStrip.setIndicatorColor(resources.getColor(R.color.tab_line_color));
        tabStrip.setIndicatorHeight(resources
                .getDimensionPixelOffset(R.dimen.tab_line_height));
        tabStrip.setTabTextSelectColor(resources
                .getColor(R.color.tab_line_color));
        tabStrip.setTextColor(resources.getColor(R.color.second_text_color));
        tabStrip.setTextSize(resources.getDimensionPixelSize(R.dimen.ts_30));

        // 设置tabTitle间距自动填满屏幕
        int le = getActivity().getWindowManager().getDefaultDisplay()
                .getWidth();
        // Each tab gets an equal share of the display width; for example, 1080 px and 2 titles
        // give 540 px per tab. The titles array must not be empty, since integer division by zero
        // throws ArithmeticException.
        tabStrip.setTabWidth(le / tabTitles.length);

        setupPager(getArguments());
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.course_main_tab, container, false);
    }

    /**
     * Only the back button is handled; onViewCreated registers it through setLeftImageButton.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_img_btn:
            getActivity().onBackPressed();
            break;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required, because they are dereferenced here and passed on to both tabs.
        Bundle data = getArguments();
        data.getString("group_number");
        data.getString("group_name");
        if (data.containsKey("title")) {
            title = data.getString("title");
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // An empty or missing title argument falls back to the visit object title resource.
        if (StringUtils.isEmpty(title)) {

            UIAction.setTitleRes(this, R.string.visit_object_title);

        }else{
            UIAction.setTitle(this, title);
        }
        
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        tabTitles = getResources().getStringArray(R.array.visit_object_titles);
        popBackStackSelf();
    }

    /**
     * Hides the keyboard on every scroll callback, so a keyboard opened on one page does not stay
     * open over the other.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int arg2) {
            KeyboardUtils.hideSoftInput(SelectVisitObjectTabFragment.this.getActivity(),
                    SelectVisitObjectTabFragment.this.getView());
        }

        @Override
        public void onPageSelected(int arg0) {
        }
    }
}
