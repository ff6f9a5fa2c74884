/*
 * Wraps a BannerView with an IndexBar dot indicator inflated from index_banner_layout. It forwards
 * data and the click listener to the pager and keeps the indicator's count and current dot in step
 * with the pager's page, reduced modulo the list size.
 */
package cn.soldalix.oem.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import cn.soldalix.groups.R;
import cn.soldalix.ui.comm_view.IndexBar;

import java.util.List;

/**
 * 带索引轮播视图
 */
public class IndexBannerView<T extends BannerView.BannerItem> extends FrameLayout
        implements ViewPager.OnPageChangeListener{

    private BannerView bannerView;
    private IndexBar indexBar;
    private List<BannerView.BannerItem> datas;

    public IndexBannerView(Context context) {
        this(context, null);
    }

    public IndexBannerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexBannerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.index_banner_layout, this);
        bannerView = findViewById(R.id.banner_view);
        bannerView.addOnPageChangeListener(this);
        indexBar = findViewById(R.id.index_bar);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Reads the pager's current item rather than the callback argument; the modulo maps the
        // endless page index to a dot, e.g. page 10 with 4 items is dot 2.
        indexBar.setCurrent(datas == null || datas.isEmpty() ? 0 : bannerView.getCurrentItem() % datas.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void setDatas(List<BannerView.BannerItem> datas) {
        this.datas = datas;
        bannerView.setDatas(datas);
        // A null list still reports one dot, matching the pager's single placeholder page.
        indexBar.setCount(datas == null ? 1 : datas.size());
        indexBar.setCurrent(datas == null || datas.isEmpty() ? 0 : bannerView.getCurrentItem() % datas.size());
        // The indicator is hidden for a null or single-item list, where the pager has only one
        // page.
        indexBar.setVisibility(datas == null || datas.size() == 1 ? GONE : VISIBLE);
    }

    public void setItemClickListener(BannerView.OnBannerItemClickListener listener) {
        bannerView.setItemClickListener(listener);
    }
}
