/*
 * Shared list screen for monitoring items that shows each item's cover image and name; subclasses
 * supply the data by overriding refreshData.
 */
package app.monitoring;

import android.os.Bundle;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.ImageLoader;

/**
 * 视频监控界面
 *
 */
public class MonitoringListFragment extends SimpleListFragment<MonitoringListFragment.MonitoringItem> {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureHandler();
        refreshData();
    }

    /**
     * 由子类加载数据
     */
    protected void refreshData() {
        // The base body throws a NullPointerException, so every subclass has to override it;
        // onActivityCreated calls it.
        throw null;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_monitoring;
    }

    @Override
    public void convertItem(BaseRVHolderWrapper holder, MonitoringListFragment.MonitoringItem item) {
        super.convertItem(holder, item);
        ImageView img = (ImageView) holder.getView(R.id.cover);
        ImageLoader.displayImage(getActivity(), img, item.getCover());
        holder.setText(R.id.name, item.getName());
    }

    @Override
    protected boolean isResponseCheckEnabled() {
        return true;
    }

    /**
     * Any row type that supplies a cover image and a name can be shown by convertItem.
     */
    public interface MonitoringItem {
        String getCover();
        String getName();
    }

}
